/*
 * Shows a pull-to-refresh list of the items of one RSS feed. initData reads the feed URL and the
 * last-update time from the arguments. In online mode getData parses the feed with RssHandler,
 * which is given mFeedUrl, and every load then queries the rows stored for mFeedUrl with index*20.
 * mSource is the URL actually fetched, which is the feed URL with query flags appended. Non-empty
 * cursors go to a lazily created ListTypeAdapter.
 */
package com.oa.client.ui.module;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrofen.utils.Misc;
import com.fenrofen.utils.stream.Net;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.table.module.RssTables;
import com.oa.client.ui.module.base.OAPullableViewFragment;
import com.oa.client.util.Debug;
import com.oa.client.widget.adapter.types.ListTypeAdapter;
import com.oa.client.widget.handler.RssHandler;

public class ModuleRssFragment extends OAPullableViewFragment{
    
    private ListTypeAdapter mAdapter;
    /**
     * Stays -1 until initData, which sets 0 when the arguments carry no value.
     */
    private long mLastUpdated = -1;
    /** The feed's own url (its RSS row's), under which its items are stored and read. */
    private String mFeedUrl;
    
    @Override
    public View createModuleView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pullable_grid_layout, container, false);
        mPullableView = (PullToRefreshBase) v.findViewById(R.id.pullableView);
        mPullableView.setMode(PullToRefreshBase.Mode.BOTH);
        return v;
    }

    @Override
    public void moduleViewCreated(View v, Bundle savedInstanceState) {
        initData(getArguments());
    }
    
    private void initData(Bundle args) {
        if (mAdapter != null) {
            // Releases the previous cursor when the fragment is initialised again with an adapter
            // already present.
            mAdapter.changeCursor(null);
        }
        
        String lastUpdateStr = args.getString(RssTables.Rss.LASTUPDATED.fieldName);
        mLastUpdated = lastUpdateStr == null ? 0 : Long.parseLong(lastUpdateStr);
        mFeedUrl = args.getString(RssTables.Rss.URL.fieldName);
        mSource = obtainSourceFromBundle(args);
        loadData(false);
        loadData(true);
    }

    @Override
    protected Cursor getData(String key, boolean onlineMode) {
        if (onlineMode) {
            //getRemoteData
            try {
                // The handler gets the plain feed URL, the last-update time and the page id, while
                // the fetch uses the flagged URL in key. Failures are only logged, and the stored
                // rows are still queried.
                RssHandler handler = new RssHandler(getOActivity(), mFeedUrl, mLastUpdated, getPageId());
                Net.parseXmlFromUrl(key, handler);
            } catch (Exception e) {
                Debug.msg("Exception during parse! " + e);
            }
        }
        return performQuery(getOActivity(), mFeedUrl, null, index*20);
    }

    @Override
    protected Cursor getNextData(String key, boolean onlineMode) {
        // Never fetches the network; a next page only passes a larger index*20 offset to the
        // stored query.
        return performQuery(getOActivity(), mFeedUrl, null, index*20);
    }
    
    @Override
    protected void onFinishLoadData(Cursor cursor) {
        refreshData(cursor);
    }

    @Override
    protected void onFinishLoadNextData(Cursor cursor) {
        refreshData(cursor);
    }

    private void refreshData(Cursor cursor) {
        if (cursor != null) {
            // Same handling as getData's result: an empty cursor is closed and the adapter keeps
            // its old cursor.
            if (cursor.moveToFirst()) {
                if (isAlive()) {
                    if (mAdapter == null) {
                        mAdapter = new ListTypeAdapter(getOActivity(), OATab.RSS, ((OAThemes.ListTheme) mTheme), mTabletTheme, cursor);
                        setAdapter(mAdapter);
                    } else {
                        mAdapter.setTheme((OAThemes.ListTheme) mTheme, mTabletTheme);
                        mAdapter.changeCursor(cursor);
                    }
                }
            } else {
                //empty cursor
                if (!cursor.isClosed()) cursor.close();
            }
        }
    }

    private Bundle createDetailParams(Cursor cursor) {
        return Misc.getBundleFromCursor(cursor);
    }

    @Override
    protected void onListElementClick(ViewGroup parent, View view, int position, long id) {
        // The detail bundle is built by Misc.getBundleFromCursor from the adapter's cursor moved
        // to the clicked position.
        Cursor cursor = (Cursor) getItemAtPositionFromAdapter(position);
        showDetail(getTab(), createDetailParams(cursor), true);
    }
    
    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
        super.onDestroy();
    }
    
    @Override
    public String obtainSourceFromBundle(Bundle data) {
        String source = data.getString(RssTables.Rss.URL.fieldName);
        
        // append query flags: no redirect (except "marca" feeds) and RSS output for blogspot
        if (!source.contains("marca")) {
            source = source + (source.contains("?") ? "&" : "?") + "no_redirect=true";
        }
        if (source.contains("blogspot.com")) {
            source = source + (source.contains("?") ? "&" : "?") + "alt=rss";
        }
        return source;
    }

    @Override
    public Cursor performQuery(Context context, String url, String params,
            Integer offset, String... extra) {
        return DBManager.getInstance(getOActivity()).getRssDataFromUrl(url, offset);
    }
}
