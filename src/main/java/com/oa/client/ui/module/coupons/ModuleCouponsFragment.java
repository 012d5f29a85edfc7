/*
 * Pages through the coupons stored for the current page, with one CouponsFragment per database
 * row. Rows come offline from DBManager's "COUPONS" data for the page id. Each row becomes the
 * argument bundle of its page fragment. Selecting a page rebuilds the share text from that
 * coupon's URL, and share() sends it only once a page has been selected.
 */
package com.oa.client.ui.module.coupons;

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
import com.oa.client.model.table.module.CouponsTable;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableBaseFragment;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.ui.module.base.navigable.OAPaginatedFragment;

public class ModuleCouponsFragment extends OAPaginatedFragment implements Shareable {
    private String mShareSubject;
    private String mShareContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShareSubject = getString(R.string.share_subject_coupons);

        // Tablets keep the page indicator visible even with no items; phones are locked to
        // portrait.
        if (isTablet()) {
            setHideIndicatorWhenNoItems(false);
        } else {
            lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Offline mode reads only the local database.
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
    public Cursor performQuery(Context context, String key, String filter, Integer limit, String... extraArgs) {
        // Ignores the key, filter, limit and extra arguments and returns every coupon row for this
        // page.
        return DBManager.getInstance(getActivity()).getDataFromPage("COUPONS", getPageId(), null);
    }

    @Override
    public void onItemLoaded(final OANavigableItemBaseFragment item) {
    }

    @Override
    public void notifyCall(final Navigable.Calls action, final Bundle args) {
    }

    @Override
    public OANavigableItemBaseFragment newPageInstance(final int position, final Cursor data) {
        OANavigableItemBaseFragment fragment = new CouponsFragment();
        // Each cursor row becomes the bundle that CouponsFragment reads its fields from.
        fragment.setArguments(Misc.getBundleFromCursor(data));
        return fragment;
    }

    @Override
    public void onPageSelected(int position) {
        // The coupon's URL may be null here; the app URL is added after it in the share text.
        mShareContent = getString(R.string.share_text_coupons, Table.getStringWithNull(getAdapter().getItemCursor(position), CouponsTable.URL.fieldName), OAConfig.getAppUrl());
        showShareButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideShareButton();
    }

    @Override
    public void share() {
        // Before the first onPageSelected, mShareContent is still null, so nothing is shared.
        if (!TextUtils.isEmpty(mShareContent) && !TextUtils.isEmpty(mShareSubject)) {
            shareData(mShareContent, mShareSubject);
        }
    }
}
