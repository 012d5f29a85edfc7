/*
 * Shows a pull-to-refresh grid of pictures from one of five photo services, chosen by the fragment
 * arguments. obtainSourceFromBundle returns the album URL (kept in mSource) and sets
 * mImagesSource. In online mode getData fetches that service's feed, maps each item to a
 * PICTURE_DATA row tagged with the album URL and commits the batch. In every mode it then returns
 * the stored rows for that URL from DBManager. refreshData hands non-empty cursors to a lazily
 * created ImageTypeAdapter, and paging state lives in index and mNextPage, which loadData resets.
 */
package com.oa.client.ui.module;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.stream.Net;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.table.module.FacebookTables;
import com.oa.client.model.table.module.PictureTables;
import com.oa.client.ui.module.base.OAPullableViewFragment;
import com.oa.client.util.Debug;
import com.oa.client.widget.adapter.types.ImageTypeAdapter;
import com.oa.client.widget.handler.PicasaHandler;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModulePicturesFragment extends OAPullableViewFragment {
    
    /**
     * Both Flickr patterns take farm, server, picture id and secret in that order; the thumbnail
     * variant ends in "_z" and the full picture in "_b".
     */
    public static final String FLICKR_THUMBNAIL_PATTERN = "http://farm%s.staticflickr.com/%s/%s_%s_z.jpg";
    public static final String FLICKR_PICTURE_PATTERN = "http://farm%s.staticflickr.com/%s/%s_%s_b.jpg";
    /**
     * Both Twitpic patterns take the picture id and its file type, so id "abc" with type "jpg"
     * ends in "/photos/thumb/abc.jpg" or "/photos/large/abc.jpg".
     */
    public static final String TWITPIC_THUMBNAIL_PATTERN = "http://d3j5vwomefv46c.cloudfront.net/photos/thumb/%s.%s";
    public static final String TWITPIC_PICTURE_PATTERN = "http://d3j5vwomefv46c.cloudfront.net/photos/large/%s.%s";
    /**
     * Starts with "&", so it can only be appended to a Twitpic URL that already carries a query
     * string.
     */
    public static final String TWITPIC_PAGE_TOKEN = "&page=%d";
    private ImageTypeAdapter mAdapter;
    /**
     * Next-page link taken from the last Facebook or Instagram response; while null, those parsers
     * fetch sourceUrl itself.
     */
    String mNextPage;
    /**
     * Shared by the Twitpic and Flickr parsers; built without a Locale, so it uses the device's
     * default locale and time zone.
     */
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set by obtainSourceFromBundle and read by the switch in getData to pick the parser.
     */
    private ImagesSource mImagesSource;

    public static enum ImagesSource {
        PICASA, FLICKR, TWITPIC, INSTAGRAM, FACEBOOK
    }

    
    @Override
    public View createModuleView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pullable_grid_layout, container, false);
        mPullableView = (PullToRefreshBase) v.findViewById(R.id.pullableView);
        // BOTH enables pulling at the start to refresh and at the end to load the next page.
        mPullableView.setMode(PullToRefreshBase.Mode.BOTH);
        return v;
    }

    @Override
    public void moduleViewCreated(View v, Bundle savedInstanceState) {
        initData(getArguments());
        
    }
    
    private void initData(Bundle data) {
        hideShareButton();
        // Must run before loadData, because it also sets mImagesSource, which getData's switch
        // depends on.
        mSource = obtainSourceFromBundle(data);
        // Stored rows are requested first so earlier pictures can show, then the online pass
        // fetches the feed and queries again.
        loadData(false);
        loadData(true);
    }

    @Override
    protected void loadData(boolean onlineMode) {
        // A refresh starts again from the first page, not from the last one "more" fetched.
        index = 1;
        mNextPage = null;
        super.loadData(onlineMode);
    }

    @Override
    protected Cursor getData(String sourceUrl, boolean onlineMode) {
        Context context = getOActivity();
        if (onlineMode) {
            //getRemoteData
            try {
                switch (mImagesSource) {
                case PICASA:
                    PicasaHandler handler = new PicasaHandler(context, sourceUrl);
                    Net.parseXmlFromUrl(sourceUrl, handler);
                    break;
                case FLICKR:
                    getFlickrData(sourceUrl);
                    break;
                case TWITPIC:
                    getTwitpicData(sourceUrl);
                    break;
                case INSTAGRAM:
                    getInstagramData(sourceUrl);
                    break;
                case FACEBOOK:
                    getFacebookData(sourceUrl);
                    break;
                }
                
            } catch (Exception e) {
                Debug.msg("Exception during parse! " + e);
            }
        }
        // Passes index*20 as the offset argument (index 3 gives 60) for the rows stored under this
        // album URL.
        return performQuery(context, sourceUrl, null, index*20);
    }

    /**
     * mNextPage persists between calls until a refresh. Once a paging link is stored, it is
     * fetched instead of sourceUrl, and no access token is requested.
     */
    private void getFacebookData(String sourceUrl) throws IOException, JSONException {
        // All items go into one transaction committed at the end; an exception before the loop,
        // such as a failed fetch or bad top-level JSON, leaves the method and is caught in
        // getData.
        SQLiteTransaction t = DBManager.getInstance(getOActivity()).newSQLiteTransaction();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String source;
        if (mNextPage != null) {
            source = Net.get(mNextPage);
        } else {
            // Without a paging link, a client-credentials token is requested, and its response
            // body is appended verbatim after "?" as the query string of sourceUrl.
            String access_token = Net.get(String.format("https://graph.facebook.com/oauth/access_token?type=client_cred&client_id=%s&client_secret=%s",
                getString(R.string.fb_app_id), ModuleFacebookFragment.APP_SECRET));
            source = Net.get(sourceUrl + "?" + access_token);
        }
        JSONObject rawData = new JSONObject(source);
        JSONArray data = rawData.getJSONArray("data");
        JSONObject paging = rawData.optJSONObject("paging");
        // When the response has no paging object, mNextPage keeps its previous value.
        if (paging != null) {
            mNextPage = paging.optString("next");
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject track = data.getJSONObject(i);
            try {
                ContentValues content = new ContentValues();
                JSONObject fromObj = track.optJSONObject("from");
                if (fromObj != null) {
                    content.put(PictureTables.PictureData.AUTHOR.fieldName,
                            fromObj.optString("name"));                    
                }
                try {
                    // A missing or unparseable date only drops the DATE column; the item is still
                    // stored. For example, "2012-05-01T10:00:00+0000" is stored as its epoch
                    // milliseconds.
                    String dateStr = track.getString(FacebookTables.FacebookData.DATE.fieldName);
                    String date = String.valueOf(sdf.parse(dateStr).getTime());
                    content.put(PictureTables.PictureData.DATE.fieldName, date);
                } catch (Exception e) {
                    Log.w("PicturesModule Facebook feed", "unparseable date", e);
                }
                String picture = track.optString("source");
                // The "source" field is preferred, and "picture" is the fallback when it is empty.
                if (TextUtils.isEmpty(picture)) {
                    picture = track.optString("picture");
                }
                if (picture != null)
                    picture = picture.replace("_s", "_n");
                content.put(PictureTables.PictureData.ID.fieldName, track.getString("id"));
                content.put(PictureTables.PictureData.PICTURE.fieldName, picture);
                content.put(PictureTables.PictureData.THUMBNAIL.fieldName, picture);
                content.put(PictureTables.PictureData.TITLE.fieldName, track.optString("name"));
                content.put(PictureTables.PictureData.ALBUM_URL.fieldName, sourceUrl);
                t.appendInsert("PICTURE_DATA",
                        null, content, true);
            } catch (Exception e) {
                Debug.msg("Exception while getting item data, skipping it! " + e);
            }
        }
        t.commit(1);
    }

    private void getInstagramData(String sourceUrl) throws JSONException, IOException {
        SQLiteTransaction t = DBManager.getInstance(getActivity())
                                       .newSQLiteTransaction();
            //actual update from json
            JSONObject endResult;
            String source;
            if (mNextPage != null) {
                source = Net.get(mNextPage);
            } else {
                source = Net.get(sourceUrl);
            }
                endResult = new JSONObject(source);
                // A response without a "pagination" object throws here, and nothing from this page
                // is stored.
                mNextPage = endResult.getJSONObject("pagination")
                                     .optString("next_url");
                JSONArray data = endResult.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject track = data.getJSONObject(i);
                        // Any missing field, including a missing caption object, throws into the
                        // catch below and that item is skipped.
                        JSONObject images = track.getJSONObject("images");
                        ContentValues content = new ContentValues();
                        content.put(PictureTables.PictureData.ID.fieldName,
                                track.getString("id"));
                        content.put(PictureTables.PictureData.PICTURE.fieldName,
                                images.getJSONObject("standard_resolution")
                                      .getString("url"));
                        content.put(PictureTables.PictureData.THUMBNAIL.fieldName,
                                images.getJSONObject("thumbnail")
                                      .getString("url"));
                        content.put(PictureTables.PictureData.AUTHOR.fieldName,
                                track.getJSONObject("user")
                                     .getString("username"));
                        
                        // created_time is in seconds, so "1340000000" is stored as
                        // "1340000000000".
                        content.put(PictureTables.PictureData.DATE.fieldName,
                                // conversion to ms from s
                                String.valueOf(1000 * Long.parseLong(track.getString("created_time"))));
                        content.put(PictureTables.PictureData.TITLE.fieldName,
                                track.getJSONObject("caption").getString("text"));
                        content.put(PictureTables.PictureData.ALBUM_URL.fieldName, sourceUrl);
                        t.appendInsert("PICTURE_DATA", null, content, true);
                    } catch (Exception e) {
                        Log.d("InstagramData", "Error while extracting instagram data item. Skipping it");
                    }
                }
        t.commit();
    }

    private void getTwitpicData(String sourceUrl) throws JSONException,
            IOException {
        SQLiteTransaction t = DBManager.getInstance(getOActivity()).newSQLiteTransaction();
        // Twitpic pages by number rather than by link, so index 2 appends "&page=2".
        String source = sourceUrl+ String.format(TWITPIC_PAGE_TOKEN, index);
        
            //actual update from json
            JSONObject endResult = new JSONObject(Net.get(source));
            JSONArray data = endResult.getJSONArray("images");
            // The author comes from the top-level object and is the same for every image;
            // "username" is preferred and "name" is the fallback.
            String author = endResult.optString("username");
            if (TextUtils.isEmpty(author)) {
                author = endResult.optString("name");
            }
            
            // There is no per-item catch, so one image missing a field throws out of the method
            // before commit and the whole page is lost.
            for (int i = 0; i < data.length(); i++) {
                JSONObject track = data.getJSONObject(i);
                String picId = track.getString("id");
                String type = track.getString("type");
                String caption = track.getString("message");
                String date = track.getString("timestamp");
                try {
                    // On a parse failure the raw timestamp string is stored in place of
                    // milliseconds.
                    date = String.valueOf(DATE_FORMAT.parse(date).getTime());
                } catch (ParseException e) {
                    Debug.msg("Unparseable date");
                }
                String picture = String.format(TWITPIC_PICTURE_PATTERN,
                        picId, type);
                String thumbnail = String.format(TWITPIC_THUMBNAIL_PATTERN,
                        picId, type);
                ContentValues content = new ContentValues();
                content.put(PictureTables.PictureData.ID.fieldName, picId);
                content.put(PictureTables.PictureData.PICTURE.fieldName, picture);
                content.put(PictureTables.PictureData.THUMBNAIL.fieldName, thumbnail);
                content.put(PictureTables.PictureData.AUTHOR.fieldName, author);
                content.put(PictureTables.PictureData.DATE.fieldName, date);
                content.put(PictureTables.PictureData.TITLE.fieldName, caption);
                content.put(PictureTables.PictureData.ALBUM_URL.fieldName, sourceUrl);
                t.appendInsert("PICTURE_DATA", null,
                        content, true);
            }
        t.commit();
    }

    @SuppressLint("SimpleDateFormat")
    private void getFlickrData(String sourceUrl) throws JSONException,
            IOException {
        SQLiteTransaction t = DBManager.getInstance(getOActivity()).newSQLiteTransaction();
        // No page parameter is added, so every Flickr call, including "load more", fetches the
        // same sourceUrl.
        JSONObject rawData = new JSONObject(Net.get(sourceUrl));
        // Set responses nest the list under "photoset", and other listings nest it under "photos".
        JSONArray data = rawData.getJSONObject(rawData.has("photoset") ? "photoset" : "photos").getJSONArray("photo");
        String author = rawData.optString("ownername");
        for (int i = 0; i < data.length(); i++) {
            JSONObject track = data.getJSONObject(i);
            String picId = track.getString("id");
            String caption = track.getString("title");
            // Stays null when "datetaken" is missing or unparseable, so DATE is stored as null.
            String date = null;
            try {
                date = String.valueOf(DATE_FORMAT.parse(track.getString("datetaken")).getTime());
            } catch (Exception e) {
                Debug.msg("Unparseable date");
            }
            String farm = null;
            if (track.has("farm")){
                farm = track.getString("farm");
            }
            String server = track.getString("server");
            String secret = track.optString("secret");
            String picture;
            String thumbnail;
            picture = String.format(FLICKR_PICTURE_PATTERN, farm,
                    server, picId, secret);
            // A missing or empty farm means a media item: both URLs then come from its "media.m"
            // link, replacing the picture URL formatted above.
            if (!TextUtils.isEmpty(farm)) {
                thumbnail = String.format(FLICKR_THUMBNAIL_PATTERN, farm,
                        server, picId, secret);
            } else {
                // flickr media
                thumbnail = track.getJSONObject("media").getString("m");
                picture = thumbnail;
            }
            ContentValues content = new ContentValues();
            content.put(PictureTables.PictureData.ID.fieldName, picId);
            content.put(PictureTables.PictureData.PICTURE.fieldName, picture);
            content.put(PictureTables.PictureData.THUMBNAIL.fieldName, thumbnail);
            content.put(PictureTables.PictureData.AUTHOR.fieldName, author);
            content.put(PictureTables.PictureData.DATE.fieldName, date);
            content.put(PictureTables.PictureData.TITLE.fieldName, caption);
            content.put(PictureTables.PictureData.ALBUM_URL.fieldName, sourceUrl);
            t.appendInsert("PICTURE_DATA", null, content, true);
        }
        t.commit();
    }

    @Override
    protected Cursor getNextData(String key, boolean onlineMode) {
        // Identical to getData; pages differ only through index and mNextPage, which the base
        // class and the parsers advance.
        return getData(key, onlineMode);
    }

    @Override
    protected void onFinishLoadData(Cursor cursor) {
        refreshData(cursor);        
    }


    @Override
    protected void onFinishLoadNextData(Cursor cursor) {
        refreshData(cursor);
    }

    /**
     * An empty cursor is closed and the adapter keeps its previous cursor; a non-empty one is
     * dropped when isAlive() is false. On each cursor swap the current theme is reapplied.
     */
    private void refreshData(Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (isAlive()) {
                    if (mAdapter == null) {
                        mAdapter = new ImageTypeAdapter(getOActivity(),
                                OATab.PHOTOS, ((OAThemes.ImageTheme) mTheme),
                                mTabletTheme, cursor);
                        setAdapter(mAdapter);
                    } else {
                        mAdapter.setTheme((OAThemes.ImageTheme) mTheme, mTabletTheme);
                        mAdapter.changeCursor(cursor);
                    }
                    
                }
            } else {
                //empty cursor
                if (!cursor.isClosed()) cursor.close();
            }
        }        
    }

    private Bundle createDetailParams(int itemPositon) {
        Bundle params = new Bundle();
        // The detail screen gets the album URL and the clicked position, so it can read the same
        // stored rows.
        params.putString("data", mSource);
        params.putInt("selectedItemPosition", itemPositon);
        params.putSerializable("from_maintab", OATab.PHOTOS);
        return params;
    }

    @Override
    protected void onListElementClick(ViewGroup parent, View view,
            int position, long id) {
        showDetail(getTab(), createDetailParams(position), true);
    }
    
    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            // Detaches the cursor from the adapter before the reference is dropped.
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public String obtainSourceFromBundle(Bundle data) {
        try {
            // A value such as "flickr" maps to FLICKR, and Locale.ROOT keeps upper-casing
            // independent of the device language. A missing or unknown value is logged, returns
            // null and leaves mImagesSource unchanged.
            mImagesSource = ImagesSource.valueOf(data.getString(PictureTables.Picture.SOURCE.fieldName).toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            Log.e("PicturesModule", "Invalid source");
            return null;
        }
        return data.getString(PictureTables.Picture.URL.fieldName);
    }
    
    @Override
    public Cursor performQuery(Context context, String url, String params,
            Integer offset, String... extra) {
        return DBManager.getInstance(context).getPictureDataFromUrl(url, offset);
    }
    
}
