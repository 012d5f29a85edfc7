/*
 * Central menu shown as a pager of tab entries with a circle page indicator. Showing it locks
 * portrait, fades out the activity's master container, and adds this fragment from the bottom onto
 * the back stack. Hiding it pops that entry and fades the container back in. When the menu cursor
 * arrives, it goes to an adapter for the pager, which starts at the activity's current tab.
 */
package com.oa.client.ui.menu;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.widget.adapter.MenuCentralCursorAdapter;
import com.oa.client.widget.view.WrappeableViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class OAMenuCentralFragment extends OAMenuBaseFragment {
	
	private WrappeableViewPager mPager;
	private CirclePageIndicator mIndicator;
	private MenuCentralCursorAdapter mAdapter;
	
	@Override
	public void initMenu() {
		// This menu asks for the first tab to load straight away and reports that no menu button
		// is needed.
		mMenuCallbackListener.forceLoadFirstTab();
		mMenuCallbackListener.requiresButton(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mAdapter != null) {
			// Detaches the cursor from the adapter when the fragment is destroyed.
			mAdapter.changeCursor(null);
		}
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_central_style, container, false);
	}
	
	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		View container = view.findViewById(R.id.menu_central_container);
		// The container uses the main colour at alpha 45; the indicator uses alpha 70 for other
		// pages and the full colour for the current one.
		container.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.MAIN), 45));
		
		mPager = (WrappeableViewPager) container.findViewById(R.id.menu_central_pager);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);
		
		mIndicator.setPageColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.MAIN), 70));
		mIndicator.setFillColor(OAConfig.getColor(OAConfig.Color.MAIN));
	}
	
	@Override
	public void showMenu() {
		mMenuCallbackListener.onMenuShown();
		lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		animateMasterContainer(true, R.anim.fade_out_default);
		addFragment(true, FragmentAnimation.FROM_BOTTOM);
	}
	
	@Override
	public void hideMenu() {
		// Pops the back-stack entry that showMenu added with addToBackStack true.
		removeFragment(true);
		animateMasterContainer(false, R.anim.fade_in_default);
		mMenuCallbackListener.onMenuHidden();
	}
	
	public synchronized void animateMasterContainer(final boolean toHide, int anim) {
		// Stops any animation still running on the container before the next one starts.
		mActivity.getMasterContainer().clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(OctopusApplication.getStaticContext(), anim);
		if (animation != null) {
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The menu button is toggled when the fade starts, but the container's
					// visibility only changes when it ends; hiding leaves the container INVISIBLE.
					if (toHide) {
						hideMenuButton();
					} else {
						showMenuButton();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					mActivity.getMasterContainer().setVisibility(toHide ? View.INVISIBLE : View.VISIBLE);
				}
				
			});
			mActivity.getMasterContainer().startAnimation(animation);
		}
	}

	@Override
	protected void onTabsLoaded(Cursor data) {
		int currentTab = mActivity.getCurrentTabIndex();
		// -1 means the activity has no current tab, so the pager starts on index 0.
		if (currentTab == -1) {
			currentTab = 0;
		}
		
		mAdapter = new MenuCentralCursorAdapter(mActivity, data, currentTab, mMenuCallbackListener);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager, mAdapter.getCurrentItem());
	}
	
}
