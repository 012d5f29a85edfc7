/*
 * Navigable module that shows one item fragment per cursor row in a ViewPager, with a circle page
 * indicator in a page bar. The layout comes from the Style returned by getPagerStyle, and
 * viewCreated colours the bar and indicator for that style, inflates an optional inner layout,
 * then starts loading. Each loaded cursor builds a new OAPaginatedAdapter whose pages come from
 * newPageInstance and get this fragment as their listener. getCurrentFragment reads the page at
 * the pager's current position.
 */
package com.oa.client.ui.module.base.navigable;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.widget.adapter.CursorFragmentPagerAdapter;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.viewpagerindicator.CirclePageIndicator;

public abstract class OAPaginatedFragment extends OANavigableBaseFragment implements ViewPager.OnPageChangeListener {
    private ViewPager mPager;
    private OAPaginatedAdapter mAdapter;
    private CirclePageIndicator mIndicator;
    private TextView mPageTitle;
    private View mPageBar;
    private Style mPagerStyle;
    private boolean mHideIndicatorWhenNoItems = true;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The style is cached because viewCreated switches on it later; the layouts of both styles
        // must contain pager, page_bar and page_indicator.
        mPagerStyle = getPagerStyle();
        return inflater.inflate(mPagerStyle.layout, container, false);
    }

    @Override
    public final void viewCreated(View view, Bundle savedInstanceState) {
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPageBar = view.findViewById(R.id.page_bar);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);
        // This fragment listens to the indicator, not directly to the pager.
        mIndicator.setOnPageChangeListener(this);

        final int accentColor = OAConfig.getColor(OAConfig.Color.HEADING);
        switch (mPagerStyle) {
            case BOTTOM:
                initBottomStyle(view, accentColor);
                break;
            case PAGEBAR:
                initPageBarStyle(view, accentColor);
                break;
        }

        inflateStub((ViewStub) view.findViewById(R.id.pager_inner_view), getInnerLayout());
        restartLoader(null);
        onNavigableViewCreated(view, savedInstanceState);
    }

    private void initPageBarStyle(View view, final int accentColor) {
        // The page bar gets the heading colour at alpha 70; the indicator fill uses the main
        // colour, with unselected pages and the separator at alpha 30.
        mPageBar.setBackgroundColor(Colors.applyAlphaToColor(accentColor, 70));
        mPageTitle = (TextView) mPageBar.findViewById(R.id.page_bar_source_title);
        mPageTitle.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));

        final int mainColor = OAConfig.getColor(OAConfig.Color.MAIN);

        mIndicator.setFillColor(mainColor);
        mIndicator.setPageColor(Colors.applyAlphaToColor(mainColor, 30));

        view.findViewById(R.id.page_bar_title_separator).setBackgroundColor(Colors.applyAlphaToColor(mainColor, 30));
    }

    private void initBottomStyle(View view, final int accentColor) {
        if (!isTablet()) {
            // On non-tablet screens the bar gets 5 dp of top and bottom padding, converted to
            // pixels.
            int vPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            mPageBar.setPadding(mPageBar.getPaddingLeft(), vPadding, mPageBar.getPaddingRight(), vPadding);
        }

        mIndicator.setFillColor(accentColor);
        mIndicator.setPageColor(Colors.applyAlphaToColor(accentColor, 30));
    }

    @Override
    protected final void onDataLoaded(Cursor c) {
        // With hiding on, the bar is hidden for a null cursor or fewer than two rows: one row
        // hides it, three rows show it. With hiding off it is always shown.
        if (mHideIndicatorWhenNoItems && (c == null || c.getCount() < 2))
            mPageBar.setVisibility(View.GONE);
        else
            mPageBar.setVisibility(View.VISIBLE);

        if (c != null) {
            // Each load builds a fresh adapter over the new cursor and resets the indicator to
            // page 0.
            mPager.setAdapter(mAdapter = new OAPaginatedAdapter(getChildFragmentManager(), c));
            mIndicator.setViewPager(mPager);
            mIndicator.onPageSelected(0);
            mIndicator.requestLayout();
        }
    }

    public void setHideIndicatorWhenNoItems(boolean hide) {
        this.mHideIndicatorWhenNoItems = hide;
    }

    @Override
    protected void onErrorLoadingData() {
        // nothing to do
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing to do
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the adapter a null cursor so it no longer holds the loaded data.
        if (mAdapter != null)
            mAdapter.changeCursor(null);
    }

    @Override
    public OANavigableItemBaseFragment getCurrentFragment() {
        // Null until the first load has created an adapter.
        return mAdapter != null && mPager != null ? mAdapter.getItemFragment(mPager.getCurrentItem()) : null;
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * set the title of the page to show in the page bar. <b>Works only if the pager style is {@link Style#PAGEBAR}</b>
     */
    public void setPageTitle(String t) {
        // mPageTitle is only looked up in PAGEBAR style, so with BOTTOM this does nothing.
        if (mPageTitle != null)
            mPageTitle.setText(t);
    }

    protected OAPaginatedAdapter getAdapter() {
        return mAdapter;
    }

    public abstract OANavigableItemBaseFragment newPageInstance(int position, Cursor c);

    protected int getInnerLayout() {
        return -1;
    }

    protected Style getPagerStyle() {
        return Style.PAGEBAR;
    }

    public static enum Style {
        /**
         * Each style carries the layout that createView inflates for it.
         */
        PAGEBAR(R.layout.main_pager_layout), BOTTOM(R.layout.main_pager_tablet_layout);

        private Style(int l) {
            this.layout = l;
        }

        int layout;
    }

    public class OAPaginatedAdapter extends CursorFragmentPagerAdapter<OANavigableItemBaseFragment> {
        public OAPaginatedAdapter(FragmentManager fm, Cursor dataCursor) {
            super(fm, dataCursor);
        }

        @Override
        public OANavigableItemBaseFragment newItemInstance(int position, Cursor c) {
            OANavigableItemBaseFragment frag;
            frag = newPageInstance(position, c);
            // Every page gets this fragment as its Navigable, so its topbar calls reach this
            // module.
            frag.setNavigableListener(OAPaginatedFragment.this);
            return frag;
        }

        /**
         * returns null so that no state of the pages is saved
         */
        @Override
        public Parcelable saveState() {
            // Returning null stops the pager from saving and restoring the pages' state.
            return null;
        }
    }
}
