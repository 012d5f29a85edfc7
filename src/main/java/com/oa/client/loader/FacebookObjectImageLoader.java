/*
 * Looks up a Facebook Graph object's image URL, saves it as the picture of the matching post row
 * in FACEBOOK_DATA, and returns it. Any failure in the fetch, the JSON or the update returns null.
 */
package com.oa.client.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenrofen.utils.Log;
import com.fenrofen.utils.stream.Net;
import com.fenrofen.utils.task.GenericLoader;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.FacebookTables;

import org.json.JSONObject;

public class FacebookObjectImageLoader extends GenericLoader<String> {

	private static final String OBJECT_FEED	= "http://graph.facebook.com/%s";

	private String mObjectId;
	private String mPostId;

	public FacebookObjectImageLoader(Context context, String postId, String objectId) {
		super(context);
		mObjectId = objectId;
		mPostId = postId;
	}

	@Override
	public String loadInBackground() {
		String imageUrl = null;
		try {
			// The object's "source" field holds the image URL.
			imageUrl = new JSONObject(
					Net.get(String.format(OBJECT_FEED, mObjectId)))
					.getString("source");

			ContentValues cv = new ContentValues(1);
			cv.put(FacebookTables.FacebookData.PICTURE.fieldName, imageUrl);

			String where = FacebookTables.FacebookData.ID + " = ?";
			String[] whereArgs = { mPostId };

			SQLiteDatabase db = DBManager.getInstance(mContext)
					.getWritableDatabase();
			db.update("FACEBOOK_DATA", cv, where, whereArgs);
		} catch (Exception e) {
			Log.d("FacebookObjectImageLoader", "Error while retrieving object data");
			imageUrl = null;
		}
		return imageUrl;
	}
}
