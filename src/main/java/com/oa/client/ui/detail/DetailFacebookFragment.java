/*
 * Shows a post and its comments in a list, with a page header above it. setData reads the post and
 * header rows from the bundle, builds or reattaches the adapter, and restarts two loaders. One
 * loader fetches the post's object image when object_id is set; the other loads the comments in
 * pages. The comments loader reports the next page through setNextPage, and the adapter asks for
 * more through onLoadNextData, which restarts that loader with the stored page. mContentChanged
 * forces the first result after setData to replace the list, and tapping any row opens the post
 * link.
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
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.client.loader.FacebookObjectImageLoader;
import com.oa.client.loader.base.OACursorPagedLoader;
import com.oa.client.loader.comments.CommentsFacebookLoader;
import com.oa.client.model.Holder;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.base.OAInnerThemeFragment;
import com.oa.client.ui.module.ModuleFacebookFragment;
import com.oa.client.widget.adapter.base.OABaseCommentsAdapter;
import com.oa.client.widget.adapter.detail.DetailFacebookAdapter;

import java.util.ArrayList;

public class DetailFacebookFragment extends OAInnerThemeFragment implements
        Shareable, Reloadable, OACursorPagedLoader.NextPageListener, OABaseCommentsAdapter.LoadNextData {

    /**
     * Loader ids within this fragment's LoaderManager; each restart with the same id replaces the
     * earlier loader.
     */
    public static final int COMMENTS_LOADER = -1564320461;
    public static final int OBJECT_IMAGE_LOADER = 165804;
    /**
     * Bundle keys for the serialized RowData of the post (content) and of the page header.
     */
    public static final String DATA_HEADER = "com.octopusapps_FacebookDetailFragment.data_header_key";
    public static final String DATA_CONTENT = "com.octopusapps_FacebookDetailFragment.data_content_key";

    private DetailFacebookAdapter mAdapter;
    private DataHelper.RowData mContentData;
    private String mLink;
    private ListView mDataList;
    private String mNextCommentsPage;
    private View mHeaderView;
    private String mShareData;
    /**
     * Set by setData so that the next comments result is applied even when its count matches the
     * old list.
     */
    private boolean mContentChanged;

    private LoaderManager.LoaderCallbacks<String> mObjectImageLoader = new LoaderManager.LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            // Reads mContentData when the loader is created; the restartLoader call in setData
            // makes a new loader for the current post.
            return new FacebookObjectImageLoader(getActivity(), mContentData.id,
                    mContentData.object_id);

        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            // An empty result keeps the existing image. Otherwise the string replaces
            // mContentData.image and the adapter redraws.
            if (!TextUtils.isEmpty(data)) {
                mContentData.image = data;
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mCommentsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The fragment is passed as the NextPageListener, so the loader can report the next
            // page token back.
            return new CommentsFacebookLoader(getOActivity(), args,
                    DetailFacebookFragment.this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // An unchanged item count counts as "no new comments": only the refresh indicator
            // stops. After setData the result is always applied, since the post row changed.
            int c = mAdapter.getItemsCount();
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    if (mContentChanged || c != cursor.getCount()) {
                        mContentChanged = false;
                        ArrayList<DetailFacebookAdapter.FbItem> items = new ArrayList<DetailFacebookAdapter.FbItem>();
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                                .moveToNext()) {
                            items.add(new DetailFacebookAdapter.FbItem(cursor));
                        }
                        // changeData receives the new comment items together with the current post
                        // row.
                        mAdapter.changeData(items, mContentData);
                    } else {
                        mAdapter.setRefreshing(false);
                    }
                }
                // close runs whether or not the cursor was still open, after its rows were copied
                // into FbItems.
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

    };

    AdapterView.OnItemClickListener mGoToLink = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            // Every row, whatever its position, opens the same post link; nothing happens when the
            // post has none.
            if (!TextUtils.isEmpty(mLink)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(mLink)));
            }
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_detail_facebook, container,
                false);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mDataList = (ListView) view.findViewById(R.id.custom_detail_facebook_list);
        mDataList.setOnItemClickListener(mGoToLink);

        // The stub is inflated once here; setData only fills the resulting header view.
        mHeaderView = ((ViewStub) view.findViewById(R.id.stub_header))
                .inflate();
        // Without arguments nothing is shown until reload supplies a bundle.
        if (args != null) {
            setData(args);
        }
    }

    private void setData(Bundle args) {
        // DATA_CONTENT is required, because its link and other fields are read right below.
        mContentData = (DataHelper.RowData) args.getSerializable(DATA_CONTENT);
        setHeaderData((DataHelper.RowData) args
                .getSerializable(DATA_HEADER));
        // A new post starts paging again from the first page.
        mNextCommentsPage = null;
        mContentChanged = true;
        mLink = mContentData.link;
        // The share text uses message first, then text, then story.
        mShareData = !TextUtils.isEmpty(mContentData.message) ? mContentData.message
                : !TextUtils.isEmpty(mContentData.text) ? mContentData.text
                        : mContentData.story;

        // The adapter is created once with the first post and reattached only if the list lost it.
        // Later posts reach it through changeData when their comments load.
        if (mAdapter == null) {
            mDataList.setAdapter(mAdapter = new DetailFacebookAdapter(
                    getActivity(), mContentData, this, this));
        } else if (mDataList.getAdapter() == null) {
            mDataList.setAdapter(mAdapter);
        }
        // The image loader runs only for posts that have an object id; otherwise it is not
        // restarted.
        if (!TextUtils.isEmpty(mContentData.object_id)) {
            LoaderManager manager = getLoaderManager();
            manager.restartLoader(
                    OBJECT_IMAGE_LOADER, null, mObjectImageLoader);
        }
        getLoaderManager().restartLoader(COMMENTS_LOADER,
                createCommentsLoaderParams(), mCommentsLoader);
        showShareButton();
    }

    private void setHeaderData(DataHelper.RowData data) {
        // Binds the header row through ModuleFacebookFragment.processHeader, using a fresh holder
        // whose views are tinted from OAConfig.
        mHeaderView.setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));
        Holder.FacebookHolder h = new Holder.FacebookHolder();
        h.image = (ImageView) mHeaderView
                .findViewById(R.id.header_img);
        h.title = (TextView) mHeaderView
                .findViewById(R.id.header_title);
        h.title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
        h.subtitle = (TextView) mHeaderView
                .findViewById(R.id.header_subtitle);
        h.subtitle.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
        h.likes = (TextView) mHeaderView
                .findViewById(R.id.header_likes);
        h.likes.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
        h.like_button = (ImageView) mHeaderView
                .findViewById(R.id.header_like_button);

        ModuleFacebookFragment.processHeader(getOActivity(), h,
                data);

    }

    private Bundle createCommentsLoaderParams() {
        // Passes the post id and the current page token under the OACursorPagedLoader keys; right
        // after setData the token is null.
        Bundle data = new Bundle();
        data.putString("OACursorPagedLoader.id", mContentData.id);
        data.putString("OACursorPagedLoader.next", mNextCommentsPage);
        return data;
    }

    @Override
    public void reload(Bundle params) {
        setData(params);
    }

    @Override
    public void onDestroy() {
        // Stops both loaders and hides the share button before the base class tears the fragment
        // down.
        getLoaderManager().destroyLoader(COMMENTS_LOADER);
        getLoaderManager().destroyLoader(OBJECT_IMAGE_LOADER);
        hideShareButton();
        super.onDestroy();
    }

    @Override
    public void share() {
        if (!TextUtils.isEmpty(mShareData)) {
            shareData(mShareData,
                    getString(R.string.share_subject_facebook));
        }
    }

    @Override
    public void setNextPage(String next) {
        // Called by the comments loader. The token is kept until onLoadNextData, and setData
        // clears it.
        mNextCommentsPage = next;
    }

    @Override
    public void onLoadNextData() {
        // Restarts with the stored token. mContentChanged is false by now, so the result is
        // applied only if its count differs from the adapter's.
        getLoaderManager().restartLoader(COMMENTS_LOADER,
                createCommentsLoaderParams(), mCommentsLoader);
    }

}
