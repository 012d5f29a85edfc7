/*
 * Loads a Google+ profile into the GPLUS_PROFILE table when online and then returns the stored row
 * for the requested ID as a cursor. The reply's name, image, cover and url fields are copied into
 * one row, and the image size parameter is rewritten. Any failure is logged and the stored row is
 * returned unchanged.
 */
package com.oa.client.loader.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.stream.Net;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.GplusTables;

import org.json.JSONObject;

public class ProfileGplusLoader extends CursorLoader {
    private static final String PROFILE_URL = "https://www.googleapis.com/plus/v1/people/%s?fields=displayName,image,cover,url&key=%s";
    private String gpID;
    private boolean onlineMode;

    public ProfileGplusLoader(Context context, String id, boolean isConnected) {
        super(context);
        gpID = id;
        onlineMode = isConnected;
    }

    @Override
    public Cursor loadInBackground() {
        if (onlineMode) {
            try {
                /**
                 * Get Data
                 */
                JSONObject jsonObject = new JSONObject(Net.get(String.format(PROFILE_URL, gpID, getContext().getString(R.string.google_api_key))));
                // image and cover are optional; optJSONObject yields null when they are absent,
                // and the column is then stored as null.
                JSONObject image = jsonObject.optJSONObject(GplusTables.GplusProfile.IMAGE.fieldName);
                JSONObject cover = jsonObject.optJSONObject("cover");

                if (cover != null) {
                    // When cover is present, the nested object named by the COVER column must
                    // exist; if it is missing, getJSONObject throws and nothing is stored.
                    cover = cover.getJSONObject(GplusTables.GplusProfile.COVER.fieldName);
                }

                /**
                 * Insert data
                 */
                ContentValues values = new ContentValues(5);
                values.put(GplusTables.GplusProfile.ID.fieldName, gpID);
                values.put(GplusTables.GplusProfile.NAME.fieldName, jsonObject.getString(GplusTables.GplusProfile.NAME.fieldName));
                // Every sz=<digits> in the image URL becomes sz=200, so "photo.jpg?sz=50" becomes
                // "photo.jpg?sz=200".
                values.put(GplusTables.GplusProfile.IMAGE.fieldName, image != null ? image.getString("url").replaceAll("sz=\\d+", "sz=200") : null);
                values.put(GplusTables.GplusProfile.COVER.fieldName, cover != null ? cover.getString("url") : null);
                // url is required; if it is absent, getString throws and the row is not written.
                values.put(GplusTables.GplusProfile.URL.fieldName, jsonObject.getString(GplusTables.GplusProfile.URL.fieldName));

                // The transaction is opened only after all values have been built, so a parse
                // failure never starts one.
                SQLiteTransaction transaction = DBManager.getInstance(getContext()).newSQLiteTransaction();
                transaction.appendInsert("GPLUS_PROFILE", null, values, true);
                transaction.commit();
            } catch (Exception e) {
                error(e);
            }
        }

        return DBManager.getInstance(getContext()).getProfile("GPLUS_PROFILE", GplusTables.GplusProfile.ID.fieldName, gpID);
    }

    @Override
    protected void onReset() {
        // Clears the ID and forces offline mode, so a load after reset makes no request.
        super.onReset();
        gpID = null;
        onlineMode = false;
    }

    public void error(Exception e) {
        Log.d(getClass().getCanonicalName(), "Error while retrieving profile data: " + e.getLocalizedMessage());
    }
}
