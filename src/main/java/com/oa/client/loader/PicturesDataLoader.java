/*
 * Loads a cursor of media rows for one key in the background, choosing the database query by the
 * tab the loader was built with.
 */
package com.oa.client.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.oa.client.model.DBManager;
import com.oa.client.model.OATab;

public class PicturesDataLoader extends CursorLoader {
    private DBManager db;
    private String key;
    private OATab from;

    public PicturesDataLoader(Context context, String nameOrPage, OATab cursorFrom) {
        super(context);
        db = DBManager.getInstance(context);
        key = nameOrPage;
        from = cursorFrom;
    }

    @Override public Cursor loadInBackground() {
        Cursor c = null;
        // PHOTOS and AUDIO pick the picture or audio query, passing null as the second argument;
        // any other tab gives a null cursor.
        switch (from) {
            case PHOTOS:
                c = db.getPictureDataFromUrl(key, null);
                break;
            case AUDIO:
                c = db.getAudioDataFromUrl(key, null);
                break;
            default:
                break;
        }
        return c;
    }
}
