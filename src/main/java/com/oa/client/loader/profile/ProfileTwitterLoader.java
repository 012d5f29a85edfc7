/*
 * Fetches a Twitter user by screen name and stores the result in the TWITTER_PROFILE table, then
 * returns the stored row for that name as a cursor. A request is sent only when the loader is
 * online and has a params map. JSON fields are mapped onto columns by a shared helper, and
 * failures are logged and fall back to the stored row.
 */
package com.oa.client.loader.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.stream.Net;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.Tables;
import com.oa.client.model.table.module.TwitterTables;

import java.util.SortedMap;

import org.json.JSONObject;

public class ProfileTwitterLoader extends CursorLoader {
    private static final String PROFILE_URL = "https://api.twitter.com/1.1/users/show.json?screen_name=%s";
    private String twName;
    private SortedMap<String, String> params;
    private boolean onlineMode;

    public ProfileTwitterLoader(Context context, String name, SortedMap<String, String> params, boolean isConnected) {
        super(context);
        twName = name;
        this.params = params;
        onlineMode = isConnected;
    }

    @Override
    public Cursor loadInBackground() {
        // Without params, no request is made even when online, and only the stored row is
        // returned.
        if (onlineMode && params != null) {
            try {
                Class<TwitterTables.TwitterProfile> profileClass;
                profileClass = TwitterTables.TwitterProfile.class;
                JSONObject jsonObject;
                // The params map is passed to Net.get together with the formatted URL.
                jsonObject = new JSONObject(Net.get(String.format(PROFILE_URL, twName), params));

                ContentValues values;
                // Tables.getValuesFromJson copies the JSON fields that match TwitterProfile
                // columns into the values.
                values = Tables.getValuesFromJson(profileClass, jsonObject, null, false, true);
                // The nickname is overwritten with the requested screen name, so the lookup at the
                // end finds this row by the same key.
                values.put(TwitterTables.TwitterProfile.NICKNAME.fieldName, twName);
                SQLiteTransaction transaction = DBManager.getInstance(getContext()).newSQLiteTransaction();
                transaction.appendInsert("TWITTER_PROFILE", null, values, true);
                transaction.commit();
            } catch (Exception e) {
                error(e);
            }
        }

        // The lookup is by NICKNAME rather than by an ID column.
        return DBManager.getInstance(getContext()).getProfile("TWITTER_PROFILE", TwitterTables.TwitterProfile.NICKNAME.fieldName, twName);
    }

    @Override
    protected void onReset() {
        // Clears the name, params and online flag, so a later load skips the request.
        super.onReset();
        twName = null;
        onlineMode = false;
        params = null;
    }

    public void error(Exception e) {
        Log.d(getClass().getCanonicalName(), "Error while retrieving profile data: " + e.getLocalizedMessage());
    }
}
