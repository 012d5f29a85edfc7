/*
 * Fetches events from a Google Calendar feed or a Facebook Graph source, stores them in the
 * EVENTS_DATA table, then returns a cursor over the stored rows. loadInBackground runs a fetcher
 * only in online mode, chosen by data source. Either way it then queries the local table through
 * the Loadable, so offline mode serves what earlier loads saved. Each fetcher collects inserts
 * into one SQLite transaction, skips events that fail to parse, and commits the rest. Date strings
 * become epoch milliseconds through the format arrays.
 */
package com.oa.client.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;

import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.stream.Net;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.EventsTables;
import com.oa.client.ui.module.ModuleFacebookFragment;
import com.oa.client.ui.module.base.Loadable;
import com.oa.client.ui.module.events.ModuleEventsFragment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsLoader extends CursorLoader {

	private static final String FACEBOOK_EVENT_LINK = "https://www.facebook.com/events/%s";
	private static final String FACEBOOK_EVENT_LIST = " https://graph.facebook.com/?ids=%s&%s";
	
	/**
	 * Kept between loads of this loader, so the token request runs again only while the stored
	 * response is empty.
	 */
	private String mFacebookAuthToken;
	private final ModuleEventsFragment.DataSource mDataSource;
	private final Loadable mLoadable;
	private final String source;
	private final boolean onlineMode;
	private final String mFilter;

	/**
	 * processGoogleDate uses index 0 for all-day dates and index 1 for zoned timestamps, so this
	 * order must hold. Index 1 reads Google's RFC 3339 offsets ("+01:00", "Z"), which "z" does not.
	 */
	SimpleDateFormat[] dateFormats = new SimpleDateFormat[] {
			new SimpleDateFormat("yyyy-M-dd"),
			new SimpleDateFormat("yyyy-M-dd'T'HH:mm:ssXXX"),
			new SimpleDateFormat("yyyy-M-dd'T'HH:mm:ss") };

	/**
	 * Graph's times ("2014-11-07T19:30:00+0000"), then local ones, then all-day dates: "yyyy-M-dd"
	 * goes last, since it also accepts the start of a timed value and would drop its time.
	 */
	SimpleDateFormat[] facebookDateFormats = new SimpleDateFormat[] {
			new SimpleDateFormat("yyyy-M-dd'T'HH:mm:ssZ"), dateFormats[2], dateFormats[0] };

	public EventsLoader(Loadable loadable, Context context, String source,
			ModuleEventsFragment.DataSource dataSource, String filterKey, boolean onlineMode) {
		super(context);
		this.source = source;
		mLoadable = loadable;
		this.onlineMode = onlineMode;
		mDataSource = dataSource;
		mFilter = filterKey;
	}

	@Override
	public Cursor loadInBackground() {
		// Fetch failures are only logged, so the cursor below is still built from rows saved
		// earlier.
		if (onlineMode) {
			try {
				switch (mDataSource) {
				case GOOGLE_CALENDAR:
					getGoogleEvents();
					break;

				case FACEBOOK:
					getFacebookEvents();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Cursor cursor = null;
		try {
			// Null is returned when the query throws.
			cursor = mLoadable.performQuery(getContext(), source, mFilter, null);
		} catch (Exception e) {
			error(e);
		}
		return cursor;
	}

	private void getFacebookEvents() throws IOException, JSONException {
		SQLiteTransaction transaction = DBManager.getInstance(getContext()).newSQLiteTransaction();

		// The whole response body is kept and later appended after "?" as the query string of each
		// Graph request.
		if (TextUtils.isEmpty(mFacebookAuthToken)) {
			mFacebookAuthToken = Net
					.get(String.format(
							"https://graph.facebook.com/oauth/access_token?type=client_cred&client_id=%s&client_secret=%s",
							getContext().getString(R.string.fb_app_id),
							ModuleFacebookFragment.APP_SECRET));
		}

		// Example: ids 11, 22 and 33 give "11,22,33"; the last id gets no trailing comma.
		StringBuilder ids = new StringBuilder();
		JSONArray eventList = new JSONObject(Net.get(source + "?"+ mFacebookAuthToken)).getJSONArray("data");

		for (int i = 0; i < eventList.length(); i++) {
			ids.append(eventList.getJSONObject(i).getString("id")).append(i < eventList.length() - 1 ? "," : "");
		}

		// One request fetches every listed event; the response is an object keyed by event id,
		// walked below.
		JSONObject events = new JSONObject(Net.get(String.format(
				FACEBOOK_EVENT_LIST, ids, mFacebookAuthToken)));

		Iterator<?> keys = events.keys();
		while (keys.hasNext()) {
			// An event that lacks a required field or fails to parse throws inside this block and
			// is only logged, so the remaining events are still inserted.
			try {
				JSONObject event = events.getJSONObject((String) keys.next());
				ContentValues values = new ContentValues();

				String id = event.getString("id");

				values.put(EventsTables.EventsData.ID.fieldName,	event.getString("id"));
				values.put(EventsTables.EventsData.SUMMARY.fieldName, event.getString("name"));
				values.put(EventsTables.EventsData.DESCRIPTION.fieldName, event.optString("description"));
				values.put(EventsTables.EventsData.LOCATION.fieldName, event.optString(EventsTables.EventsData.LOCATION.fieldName));
				values.put(EventsTables.EventsData.LINK.fieldName,
						String.format(FACEBOOK_EVENT_LINK, id));
				// start_time is required through getString; end_time is optional, and when absent
				// an empty string reaches the parser.
				values.put(EventsTables.EventsData.START.fieldName, Long.valueOf(DateManager.parseDate(facebookDateFormats, event.getString("start_time"))));
				values.put(EventsTables.EventsData.END.fieldName, Long.valueOf(DateManager.parseDate(facebookDateFormats, event.optString("end_time"))));
				values.put(EventsTables.EventsData.SOURCE_URL.fieldName, source);
				transaction.appendInsert("EVENTS_DATA", null, values, true);
			} catch (Exception e) {
				error(e);
			}
		}
		// Commits the inserts appended so far; events that failed never reached the transaction.
		transaction.commit();
	}

	private void getGoogleEvents() throws JSONException, IOException {
		JSONObject data = new JSONObject(Net.get(source));
		// Calendar-level summary and description fill in for events whose own fields are empty.
		String gSummary = data.optString(EventsTables.EventsData.SUMMARY.fieldName);
		String gDesc = data.optString(EventsTables.EventsData.DESCRIPTION.fieldName);
		SQLiteTransaction transaction = DBManager.getInstance(getContext())
				.newSQLiteTransaction();
		JSONArray events = data.getJSONArray("items");
		for (int i = 0; i < events.length(); i++) {
			try {
				JSONObject event = events.getJSONObject(i);
				ContentValues values = new ContentValues();

				String summary = event.optString(EventsTables.EventsData.SUMMARY.fieldName);
				String desc = event.optString(EventsTables.EventsData.DESCRIPTION.fieldName);

				values.put(EventsTables.EventsData.ID.fieldName,	event.getString(EventsTables.EventsData.ID.fieldName));
				// Example: an event with summary "" in a calendar whose summary is "Team" is
				// stored with "Team".
				values.put(EventsTables.EventsData.SUMMARY.fieldName, !TextUtils.isEmpty(summary) ? summary : gSummary);
				values.put(EventsTables.EventsData.DESCRIPTION.fieldName, !TextUtils.isEmpty(desc) ? desc : gDesc);
				values.put(EventsTables.EventsData.LOCATION.fieldName, event.optString(EventsTables.EventsData.LOCATION.fieldName));
				values.put(EventsTables.EventsData.LINK.fieldName, event.optString(EventsTables.EventsData.LINK.fieldName));
				// start is required, so an event without it is skipped by the catch below; end is
				// read optionally.
				values.put(EventsTables.EventsData.START.fieldName, processGoogleDate(event.getJSONObject(EventsTables.EventsData.START.fieldName)));
				values.put(EventsTables.EventsData.END.fieldName, processGoogleDate(event.optJSONObject(EventsTables.EventsData.END.fieldName)));
				values.put(EventsTables.EventsData.SOURCE_URL.fieldName, source);

				if (TextUtils.isEmpty(EventsTables.EventsData.SUMMARY.fieldName)) {
					values.put(EventsTables.EventsData.SUMMARY.fieldName, summary);
				}
				if (TextUtils.isEmpty(EventsTables.EventsData.DESCRIPTION.fieldName)) {
					values.put(EventsTables.EventsData.DESCRIPTION.fieldName, desc);
				}

				transaction.appendInsert("EVENTS_DATA", null, values, true);
			} catch (Exception e) {
				error(e);
			}
		}
		transaction.commit();
	}

	/**
	 * Returns epoch milliseconds as a string, from "date" (all-day) when present, else from
	 * "dateTime". With neither present the result is the empty string; when parsing fails the
	 * unparsed text is returned, since the assignment inside the try never ran.
	 */
	public String processGoogleDate(JSONObject event) {
		String date = null;
		try {
			date = event.optString("date");
			if (!TextUtils.isEmpty(date)) {
				date = String.valueOf(dateFormats[0].parse(date).getTime());
			} else {
				date = event.optString("dateTime");
				if (!TextUtils.isEmpty(date)) {
					date = String.valueOf(dateFormats[1].parse(date)
							.getTime());
				}
			}
		} catch (ParseException e) {
			Log.w(getClass().getCanonicalName(), e);
		}
		return date;
	}

	/**
	 * Logs at debug level only; callers carry on after it.
	 */
	public void error(Exception e) {
		Log.d(getClass().getCanonicalName(), "Error while retrieving events data: " + e.getLocalizedMessage());
	}

}
