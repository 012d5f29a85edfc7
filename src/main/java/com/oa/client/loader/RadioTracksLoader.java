/*
 * Builds the track list for one radio page and returns it as a cursor from the Loadable's query.
 * In online mode it first opens a transaction, queues deletion of the page's RADIO_TRACK rows,
 * downloads each station URL stored for the page, parses the text into queued track inserts, then
 * commits. Parsing tries numbered PLS entries, then EXTINF or bare URLs, and finally falls back to
 * the station URL itself.
 */
package com.oa.client.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.stream.Net;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.RadioTables;
import com.oa.client.ui.module.base.Loadable;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RadioTracksLoader extends CursorLoader {
    /**
     * Group 1 is the entry number, which never has a leading zero and is never 0; group 2 is the
     * rest of the line.
     */
    private static final Pattern PLS_TITLE_PATTERN =
            Pattern.compile("Title([1-9][0-9]*)=(.*)");
    private static final Pattern PLS_FILE_PATTERN =
            Pattern.compile("File([1-9][0-9]*)=(.*)");
    private static final Pattern FULL_URL_PATTERN =
            Pattern.compile("(https?://([-\\w\\.]+)+(:\\d+)?(/([-\\w/_\\.]*(\\?\\S+)?)?)?)");
    /**
     * Matches an #EXTINF line with duration -1 or a positive number, a comma and a title, followed
     * on the next line by a URL; group 2 is the title and group 3 the URL.
     */
    private static final Pattern NO_PLS_PATTERN =
            Pattern.compile("#EXTINF:(-1|[1-9][0-9]*),(.*)\n(https?://([-\\w\\.]+)+(:\\d+)?(/([-\\w/_\\.]*(\\?\\S+)?)?)?)");

    private final boolean mOnlineMode;
    private final String mPageId;
    private final Loadable mLoadable;
    /**
     * Set only during an online load; addTrack queues into it, so addTrack must run after it is
     * created.
     */
    private SQLiteTransaction mQueryGroup;

    public RadioTracksLoader(Context context, String pageId, Loadable loadable, boolean fetchData) {
        super(context);
        mLoadable = loadable;
        mPageId = pageId;
        mOnlineMode = fetchData;
    }

    @Override
    public Cursor loadInBackground() {
        if (mOnlineMode) {
            mQueryGroup = DBManager.getInstance(getContext()).newSQLiteTransaction();
            // Queued before any insert, so the commit replaces the page's tracks as a whole.
            mQueryGroup.appendDelete("RADIO_TRACK", RadioTables.RadioTrack.PAGE + "=?", mPageId);
            fetchRadioTracks();
            mQueryGroup.commit();
        }
        Cursor cursor = null;
        try {
            // Runs in both modes; a failing query is logged and gives a null cursor.
            cursor = mLoadable.performQuery(getContext(), mPageId, null, null);
        } catch (Exception e) {
            error(e);
        }
        return cursor;
    }

    /**
     * When a fetch fails and the URL names neither .pls nor .m3u, it retries with /listen.pls
     * appended; if that fails too, the retried URL is stored as an untitled track. Any other
     * exception skips only that row.
     */
    private void fetchRadioTracks() {
        Cursor c = DBManager.getInstance(getContext()).getRadioData("RADIO", mPageId);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            try {
                String trackUrl = Table.getStringWithNull(c, RadioTables.Radio.URL);
                String result = "";
                try {
                    result = Net.get(trackUrl);
                } catch (IOException ioex) {
                    if (!trackUrl.contains(".pls") && !trackUrl.contains(".m3u")) {
                        trackUrl = trackUrl + "/listen.pls";
                        try {
                            result = Net.get(trackUrl);
                        } catch (IOException retryEx) {
                            // last shot. Go boldly unto  ignorance
                            addTrack(null, trackUrl);
                            continue;
                        }
                    }
                }
                // Uses the possibly rewritten URL, so a /listen.pls retry is parsed as PLS. A
                // failed fetch of a .pls or .m3u URL leaves an empty result, which matches
                // nothing, so the station URL is stored.
                if (!(trackUrl.contains(".pls") ? parsePlsFile(result) : parseFile(result))) {
                    lastParseFile(trackUrl, result);
                }
            } catch (Exception e) {
                error("Error while fetching radio track. Skipping...", e);
            }
        }
        c.close();
    }

    /**
     * Maps FileN and TitleN by N, then adds tracks for N from 1 up to the number of File entries.
     * For example, File1, File2 and Title2 give two tracks, the first untitled.
     */
    private boolean parsePlsFile(String result) {
        SparseArray<String> urlList = new SparseArray<String>();
        SparseArray<String> nameList = new SparseArray<String>();
        Matcher m = PLS_FILE_PATTERN.matcher(result);
        while (m.find()) {
            urlList.put(Objects.parse(m.group(1), Integer.class), m.group(2));
        }
        m = PLS_TITLE_PATTERN.matcher(result);
        while (m.find()) {
            nameList.put(Objects.parse(m.group(1), Integer.class), m.group(2));
        }
        for (int i = 1; i <= urlList.size(); ++i) {
            addTrack(nameList.get(i), urlList.get(i));
        }
        return urlList.size() > 0;
    }

    /**
     * URLs are the map keys, so each is added once, in first-seen order. Titled EXTINF entries go
     * in first. The URL pass then adds the remaining URLs untitled without overwriting existing
     * titles.
     */
    private boolean parseFile(String result) {
        LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
        Matcher m = NO_PLS_PATTERN.matcher(result);
        while (m.find()) {
            String name = m.group(2);
            String url = m.group(3);
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
                list.put(url, name);
            }
        }
        m = FULL_URL_PATTERN.matcher(result);
        while (m.find()) {
            String s = m.group();
            if (!list.containsKey(s)) {
                list.put(s, null);
            }
        }

        for (String in : list.keySet()) {
            addTrack(list.get(in), in);
        }
        return !list.isEmpty();
    }

    /**
     * Stores every URL found as an untitled track, or the station URL when none is found.
     */
    private void lastParseFile(String trackUrl, String result) {
        Matcher m = FULL_URL_PATTERN.matcher(result);
        boolean matched = false;
        while (m.find()) {
            matched = true;
            addTrack(null, m.group());
        }
        if (!matched) {
            addTrack(null, trackUrl);
        }
    }

    /**
     * Only queues the insert; title and link may be null.
     */
    private void addTrack(String title, String link) {
        ContentValues cv = new ContentValues(3);
        cv.put(RadioTables.RadioTrack.TITLE.fieldName, title);
        cv.put(RadioTables.RadioTrack.URL.fieldName, link);
        cv.put(RadioTables.RadioTrack.PAGE.fieldName, mPageId);
        mQueryGroup.appendInsert("RADIO_TRACK", null, cv, true);
    }

    private void error(Exception e) {
        error("Error while retrieving radio data", e);
    }

    private void error(String message, Exception e) {
        Log.d("RadioTracksLoader", message, e);
    }
}
