/*
 * Shows a post and its paged comments, with the fragment itself serving as the comments loader
 * callbacks. setData reads the post row from the bundle, builds the share text, creates or
 * reattaches the adapter and restarts the comments loader from the first page. The loader passes
 * the next page token back through setNextPage, and the adapter's onLoadNextData restarts the
 * loader with that token. onLoadFinished copies the cursor rows into the adapter, and tapping any
 * row opens the post link.
 */
package com.oa.client.ui.detail;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oa.client.R;
import com.oa.client.loader.base.OACursorPagedLoader;
import com.oa.client.loader.comments.CommentsGplusLoader;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.base.OAInnerThemeFragment;
import com.oa.client.widget.adapter.base.OABaseCommentsAdapter;
import com.oa.client.widget.adapter.detail.DetailGplusAdapter;

import java.util.ArrayList;

public class DetailGplusFragment extends OAInnerThemeFragment implements
        Shareable, Reloadable, LoaderManager.LoaderCallbacks<Cursor>,
        OACursorPagedLoader.NextPageListener, OABaseCommentsAdapter.LoadNextData {

    public static final int COMMENTS_LOADER = 229996767;
    /**
     * Bundle key for the serialized post RowData.
     */
    public static final String DATA_CONTENT = "com.octopusapps_GplusDetailFragment.data_content_key";

    private DetailGplusAdapter mAdapter;
    private DataHelper.RowData mContentData;
    private String mLink;
    private ListView mDataList;
    private String mNextPageToken;
    private String mShareData;
    /**
     * Forces the first comments result after setData to be applied even when its count matches.
     */
    private boolean mContentChanged;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_detail_gplus, container, false);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mDataList = (ListView) view.findViewById(R.id.custom_detail_gplus_list);
        mDataList.setOnItemClickListener(mGoToLink);

        if (args != null) {
            setData(args);
        }
    }

    private void setData(Bundle args) {
        // DATA_CONTENT is required, because its link is read right away.
        mContentData = (DataHelper.RowData) args
                .getSerializable(DATA_CONTENT);
        mLink = mContentData.link;
        // Fills share_text_gplus with the post text, the link (or an empty string when it is null)
        // and the app URL.
        mShareData = String.format(getString(R.string.share_text_gplus),
                mContentData.text, mLink != null ? mLink : "",
                OAConfig.getAppUrl());

        mNextPageToken = null;
        mContentChanged = true;
        // The adapter is made once with the first post. Later posts reach it through changeData,
        // and it is reattached only if the list lost it.
        if (mAdapter == null) {
            mDataList.setAdapter(mAdapter = new DetailGplusAdapter(
                    getActivity(), mContentData, this));
        } else if (mDataList.getAdapter() == null) {
            mDataList.setAdapter(mAdapter);
        }
        getLoaderManager().restartLoader(COMMENTS_LOADER,
                createCommentsLoaderParams(), this);
        showShareButton();
    }

    AdapterView.OnItemClickListener mGoToLink = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            if (!TextUtils.isEmpty(mLink)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(mLink)));
            }
        }
    };

    private Bundle createCommentsLoaderParams() {
        // Passes the post id and the current page token to the loader under the
        // OACursorPagedLoader keys.
        Bundle data = new Bundle();
        data.putString("OACursorPagedLoader.id", mContentData.id);
        data.putString("OACursorPagedLoader.next", mNextPageToken);
        return data;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The fragment is passed as the NextPageListener, so the loader can call setNextPage.
        return new CommentsGplusLoader(getOActivity(), args, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // An unchanged item count only stops the refresh indicator. After setData the result is
        // always applied, since the post row changed.
        int c = mAdapter.getItemsCount();
        if (cursor != null) {
            if (!cursor.isClosed()) {
                if (mContentChanged || c != cursor.getCount()) {
                    mContentChanged = false;
                    ArrayList<DetailGplusAdapter.GplusItem> items = new ArrayList<DetailGplusAdapter.GplusItem>();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                            .moveToNext()) {
                        items.add(new DetailGplusAdapter.GplusItem(cursor));
                    }
                    mAdapter
                            .changeData(items, mContentData);
                } else {
                    mAdapter.setRefreshing(false);
                }
            }
            // Closed after its rows are copied into GplusItems, whether or not it was still open.
            cursor.close();
        } else {
            // With no cursor, the adapter receives no items and the refresh indicator stops.
            mAdapter.changeData(null, mContentData);
            mAdapter.setRefreshing(false);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void reload(Bundle params) {
        setData(params);
    }

    @Override
    public void onDestroy() {
        // Stops the comments loader and hides the share button before the base class tears the
        // fragment down.
        LoaderManager manager = getLoaderManager();
        manager.destroyLoader(COMMENTS_LOADER);
        hideShareButton();
        super.onDestroy();
    }

    @Override
    public void share() {
        if (!TextUtils.isEmpty(mShareData)) {
            shareData(mShareData,
                    getString(R.string.share_subject_gplus));
        }

    }

    @Override
    public void setNextPage(String token) {
        // Kept for the next onLoadNextData. setData clears it, so a reload starts at the first
        // page.
        mNextPageToken = token;

    }

    @Override
    public void onLoadNextData() {
        // Uses the same loader id, so the previous page's loader is replaced. With mContentChanged
        // now false, the new cursor is applied only if its count differs from the adapter's item
        // count.
        getLoaderManager().restartLoader(COMMENTS_LOADER,
                createCommentsLoaderParams(), this);

    }

}
