/*
 * Shows radio tracks as paginated pages whose layout differs between tablet and phone.
 * getDataLoader creates a RadioTracksLoader with the page id, this fragment and the online flag,
 * and performQuery reads RADIO_TRACK rows for the given endpoint. onNavigableViewCreated fills the
 * module header from the tab's row data in the fragment arguments. newPageInstance picks the
 * tablet or smartphone item fragment for each row, and onPageSelected prepares the text that share
 * sends once both it and the subject are non-empty.
 */
package com.oa.client.ui.module.radio;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Misc;
import com.oa.client.R;
import com.oa.client.loader.RadioTracksLoader;
import com.oa.client.model.DBManager;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.ui.module.base.navigable.OAPaginatedFragment;
import com.squareup.picasso.Picasso;

public class ModuleRadioFragment extends OAPaginatedFragment implements Shareable {

	private String mShareContent;
	private String mShareSubject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShareSubject = getString(R.string.share_subject_radio);
		// Only phones are locked to portrait and keep the indicator when empty; tablets keep the
		// default orientation and indicator behaviour, the reverse of the loyalty module's
		// indicator rule.
		if(!isTablet()) {
			lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			setHideIndicatorWhenNoItems(false);
		}
	}

	@Override
	protected Style getPagerStyle() {
		// Tablets use the bottom pager, phones the page bar.
		return isTablet() ? Style.BOTTOM : Style.PAGEBAR;
	}

	@Override
	protected int getInnerLayout() {
		return R.layout.radio_module_inner_layout;
	}

	@Override
	protected void onNavigableViewCreated(View view, Bundle savedInstanceState) {
		// No cursor is passed, so the row data comes from this fragment's arguments for the tab.
		DataHelper.RowData data = DataHelper.getRowData(null, getTab(), getArguments());
		// Tablets only set the inner background image; the phone header also gets the title and
		// the description.
		if(isTablet()) {
			initBgImage(getInnerBgView(), data.image);
		}else{
			ImageView image = (ImageView) view.findViewById(R.id.radio_inner_image);
			initBgImage(image, data.image);
			setPageTitle(mModuleTitle);
			
			TextView desc = (TextView) view.findViewById(R.id.radio_inner_description);
			// The description scrolls inside its own view and uses inverted colors: BG-colored
			// text on a TEXT-colored background.
			desc.setMovementMethod(new ScrollingMovementMethod());
			desc.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
			desc.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
			desc.setText(data.text);
		}
	}

	/**
	 * Shows a tinted default drawable at once, then, for a non-empty URL, has Picasso load the
	 * remote image into the same view; a null or empty URL leaves the default in place.
	 */
	private void initBgImage(ImageView image, String urlImage) {
		// mutate gives this drawable its own state, so the HEADING tint does not spread to other
		// drawables loaded from the same resource.
		Drawable def = getResources().getDrawable(isTablet() ? R.drawable.radio_default_tablet : R.drawable.radio_default).mutate();
		def.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
		image.setImageDrawable(def);

		if(!TextUtils.isEmpty(urlImage)) {
			Picasso.with(getActivity()).load(urlImage).into(image);
		}
	}

	@Override
	protected Drawable getInnerBackground() {
		return null;
	}

	@Override
	public Loader<Cursor> getDataLoader(boolean onlineMode, Bundle params) {
		return new RadioTracksLoader(getActivity(), getPageId(), this, onlineMode);
	}

	@Override
	public void onItemLoaded(OANavigableItemBaseFragment page) {
		// Nothing to do when page item is loaded
	}

	@Override
	public void notifyCall(Navigable.Calls callType, Bundle data) {
		// No unique notification call are requested for now
	}

	@Override
	public String obtainSourceFromBundle(Bundle data) {
		return null;
	}

	@Override
	public Cursor performQuery(Context context, String endpoint, String sortBy, Integer limit, String... params) {
		// Unlike the loyalty query, this one uses the endpoint argument and the context passed in.
		return DBManager.getInstance(context).getRadioData("RADIO_TRACK", endpoint);
	}

	@Override
	public OANavigableItemBaseFragment newPageInstance(int position, Cursor item) {
		OANavigableItemBaseFragment fragment;
		// The item class must match the device layout chosen for the pager.
		if(isTablet()) {
			fragment = new RadioItemTabletFragment();
		} else {
			fragment = new RadioItemSmartphoneFragment();
		}
		fragment.setArguments(Misc.getBundleFromCursor(item));
		return fragment;
	}

	@Override
	public void onPageSelected(int position) {
		showShareButton();
		// The share text carries the selected track's link, read from its RADIO row data, plus the
		// app URL.
		mShareContent = getString(R.string.share_text_radio, DataHelper.getRowData(getAdapter().getItemCursor(position), OATab.RADIO).link, OAConfig.getAppUrl());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		hideShareButton();
	}
	
	@Override
	public void share() {
		// Share is skipped until a page has been selected and both strings are non-empty.
		if(!TextUtils.isEmpty(mShareContent) && !TextUtils.isEmpty(mShareSubject)) {
			shareData(mShareContent, mShareSubject);
		}
	}
}
