/*
 * Base fragment that binds itself to the hosting OABaseActivity at attach time and forwards detail
 * panes, top-bar buttons, refresh state, module title, icon and theme, ad banners and sharing to
 * that activity. Subclasses call these helpers instead of reaching the activity themselves. All of
 * them except setActivityRefreshing dereference mActivity directly, so they need the fragment to
 * be attached first.
 */
package com.oa.client.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fenrofen.utils.Misc;
import com.fenrofen.utils.app.OrientableFragment;
import com.oa.client.OctopusApplication;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.ui.OAMainActivity;
import com.oa.client.ui.OARtmActivity;

/**
 * Base class for all the app's fragments
 *
 */
public class OABaseFragment extends OrientableFragment {

	protected OABaseActivity mActivity;
	/**
	 * Read once when the fragment object is built, so a fragment keeps the tablet decision it was
	 * created with.
	 */
	private boolean mTabletForm = OctopusApplication.getTabletCompat().isTabletCompatible();

	@Override
	public void onAttach(Activity activity) {
		// Runs before super.onAttach so that mActivity is set, and a wrong host rejected, before
		// any attach-time work in the superclass.
		this.init(activity);
		super.onAttach(activity);
	}

	protected void init(Activity activity) {
		if (!(activity instanceof OABaseActivity)) {
			throw new IllegalStateException("OAFragments can only be attached to OABaseActivity activities");
		}
		mActivity = (OABaseActivity) activity;
	}

	public OABaseActivity getOActivity () {
		return mActivity;
	}

	public boolean isMainActivity () {
		// An OARtmActivity host never counts as the main activity, even if it is also an
		// OAMainActivity.
		return mActivity instanceof OAMainActivity && !isRtmActivity();
	}
	
	public boolean isRtmActivity () {
		return mActivity instanceof OARtmActivity;
	}

	public boolean isTablet() {
		return mTabletForm;
	}
	
	public void setActivityRefreshing(boolean refreshing){
		// Tolerates a detached fragment: the request is dropped, and it is logged only in debug
		// builds.
		if(mActivity != null)
			mActivity.setRefreshing(refreshing);
		else if (OctopusApplication.isDebug()) {
			Log.d("OABaseFragment", "Error setActivityRefreshing(" + refreshing + "): Fragment not attached");
		}
	}
	
	public OAFragment showDetail (OATab tab, Bundle args, boolean addToBackStack) {
		return mActivity.addDetailFragment(tab, args, addToBackStack);
	}
	
	public void hideDetail () {
		mActivity.removeDetailFragment();
	}
	
	public void hideShareButton(){
		mActivity.switchShareButton(false);
	}
	
	public void showShareButton(){
		mActivity.switchShareButton(true);
	}
	
	public void addTopbarButton (View.OnClickListener clickListener, String tag, int icon) {
		mActivity.addTopbarButton(clickListener, tag, icon);
	}
	public void addTopbarButton (View buttonView, String tag) {
		mActivity.addTopbarButton(buttonView, tag);
	}
	public void removeTopbarButton (String tag) {
		mActivity.removeTopbarButton(tag);
	}

	public String getModuleTitle(){
		return mActivity.getModuleTitle();
	}
	
	public String getModuleIcon(){
		return mActivity.getModuleIcon();
	}
	
	public OAThemes.Layoutable getModuleTheme(boolean setLight){
		return mActivity.getModuleTheme(setLight);
	}
	
	public void removeAdBanner(){
		mActivity.removeAdBanner();
	}
	public void loadAdBanner(boolean reapply){
		mActivity.loadAdBanner(reapply);
	}

	public void shareData(String message, String subject){
		Misc.shareData(mActivity, message, subject);
	}

}
