/*
 * Fetches up to 20 comments, newest first, for a Google+ activity using the API key from
 * resources, and stores each one as a GPLUS_COMMENT row. When a page token was passed it is
 * appended to the request URL. The response's nextPageToken is forwarded to the listener so the
 * caller can ask for the next page. Rows are committed through the shared transaction, and
 * queryData then reads every stored comment for the entry.
 */
package com.oa.client.loader.comments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.stream.Net;
import com.oa.client.R;
import com.oa.client.loader.base.OACursorPagedLoader;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.GplusTables.GplusComment;
import com.oa.client.util.Debug;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads Google plus comments
 */
public class CommentsGplusLoader extends OACursorPagedLoader {

	private String mEntryId;
	private String mNextPageToken;

	private String mAuthToken;

	/**
	 * The trailing 'Z' is matched as a literal, so the instance initializer sets UTC; without it,
	 * timestamps would be read in the device time zone.
	 */
	private final SimpleDateFormat DATE_FORMAT =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
	{
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private static final String COMMENTS_URL =
		"https://www.googleapis.com/plus/v1/activities/%s/comments?maxResults=20&sortOrder=descending&key=%s";

	/**
	 * Wraps the already formatted COMMENTS_URL, adding the token as one more query parameter.
	 */
	private static final String PAGE_TOKEN = "%s&pageToken=%s";

	public CommentsGplusLoader(
		Context context,
		Bundle params,
		OACursorPagedLoader.NextPageListener l
	) {
		super(CommentsGplusLoader.class, context, l);
		mAuthToken = context.getString(R.string.google_api_key);

		if (params != null) {
			mEntryId = params.getString(OACursorPagedLoader.ID);
			mNextPageToken = params.getString(OACursorPagedLoader.NEXT_PAGE);
		}
	}

	@Override
	public void fetchData(SQLiteTransaction queryGroup)
		throws JSONException, IOException {
		String urlFetch =
				String.format(
					COMMENTS_URL,
					mEntryId,
					mAuthToken
				);

		if (!TextUtils.isEmpty(mNextPageToken)) {
			urlFetch =
				String.format(PAGE_TOKEN, urlFetch, mNextPageToken);
		}

		JSONObject comments = new JSONObject(Net.get(urlFetch));

		// optString gives "" when no token is present, which tells the listener this was the last
		// page.
		updateNextPage(
			comments.optString("nextPageToken")
		);

		// A missing "items" array throws out of fetchData, so nothing is committed; the base
		// loader logs the error and still queries the database.
		JSONArray items = comments.getJSONArray("items");

		for (int i = 0; i < items.length(); i++) {
			try {
				final JSONObject comment = items.getJSONObject(i);
				ContentValues val = new ContentValues();
				// getJSONObject makes "actor" required, so a comment without it is skipped; the
				// message and the image are optional.
				JSONObject actor = comment.getJSONObject("actor");

				//id
				val.put(
					GplusComment.ID.fieldName,
					comment.getString("id")
				);

				//message
				JSONObject object = comment.optJSONObject("object");
				if (object != null) {
					val.put(
						GplusComment.MESSAGE.fieldName,
						object.getString("content")
					);
				}

				//author
				val.put(
					GplusComment.AUTHOR_NAME.fieldName,
					actor.getString("displayName")
				);
				val.put(
					GplusComment.AUTHOR_ID.fieldName,
					actor.getString("id")
				);
				JSONObject image = actor.optJSONObject("image");
				if (image != null) {
					val.put(
						GplusComment.AUTHOR_IMAGE.fieldName,
						image.getString("url")
					);
				}

				//date
				try {
					// Stored as epoch milliseconds in a string, so rows can be ordered
					// numerically.
					String tstamp =
						String.valueOf(
							DATE_FORMAT.parse(
								comment.getString(
									GplusComment.DATE.fieldName
								)
							).getTime()
						);
					val.put(
						GplusComment.DATE.fieldName,
						tstamp
					);
				} catch (Exception e) {
					Log.w("CommentsGplusLoader","unparseable date",e);
				}

				val.put(GplusComment.ENTRY_ID.fieldName, mEntryId);
				queryGroup.appendInsert("GPLUS_COMMENT", null,
					val, true);
			} catch (Exception e) {
				//ignore comment
				Debug.msg(
					"Exception while getting comment data, skipping it! " + e
				);
			}
		}

		//commit inserts
		queryGroup.commit();
	}

	@Override
	public Cursor queryData() {
		return DBManager
			.getInstance(getContext())
			.getGplusComments(mEntryId);
	}
}
