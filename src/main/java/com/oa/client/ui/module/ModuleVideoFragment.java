/*
 * Shows a grid of YouTube or Vimeo videos for one source, filled from the local database and
 * refreshed from the network. initData reads the source URL, a last-updated time and a "site:kind"
 * source string from the argument bundle, then runs an offline load followed by an online one.
 * Online loads fetch one page of 20 items, either a Vimeo JSON page or a YouTube XML feed, and
 * store them before every load reads back the first index×20 rows for that URL. Results reach the
 * adapter through refreshData. A tap opens a detail pane on tablets or hands the video to an
 * external player on phones.
 */
package com.oa.client.ui.module;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeIntents;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrofen.utils.Misc;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.stream.Net;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.table.module.VideoTables;
import com.oa.client.ui.module.base.OAPullableViewFragment;
import com.oa.client.util.Debug;
import com.oa.client.widget.adapter.types.ImageTypeAdapter;
import com.oa.client.widget.handler.YoutubeHandler;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleVideoFragment extends OAPullableViewFragment
{
	/**
	 * Parses Vimeo upload dates, which are then stored as epoch milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat VIMEO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final String YT_VIDEO_URL = "http://www.youtube.com/embed/%s";
	public static final String YT_THUMBNAIL_URL = "http://img.youtube.com/vi/%s/mqdefault.jpg";
	private static final String VI_VIDEO_URL = "http://player.vimeo.com/video/%s";
	private static final String VI_NEXT_PAGE = "?page=%d";
	
	/**
	 * Extra query tokens for YouTube feeds; parseYoutubeData adds them to every source except
	 * playlists.
	 */
	private static final String YT_ORDER_BY_UPDATED_TOKEN = "&orderby=updated";
	private static final String YT_MAX_RESULTS_TOKEN = "&max-results=%d";
	private static final String YT_START_INDEX_TOKEN = "&start-index=%d";
	
	private ImageTypeAdapter mAdapter;
	/**
	 * Last-updated time from the arguments, 0 when absent, passed on to the YouTube feed handler.
	 */
	private long mLastUpdated = 0;
	private VideoSource mVideoSource;
	private SourceType mSourceType;
		
	@Override
	public View createModuleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View v = inflater.inflate(R.layout.pullable_grid_layout, container, false);
        mPullableView = (PullToRefreshBase) v.findViewById(R.id.pullableView);
        // BOTH enables both the pull-from-start and the pull-from-end gesture.
        mPullableView.setMode(PullToRefreshBase.Mode.BOTH);        
		return v;
	}
	
	@Override
	public void moduleViewCreated(View view, Bundle savedInstanceState)
	{
		initData(getArguments());
	}
	
	private void initData(Bundle data)
	{
		// The time arrives as a string; a missing value means 0, while a non-numeric one throws
		// NumberFormatException here.
		String aux = data.getString(VideoTables.Video.LASTUPDATED.fieldName);
		mLastUpdated = aux == null ? 0 : Long.parseLong(aux);
		
		// An unparseable source ends the pull animation and skips loading entirely, so the grid
		// stays empty.
		try {
			initVideoSource(data);
		} catch (Exception e) {
			if (mPullableView != null) {
				mPullableView.onRefreshComplete();
			}

			Log.e("VideoModule", "Invalid source");
			return;
		}
		
		mSource = this.obtainSourceFromBundle(data);
		
		// Cached rows are shown first without network access; the online load then fetches fresh
		// data and queries again.
		loadData(false);
		loadData(true);
	}

	protected void initVideoSource(Bundle data)
	{
		// The source string has the form site:kind, so "vimeo:album" gives VIMEO and ALBUM. Any
		// other number of parts falls back to YouTube user. An unknown name makes valueOf throw
		// and a missing string fails at split; initData catches both.
		String[] sourceParts = data.getString(VideoTables.Video.SOURCE.fieldName).split(":");
		
		if (sourceParts.length == 2) {
			mVideoSource = VideoSource.valueOf(sourceParts[0].toUpperCase(Locale.ENGLISH));
			mSourceType = SourceType.valueOf(sourceParts[1].toUpperCase(Locale.ENGLISH));
		} else {
			mVideoSource = VideoSource.YOUTUBE;
			mSourceType = SourceType.USER;
		}
	}

	@Override
	protected void loadData(boolean onlineMode)
	{
		// A refresh starts again from the first page, not from the last one "more" fetched.
		index = 1;
		super.loadData(onlineMode);
	}

	@Override
	protected Cursor getData(String sourceUrl, boolean onlineMode)
	{
		// Offline mode skips the network and only reads what earlier loads stored.
		if (onlineMode) {
			switch (mVideoSource) {
				case YOUTUBE:
					parseYoutubeData(sourceUrl);
					break;
				case VIMEO:
					parseVimeoData(sourceUrl);
					break;
			}
		}
		
		// The row limit grows with the page index: index 1 shows 20 rows and index 3 shows 60, so
		// earlier pages stay in the grid as more are fetched.
		return performQuery(getOActivity(), sourceUrl, null, (index * 20));
	}
	
	private boolean parseVimeoData(String sourceUrl)
	{
		try {

			SQLiteTransaction transaction = DBManager.getInstance(getOActivity()).newSQLiteTransaction();
			// Vimeo pages are requested with ?page=N appended, N being the current index.
			String fullSourceUrl = sourceUrl + String.format(VI_NEXT_PAGE, index);
			JSONArray items = new JSONArray(Net.get(fullSourceUrl));

			for (int i = 0; i < items.length(); i++) {
				JSONObject video = items.getJSONObject(i);

				ContentValues values = new ContentValues();

				String id = video.getString("id");
				values.put(VideoTables.VideoData.ID.fieldName, id);
				values.put(VideoTables.VideoData.THUMBNAIL.fieldName, video.getString("thumbnail_large"));
				values.put(VideoTables.VideoData.TITLE.fieldName, video.getString(VideoTables.VideoData.TITLE.fieldName));
				values.put(VideoTables.VideoData.AUTHOR.fieldName, video.optString("user_name"));
				values.put(VideoTables.VideoData.SOURCE_URL.fieldName, sourceUrl);
				values.put(VideoTables.VideoData.LINK.fieldName, String.format(VI_VIDEO_URL, id));
				
				// The date is parsed in the device's default time zone and stored as an
				// epoch-millisecond string.
				String date = String.valueOf(VIMEO_DATE_FORMAT.parse(video.getString("upload_date")).getTime());
				values.put(VideoTables.VideoData.DATE.fieldName, date);
				
				// All rows go into one transaction, so a page is written in a single commit. Any
				// network or parse error skips the commit and returns false.
				transaction.appendInsert("VIDEO_DATA", null, values, true);
			}
			
			transaction.commit();
			return true;

		} catch (Exception e) {
			Debug.msg("Exception during parse! " + e);
		}
		
		return false;
	}

	private boolean parseYoutubeData(String sourceUrl)
	{
		String fullSourceUrl = sourceUrl;
		
		// Playlists keep the feed's own order and paging; other sources are sorted by update time
		// and paged in blocks of 20.
		if (mSourceType != SourceType.PLAYLIST) {
			fullSourceUrl += YT_ORDER_BY_UPDATED_TOKEN;
			fullSourceUrl += String.format(YT_MAX_RESULTS_TOKEN, 20);
			// start-index is 1-based: index 1 asks for items 1–20 and index 2 for 21–40.
			fullSourceUrl += String.format(YT_START_INDEX_TOKEN, ((index - 1) * 20) + 1);
		}
		
		// Removing the JSON format parameter leaves a feed that Net.parseXmlFromUrl reads as XML.
		fullSourceUrl = fullSourceUrl.replace("&alt=json", "");
		
		try {
			// The handler receives the bare source URL, the same key performQuery reads by, rather
			// than the paged URL.
			Net.parseXmlFromUrl(fullSourceUrl, new YoutubeHandler(getOActivity(), sourceUrl, mLastUpdated, getPageId()));
			return true;
		} catch (Exception e) {
			Debug.msg("Exception during parse! " + e);
		}
		
		return false;
	}
	
	@Override
	protected Cursor getNextData(String sourceUrl, boolean onlineMode)
	{
		// Fetching the next page takes the same path as a refresh; only the inherited index
		// differs.
		return getData(sourceUrl, onlineMode);
	}

	@Override
	protected void onFinishLoadData(Cursor data)
	{
		refreshData(data);
	}
	
	@Override
	protected void onFinishLoadNextData(Cursor data)
	{
		refreshData(data);
	}
	
	/**
	 * The first non-empty cursor creates the adapter; later ones swap the cursor and reapply the
	 * current theme. An empty cursor is closed, and the previous contents stay visible.
	 */
	private void refreshData(Cursor data)
	{
		if (data != null) {
			if (data.moveToFirst()) {
				if (this.isAlive()) {
					if (mAdapter == null) {
						mAdapter = new ImageTypeAdapter(getOActivity(), OATab.VIDEOS, (OAThemes.ImageTheme) mTheme, mTabletTheme, data);
						this.setAdapter(mAdapter);
					} else {
						mAdapter.setTheme((OAThemes.ImageTheme) mTheme, mTabletTheme);
						mAdapter.changeCursor(data);
					}
					
					showShareButton();
				}
			} else if (!data.isClosed()) {
				data.close();
			}
		}
	}
	
	/**
	 * Packs the clicked row into a bundle, adds the VideoSource under video_source_key and wraps
	 * the result under data_key.
	 */
	private Bundle createDetailParams(Cursor cur)
	{
		Bundle data = Misc.getBundleFromCursor(cur);
		data.putSerializable("video_source_key", mVideoSource);
		
		Bundle params = new Bundle();
		params.putParcelable("data_key", data);
		
		return params;
	}
	
	@Override
	protected void onListElementClick(ViewGroup parent, View view, int pos, long id)
	{
		Cursor cur = (Cursor) getItemAtPositionFromAdapter(pos);
		
		// Tablets show the video in a detail pane. Phones hand it to an external app: the YouTube
		// app by video id, or any viewer for the Vimeo player link.
		if (OctopusApplication.getTabletCompat().isTabletCompatible()) {
			
			showDetail(getTab(), createDetailParams(cur), true);
			
		} else {
			Intent detail = null;
			
			switch (mVideoSource) {
				case YOUTUBE:
					// The two true flags request fullscreen playback and finishing the player when
					// the video ends.
					detail = YouTubeIntents.createPlayVideoIntentWithOptions(getOActivity(), 
							Table.getStringWithNull(cur, VideoTables.VideoData.ID), true, true);
					break;
				case VIMEO:
					detail = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse(Table.getStringWithNull(cur, VideoTables.VideoData.LINK)));
					break;
			}
			
			startActivity(detail);
		}
	}

	@Override
	public void onDestroy()
	{
		if (mAdapter != null) {
			// The adapter's cursor is cleared before the adapter reference is dropped.
			mAdapter.changeCursor(null);
			mAdapter = null;
		}
		
		hideShareButton();
		super.onDestroy();
	}
	
	@Override
	public String obtainSourceFromBundle(Bundle data)
	{
		return data.getString(VideoTables.Video.URL.fieldName);
	}
	
	@Override
	public Cursor performQuery(Context context, String key, String sortBy, Integer limit, String... columnArgs)
	{
		// Reads by source URL and row limit only; sortBy and columnArgs have no effect here.
		return DBManager.getInstance(getOActivity()).getVideoDataFromUrl(key, limit);
	}
	
	/**
	 * Site the videos come from; it selects the parser and the click action.
	 */
	public enum VideoSource
	{
		YOUTUBE,
		VIMEO
	}
	
	/**
	 * Kind of source on a site, with a URL template per site and null where that site has no such
	 * kind.
	 */
	public enum SourceType
	{
		USER(
				"http://www.vimeo.com/%s", 
				"http://www.youtube.com/user/%s"), 
		ALBUM(
				"http://www.vimeo.com/album/%s", 
				null), 
		ACTIVITY(
				null, 
				null),
		CHANNEL(
				"http://www.vimeo.com/channels/%s", 
				"http://www.youtube.com/channel/%s"),
		GROUP(
				"http://www.vimeo.com/groups/%s", 
				null),
		PLAYLIST(
				null, 
				"http://www.youtube.com/playlist?list=%s");
		
		String vimeoUrl;
		String youtubeUrl;
		
		SourceType(String vimeoUrl, String youtubeUrl)
		{
	        this.vimeoUrl = vimeoUrl;
	        this.youtubeUrl = youtubeUrl;
        }
	}
}
