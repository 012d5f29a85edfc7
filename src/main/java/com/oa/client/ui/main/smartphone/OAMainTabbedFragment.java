/*
 * Loads the pages of a tab through a cursor loader and shows one module fragment at a time in a
 * FrameLayout. A horizontal tab strip lets the user switch pages when there is more than one.
 * loadTab restarts the loader only when the page id changes. When a load finishes, the module for
 * the first row is shown, or an UNKNOWN module if there are no rows. Choosing another tab in the
 * strip builds the module for that row. Every module swap goes through loadPageContent, which
 * records mCurrentFragment at once and posts the fragment replacement to the tabs view.
 */
package com.oa.client.ui.main.smartphone;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.fenrofen.utils.Misc;
import com.oa.client.R;
import com.oa.client.loader.TabCursorLoader;
import com.oa.client.model.OATab;
import com.oa.client.model.table.Page;
import com.oa.client.ui.main.OAMainBaseFragment;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.adapter.OATabHostAdapter;
import com.oa.client.widget.view.HorizontialListView;

public class OAMainTabbedFragment extends OAMainBaseFragment implements View.OnClickListener {
    /**
     * Loader id used for restartLoader and destroyLoader; it must not clash with other loaders of
     * this fragment.
     */
    private static final int PAGE_LOADER = -1956885137;
    private OATabHostAdapter mAdapter;
    private HorizontialListView mTabsView;
    /**
     * The module fragment currently shown.
     */
    private OAModuleFragment mCurrentFragment;
    /**
     * Page id of the last requested tab; loadTab compares against it to skip reloading the same
     * tab.
     */
    private String mPageId;

    /**
     * The container the module fragment is placed in
     */
    private FrameLayout mFrameLayout;
    private ViewGroup mTabsController;

    LoaderManager.LoaderCallbacks<Cursor> mPageDataLoader =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle params) {
            return new TabCursorLoader(getOActivity(), mCurrentTab, params);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null) {
                // moveToFirst leaves the cursor on the first row, which getBundleFromCursor reads
                // below; false means the tab has no pages.
                if (cursor.moveToFirst()) {
                    // With a single page the strip is hidden and no new adapter is built.
                    if (cursor.getCount() > 1) {
                        mAdapter =
                                new OATabHostAdapter(getActivity(),
                                        OATabHostAdapter.Theme.TAB_HOST, cursor);
                        mTabsController.setVisibility(View.VISIBLE);
                        // The first item is preselected to match the module loaded for the first
                        // row below.
                        mAdapter.setSelectedItem(0);
                        mTabsView.setAdapter(mAdapter);
                        mTabsView.scrollToPosition(0);
                        mTabsView.setOnItemSelectedListener(onSelectTab);
                    } else {
                        mTabsController.setVisibility(View.GONE);
                    }
                    loadPageContent(OAModuleFragment.newInstance(mCurrentTab,
                            Misc.getBundleFromCursor(cursor)));

                } else {
                    // No pages for this tab: show the unknown module
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    // The UNKNOWN module is created with a null bundle.
                    loadPageContent(OAModuleFragment.newInstance(OATab.UNKNOWN, null));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public View createView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tabbed_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mFrameLayout = (FrameLayout)view.findViewById(R.id.fragmentContent);
        initTabsController(view);
    }

    private void initTabsController(View container) {
        mTabsController =
                (ViewGroup)container.findViewById(R.id.tabs_controller);
        mTabsView = (HorizontialListView)mTabsController.findViewById(
                R.id.horizontial);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void loadTab(Bundle params, int sourcePosition, boolean changeTabletTheme) {
        String pageId = params.getString(Page.PAGE_ID.fieldName);
        String type = params.getString(Page.TYPE.fieldName);

        // Reloads on the first call, when mPageId is null, or when the page id changes. Repeating
        // the same page id does nothing here.
        if (mPageId == null || !mPageId.equals(pageId)) {
            mPageId = pageId;
            mCurrentTab = OATab.byName(type);

            Bundle args = new Bundle();
            args.putString("page", mPageId);
            getLoaderManager().restartLoader(PAGE_LOADER, args,
                    mPageDataLoader);
        }
    }

    @Override
    public OAModuleFragment getFragment() {
        return mCurrentFragment;
    }

    private void loadPageContent(final OAModuleFragment fragment) {
        // Set before the post, so getFragment returns the new module even before the transaction
        // has run.
        mCurrentFragment = fragment;

        // The ad banner is refreshed on every module swap.
        removeAdBanner();
        loadAdBanner(true);

        // The fragment replacement is posted to the tabs view
        mTabsView.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft =
                        getChildFragmentManager().beginTransaction();
                ft.replace(mFrameLayout.getId(), mCurrentFragment);
                ft.commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(PAGE_LOADER);
        super.onDestroy();
    }

    private AdapterView.OnItemSelectedListener onSelectTab = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(
                AdapterView<?> parent, View view,
                int position, long id) {
            // Reads the adapter's item at the chosen position as a Cursor, and its row becomes the
            // module's bundle.
            Cursor cursor = (Cursor)mAdapter.getItem(position);
            // Choosing the tab that is already selected does nothing; otherwise the strip moves to
            // it and its module replaces the current one.
            if (position != mAdapter.getSelectedItem()) {
                mAdapter.setSelectedItem(position, view);

                mTabsView.scrollToPosition(position);
                mTabsView.setSelection(position);

                loadPageContent(
                        OAModuleFragment
                        .newInstance(mCurrentTab,
                                Misc.getBundleFromCursor(cursor)));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
