/*
 * Shows loyalty cards as a paginated set of pages built from local data only. getDataLoader
 * creates a MiniHappyLoadableLoader with this fragment and the page id, and performQuery reads the
 * LOYALTYCARDS rows for that page through DBManager. newPageInstance turns each cursor row into a
 * LoyaltyCardFragment. Selecting a page builds the share text from that card's name, and share
 * forwards it only once both the text and the subject from onCreate are non-empty.
 */
package com.oa.client.ui.module.loyalty;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.fenrofen.utils.Misc;
import com.fenrofen.utils.db.Table;
import com.oa.client.R;
import com.oa.client.loader.MiniHappyLoadableLoader;
import com.oa.client.model.DBManager;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.LoyaltyTable;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableBaseFragment;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.ui.module.base.navigable.OAPaginatedFragment;

public class ModuleLoyaltyFragment extends OAPaginatedFragment implements Shareable{

	/**
	 * Share text for the selected card; it stays null until onPageSelected runs, so share does
	 * nothing before a page is chosen.
	 */
	private String mShareContent;
	private String mShareSubject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShareSubject = getString(R.string.share_subject_loyalty);
		// Tablets keep the page indicator even when there are no cards, while phones are locked to
		// sensor-driven portrait and keep the default indicator behaviour.
		if(isTablet()) {
			setHideIndicatorWhenNoItems(false);
		} else {
			lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		// OFFLINE matches performQuery, which reads the local database and ignores the endpoint,
		// sort and limit arguments.
		setLoadMode(OANavigableBaseFragment.LoadMode.OFFLINE);
	}

	@Override
	protected Style getPagerStyle() {
		return Style.BOTTOM;
	}

	@Override
	public Loader<Cursor> getDataLoader(boolean onlineMode, Bundle params) {
		return new MiniHappyLoadableLoader(getActivity(), this, getPageId());
	}

	@Override
	public String obtainSourceFromBundle(Bundle data) {
		return null;
	}

	@Override
	public Cursor performQuery(Context context, String endpoint, String sortBy, Integer limit, String... params) {
		return DBManager.getInstance(getActivity()).getDataFromPage("LOYALTYCARDS", getPageId(), null);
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
	public OANavigableItemBaseFragment newPageInstance(int position, Cursor item) {
		OANavigableItemBaseFragment page = new LoyaltyCardFragment();
		// Each page gets its cursor row as a Bundle of arguments rather than a position into the
		// adapter.
		page.setArguments(Misc.getBundleFromCursor(item));
		return page;
	}

	@Override
	public void onPageSelected(int position) {
		// Rebuilt on every selection so the text names the card now on screen, formatted from the
		// card's NAME column at that position and the app URL.
		mShareContent = getString(R.string.share_text_loyalty, Table.getStringWithNull(getAdapter().getItemCursor(position), LoyaltyTable.NAME), OAConfig.getAppUrl());
		showShareButton();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and hides the share button that onPageSelected showed.
		hideShareButton();
	}
	
	@Override
	public void share() {
		// Both strings must be non-empty; a null mShareContent counts as empty, so no page
		// selected means no share.
		if(!TextUtils.isEmpty(mShareContent) && !TextUtils.isEmpty(mShareSubject)) {
			shareData(mShareContent, mShareSubject);
		}
	}
}
