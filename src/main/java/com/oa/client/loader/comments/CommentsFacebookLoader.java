/*
 * Fetches one page of comments for a Facebook entry from the Graph API, queues one
 * FACEBOOK_COMMENT insert per comment in the shared transaction and commits them, then returns a
 * cursor over all stored comments for that entry. The base loadInBackground calls fetchData and
 * then queryData, so a failed fetch still yields whatever the database already holds. With no
 * next-page URL it first requests a client-credentials access token and appends that response body
 * to the comments URL; otherwise it fetches the given next-page URL directly.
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
import com.oa.client.model.table.module.FacebookTables.FacebookComment;
import com.oa.client.ui.module.ModuleFacebookFragment;
import com.oa.client.util.Debug;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads facebook comments
 */
public class CommentsFacebookLoader extends OACursorPagedLoader {

	/**
	 * Both stay null when the constructor receives no params bundle.
	 */
	private String mEntryId;
	private String mNextPage;

	public CommentsFacebookLoader(
		Context context,
		Bundle params,
		OACursorPagedLoader.NextPageListener l
	) {
		super(CommentsFacebookLoader.class, context, l);
		if (params != null) {
			mEntryId = params.getString(OACursorPagedLoader.ID);
			mNextPage = params.getString(OACursorPagedLoader.NEXT_PAGE);
		}
	}

	@Override
	public void fetchData(SQLiteTransaction queryGroup) throws Exception {
		String urlFetch = null;
		// TextUtils.isEmpty treats null and "" alike, so either one starts from the first page.
		if (!TextUtils.isEmpty(mNextPage)) {
			urlFetch = Net.get(mNextPage);
		} else {
			//TODO: the app secret should be on server side probably
			String access_token = Net.get(
				String.format(
					"https://graph.facebook.com/oauth/access_token?type=client_cred" +
					"&client_id=%s" +
					"&client_secret=%s",
					getContext().getString(R.string.fb_app_id),
					ModuleFacebookFragment.APP_SECRET
				)
			);
			urlFetch = Net.get(
				String.format(
					"https://graph.facebook.com/%s/comments?&%s",
					mEntryId,
					access_token
				)
			);
		}

		// getJSONObject throws when "paging" is absent, which aborts fetchData before any insert;
		// optString gives "" when "next" is missing, so the listener gets "" on the last page.
		JSONObject comments = new JSONObject(urlFetch);
		//update next page
		updateNextPage(
			comments
				.getJSONObject("paging")
				.optString("next")
		);
		JSONArray list = comments.getJSONArray("data");
		for (int i = 0; i < list.length(); i++) {
			// Each comment has its own try, so a missing id, message or likes field drops only
			// that comment.
			try {
				final JSONObject comment = list.getJSONObject(i);
				ContentValues val = new ContentValues();
				JSONObject fromComment = comment.optJSONObject("from");
				//id
				val.put(
					FacebookComment.ID.fieldName,
					comment.getString(FacebookComment.ID.fieldName)
				);
				//from
				if (fromComment != null) {
					// This is the author's id, taken from the "from" object; it is also used to
					// build the author picture URL.
					String commentId =
						fromComment.getString(FacebookComment.ID.fieldName);
					val.put(
						FacebookComment.AUTHOR_ID.fieldName,
						commentId
					);
					val.put(
						FacebookComment.AUTHOR_NAME.fieldName,
						fromComment.getString("name")
					);
					val.put(
						FacebookComment.AUTHOR_IMAGE.fieldName,
						String.format(
							"https://graph.facebook.com/%s/picture",
							commentId
						)
					);
				}

				//message
				val.put(
					FacebookComment.MESSAGE.fieldName,
					comment.getString(FacebookComment.MESSAGE.fieldName)
				);
				// A date that fails to parse leaves the DATE column unset, but the comment is
				// still inserted.
				try {
					String tstamp =
						String.valueOf(
							ModuleFacebookFragment.DATE_FORMAT.parse(
								comment.getString(
									FacebookComment.DATE.fieldName
								)
							).getTime()
						);
					val.put(
						FacebookComment.DATE.fieldName,
						tstamp
					);
				} catch (Exception e) {
					Log.w("FacebookFragment","unparseable date",e);
				}

				val.put(
					FacebookComment.LIKES.fieldName,
					comment.getString(FacebookComment.LIKES.fieldName)
				);
				val.put(FacebookComment.ENTRY_ID.fieldName, mEntryId);
				// Inserts are only queued here; nothing is written until the commit after the
				// loop.
				queryGroup.appendInsert("FACEBOOK_COMMENT", null,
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
		// Reads from the database, not from the response, so rows saved from earlier pages are
		// included.
		return DBManager
			.getInstance(getContext())
			.getFacebookComments(mEntryId);
	}
}
