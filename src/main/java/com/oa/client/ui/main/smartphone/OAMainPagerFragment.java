/*
 * Shows the pages of a lateral-navigation tab in a ViewPager, with a circle indicator and a page
 * bar holding the source title and a tinted icon. loadTab either moves to sourcePosition when the
 * page id is unchanged, or stores the new tab's data and restarts a cursor loader keyed by that
 * page id. When the load finishes, a new OAMainPagerAdapter is built over the cursor, the current
 * page is clamped to the row count, and the page bar is hidden if there is only one page.
 * Selecting a page updates the source title, reloads the icon and refreshes the ad banner.
 * mCurrentPage is shared by loadTab, the loader callback, the page listener and getFragment.
 */
package com.oa.client.ui.main.smartphone;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.loader.TabCursorLoader;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.Page;
import com.oa.client.ui.main.OAMainBaseFragment;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.adapter.OAMainPagerAdapter;
import com.oa.client.widget.picasso.ColorTransformation;
import com.oa.client.widget.view.AdvancedImageView;
import com.oa.client.widget.view.WrappeableViewPager;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Main fragment for lateral navigation, showing the pages of the current tab
 * in a pager.
 */
public class OAMainPagerFragment extends OAMainBaseFragment {
    /**
     * Loader id used by both restartLoader and destroyLoader; it has to differ from any other
     * loader id on this fragment's LoaderManager.
     */
    private static final int PAGE_LOADER = 6534234;
    private TextView mModuleTitleView;
    private TextView mSourceTitleView;
    /** The pager showing the pages of the current tab */
    private ViewPager mPager;
    private CirclePageIndicator mIndicator;
    private OAMainPagerAdapter mAdapter;
    private String mPageId;
    /**
     * Index of the page shown. loadTab and the page listener write it, onLoadFinished clamps it,
     * and getFragment reads it.
     */
    private int mCurrentPage;
    private View mPageBar;
    private AdvancedImageView mIcon;

    /**
     * ViewPager listener to capture the current fragment module in pager
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int page) {
            // Stores the page before looking up its fragment. The fragment can be null when the
            // adapter has not created that page yet, so the source title is then left as it was.
            OAModuleFragment f = mAdapter.getItemFragment(mCurrentPage = page);

            // Cleared first so an old icon does not remain when mModuleIcon is empty.
            mIcon.setImageDrawable(null);
            if (f != null) mSourceTitleView.setText(f.getSourceTitle());
            if (!TextUtils.isEmpty(mModuleIcon)) {
                // Picasso loads the tab icon asynchronously into mIcon, tinted with the configured
                // TEXT color.
                Picasso
                        .with(getActivity())
                        .load(mModuleIcon)
                        .transform(
                                new ColorTransformation(
                                        OAConfig.getColor(OAConfig.Color.TEXT)))
                        .into(mIcon);
            }
            // The ad banner is removed and loaded again on each page change.
            removeAdBanner();
            loadAdBanner(true);
        }

        @Override
        public void onPageScrolled(int p, float off, int offPx) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    LoaderManager.LoaderCallbacks<Cursor> mPageDataLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle params) {
            // Uses mCurrentTab, which loadTab sets before it restarts this loader.
            return new TabCursorLoader(getOActivity(), mCurrentTab, params);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null) {
                // Keep the current page within the loaded pages
                mCurrentPage = mCurrentPage > data.getCount() - 1 ? data
                        .getCount() - 1 : mCurrentPage;
                // The page bar is hidden only when there is exactly one page.
                if (data.getCount() == 1) {
                    mPageBar.setVisibility(View.GONE);
                } else {
                    mPageBar.setVisibility(View.VISIBLE);
                }

                // A new adapter is built over the new cursor on each load, replacing the previous
                // one; onDestroy later detaches the cursor through changeCursor(null).
                mPager.setAdapter(mAdapter = new OAMainPagerAdapter(
                        getChildFragmentManager(), mCurrentTab, data));
                mIndicator.setViewPager(mPager, mCurrentPage);
                // Called explicitly so the page bar shows the title and icon of the restored page
                // without waiting for a swipe.
                mIndicator.onPageSelected(mCurrentPage);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {}
    };

    @Override
    public View createView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_pager_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int color = OAConfig.getColor(OAConfig.Color.TEXT);
        mIndicator = (CirclePageIndicator)view.findViewById(R.id.page_indicator);
        mIndicator.setOnPageChangeListener(mOnPageChangeListener);
        mIndicator.setFillColor(color);
        // Unselected dots and the title separator use the text color at alpha 30; the bar
        // background uses the heading color at alpha 70.
        mIndicator.setPageColor(Colors.applyAlphaToColor(color, 30));
        view.findViewById(R.id.page_bar_title_separator)
                .setBackgroundColor(Colors.applyAlphaToColor(color, 30));
        mPageBar = view.findViewById(R.id.page_bar);
        mPageBar.setBackgroundColor(Colors.applyAlphaToColor(
                OAConfig.getColor(OAConfig.Color.HEADING), 70));
        mModuleTitleView = (TextView)view.findViewById(R.id.page_bar_tab_title);
        // The tab title view stays hidden, though loadTab still sets its text.
        mModuleTitleView.setVisibility(View.GONE);
        mModuleTitleView.setTextColor(color);
        mSourceTitleView = (TextView)view.findViewById(R.id.page_bar_source_title);
        mSourceTitleView.setTextColor(color);
        mIcon = (AdvancedImageView)view.findViewById(R.id.pager_bar_image);
        mIcon.setVisibility(View.VISIBLE);
        mIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // Found as a WrappeableViewPager but held through the plain ViewPager type.
        mPager = (WrappeableViewPager)view.findViewById(R.id.pager);
    }

    @Override
    public void loadTab(Bundle params, int sourcePosition, boolean changeTabletTheme) {
        String pageId = params.getString(Page.PAGE_ID.fieldName);
        String type = params.getString(Page.TYPE.fieldName);

        // Same page id: only the position changes and nothing is reloaded; this is skipped until a
        // first load has built the adapter.
        if (mPageId != null && mPageId.equals(pageId)) {
            // Set the pager to selected position
            if (mAdapter != null) {
                mIndicator.setCurrentItem(sourcePosition);
                mIndicator.onPageSelected(sourcePosition);
            }
        } else {
            // Title and icon are stored again here, from the same bundle keys that loadTabContent
            // reads.
            mPageId = pageId;
            mCurrentTab = OATab.byName(type);
            mModuleIcon = params.getString(Page.ICON.fieldName);
            mModuleTitle = params.getString(Page.NAME.fieldName);

            mModuleTitleView.setText(params.getString(Page.NAME.fieldName));
            mIcon.setImageDrawable(null);
            String url = params.getString(Page.ICON.fieldName);
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(getActivity())
                        .load(url)
                        .transform(
                                new ColorTransformation(OAConfig.getColor(OAConfig.Color.TEXT)))
                        .into(mIcon);
            }

            Bundle args = new Bundle();
            args.putString("page", mPageId);
            // restartLoader drops any load still running under PAGE_LOADER and starts a new one
            // for this page id.
            getLoaderManager().restartLoader(PAGE_LOADER, args, mPageDataLoader);
        }

        // Set in both branches. For a new page, onLoadFinished then clamps this value and shows
        // it.
        mCurrentPage = sourcePosition;
    }

    @Override
    public OAModuleFragment getFragment() {
        // Null until the first load has built an adapter.
        return mAdapter != null ? mAdapter.getItemFragment(mCurrentPage) : null;
    }

    @Override
    public void onDestroyView() {
        removeAdBanner();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The loader is stopped before the adapter's cursor is detached and the view references
        // are dropped.
        getLoaderManager().destroyLoader(PAGE_LOADER);
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter = null;
            mPager = null;
            mIndicator = null;
        }

        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden state to each page fragment the adapter has created, skipping pages
        // with no fragment yet.
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int n = 0; n < count; n++) {
                OAModuleFragment possiblyNullFragment = mAdapter.getItemFragment(n);
                if (possiblyNullFragment != null) {
                    possiblyNullFragment.onHiddenChanged(hidden);
                }
            }
        }
    }
}
