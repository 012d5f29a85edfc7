/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar, CalendarContract),
 * a device part Robolectric lacks: a small content provider over its own SQLite database with the
 * phone's calendars and the events added to them. The launcher and the tests register it with
 * Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY).
 */
package com.oa.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * The phone's calendars ("Personal" and "Work", of the account owner@example.com) and their
 * events, as CalendarContract's calendars and events tables: query calendars, events and
 * events/&lt;id&gt;; insert events (as the provider does, it wants a calendar_id of an existing
 * calendar, dtstart, dtend and eventTimezone, and gives events/&lt;new id&gt;); update and delete
 * events/&lt;id&gt; (the count of rows changed, 0 for no such event).
 */
public class DeviceCalendarProvider extends ContentProvider {

	/** The database of the stand-in, in the app's data as the phone's provider keeps its own. */
	public static final String DATABASE = "device_calendar.db";

	private static final int CALENDARS = 1;
	private static final int EVENTS = 2;
	private static final int EVENT_ID = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
		MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
		MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), DATABASE, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Only these columns exist, so a projection or values naming another
				// CalendarContract column (visible, eventLocation, rrule, duration) fails with an
				// SQLite error here, unlike the platform provider, which has them.
				db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
						+ " calendar_displayName TEXT, account_name TEXT, account_type TEXT)");
				db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " calendar_id INTEGER NOT NULL, title TEXT, description TEXT, dtstart INTEGER,"
						+ " dtend INTEGER, allDay INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0,"
						+ " eventTimezone TEXT)");
				for (String name : new String[] {"Personal", "Work"}) {
					ContentValues calendar = new ContentValues();
					calendar.put(CalendarContract.Calendars.NAME, name);
					calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
					calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "owner@example.com");
					calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
					db.insert("Calendars", null, calendar);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		switch (MATCHER.match(uri)) {
		case CALENDARS:
			return db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder);
		case EVENTS:
			return db.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
		case EVENT_ID:
			return db.query("Events", projection, "_id = ?", new String[] {uri.getLastPathSegment()}, null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != EVENTS) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		Long calendar = values.getAsLong(CalendarContract.Events.CALENDAR_ID);
		if (calendar == null) {
			throw new IllegalArgumentException("Events values must include a calendar_id");
		}
		if (!values.containsKey(CalendarContract.Events.DTSTART)) {
			throw new IllegalArgumentException("DTSTART cannot be empty.");
		}
		// An event with DURATION and no DTEND, as a recurring event is given, is refused here,
		// while the platform provider takes either DTEND or DURATION.
		if (!values.containsKey(CalendarContract.Events.DTEND)) {
			throw new IllegalArgumentException("DTEND and DURATION cannot both be null for an event.");
		}
		if (!values.containsKey(CalendarContract.Events.EVENT_TIMEZONE)) {
			throw new IllegalArgumentException("EVENT_TIMEZONE cannot be empty.");
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor c = db.query("Calendars", new String[] {"_id"}, "_id = ?", new String[] {calendar.toString()}, null, null, null);
		try {
			if (c.getCount() == 0) {
				throw new IllegalArgumentException("New events must specify an existing calendar: " + calendar);
			}
		} finally {
			c.close();
		}
		// No change notification is sent here or in update and delete, so content observers never
		// hear of events changing, unlike the platform provider.
		return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, db.insertOrThrow("Events", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != EVENT_ID) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// As in delete and the events/<id> query, the caller's selection is ignored here, while
		// the platform provider applies it to the row as well.
		return mHelper.getWritableDatabase().update("Events", values, "_id = ?", new String[] {uri.getLastPathSegment()});
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != EVENT_ID) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return mHelper.getWritableDatabase().delete("Events", "_id = ?", new String[] {uri.getLastPathSegment()});
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CALENDARS:
			return "vnd.android.cursor.dir/calendars";
		case EVENTS:
			return "vnd.android.cursor.dir/event";
		case EVENT_ID:
			return "vnd.android.cursor.item/event";
		default:
			return null;
		}
	}
}
