/*
 * Fetches a Facebook page profile over the Graph API when online, stores it as one row in the
 * FACEBOOK_PROFILE table, and then returns that stored row as a cursor whether or not the network
 * step worked. An app token is requested first and appended to the profile query, the JSON reply
 * is flattened into ContentValues, and the row is written in a transaction. If any step fails, the
 * load is retried once with a query that leaves out the category list.
 */
package com.oa.client.loader.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.stream.Net;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.FacebookTables;
import com.oa.client.ui.module.ModuleFacebookFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFacebookLoader extends CursorLoader {
    /**
     * The first query asks for category_list; PROFILE_URL_2 is the same query without it and is
     * used only as the fallback.
     */
    private static final String PROFILE_URL = "https://graph.facebook.com/%s?fields=name,category_list,likes,picture&%s";
    private static final String PROFILE_URL_2 = "https://graph.facebook.com/%s?fields=name,likes,picture&%s";
    /**
     * currentUrl starts at PROFILE_URL and, once switched to PROFILE_URL_2 after a failure, stays
     * switched for every later load on this instance.
     */
    private String fbId, currentUrl = PROFILE_URL;
    private boolean onlineMode;

    public ProfileFacebookLoader(Context context, String id, boolean isConnected) {
        super(context);
        fbId = id;
        onlineMode = isConnected;
    }

    @Override
    public Cursor loadInBackground() {
        // When offline, no request is made and only the cached row is read.
        if (onlineMode) {
            /**
             * By default, it uses client credentials to request Facebook
             */
            try {
                // Get token by client id and client secret
                String token = Net.get(String.format("https://graph.facebook.com/oauth/access_token?type=client_cred&client_id=%s&client_secret=%s", OctopusApplication.getResourceString(R.string.fb_app_id), ModuleFacebookFragment.APP_SECRET));

                // Got profile
                JSONObject jsonObject = new JSONObject(Net.get(String.format(currentUrl, fbId, token)));
                // Nothing is written until commit, so a failure in any later step leaves the table
                // untouched.
                SQLiteTransaction transaction = DBManager.getInstance(getContext()).newSQLiteTransaction();

                // Got picture url
                String pictureUrl = null;
                try {
                    // The picture URL sits at picture.data.url; if any level is missing,
                    // pictureUrl stays null and the load continues.
                    pictureUrl = jsonObject.getJSONObject( FacebookTables.FacebookProfile.PICTURE.fieldName ).getJSONObject("data") .getString("url");
                } catch (Exception e) {
                }

                // Got category list
                String categoryList = "";
                // Category names are joined with ", ", so [{"name":"Musician"},{"name":"Band"}]
                // gives "Musician, Band"; a missing array or a bad entry sets the whole value to
                // null, discarding any names already joined.
                try {
                    JSONArray categories = jsonObject.getJSONArray("category_list");

                    int len = categories.length();
                    for (int i = 0; i < len; i++) {
                        if (categoryList.length() > 0) {
                            categoryList += ", ";
                        }

                        categoryList += categories.getJSONObject(i).getString(FacebookTables.FacebookProfile.NAME.fieldName);
                    }
                } catch (Exception e) {
                    // No category list
                    categoryList = null;
                }

                ContentValues values = new ContentValues();

                values.put(FacebookTables.FacebookProfile.ID.fieldName, fbId);
                // name is required, since getString throws and sends control to the retry path,
                // while optString stores "" when likes is absent.
                values.put(FacebookTables.FacebookProfile.NAME.fieldName, jsonObject.getString(FacebookTables.FacebookProfile.NAME.fieldName));
                values.put(FacebookTables.FacebookProfile.LIKES.fieldName, jsonObject.optString(FacebookTables.FacebookProfile.LIKES.fieldName));
                values.put(FacebookTables.FacebookProfile.PICTURE.fieldName, pictureUrl);
                values.put(FacebookTables.FacebookProfile.CATEGORY.fieldName, categoryList);

                transaction.appendInsert("FACEBOOK_PROFILE", null, values, true);
                transaction.commit();
            } catch (Exception e) {
                error(e);

                // Make a different query
                if (currentUrl.equals(PROFILE_URL)) {
                    currentUrl = PROFILE_URL_2;
                    return loadInBackground();
                }
            }
        }

        // Reads by ID from the database, so it returns previously stored data when the request
        // failed or was skipped.
        return DBManager.getInstance(getContext()).getProfile("FACEBOOK_PROFILE", FacebookTables.FacebookProfile.ID.fieldName, fbId);
    }

    public void error(Exception e) {
        Log.d(getClass().getCanonicalName(), "Error while retrieving profile data: " + e.getLocalizedMessage());
    }
}
