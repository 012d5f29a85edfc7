/*
 * Inserts events into the device calendar and lists calendars through the calendar content
 * provider, picking provider URIs and column names by API level in static initializers.
 * addToCalendar starts AsyncTaskImpl, whose doInBackground asks the OnInsertListener whether to go
 * on, writes the EventParams through write and reports success or failure. Its onPostExecute then
 * calls the matching post hook. Event and Calendar hold the column names used by write and
 * listCalendars.
 */
package com.fenrofen.utils.date;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import com.fenrofen.utils.task.AsyncTask;

import java.util.TimeZone;

@TargetApi(14)
@SuppressWarnings("deprecation")
public final class CalendarHelper {

    /**
     * Set once by the static block below; write inserts into the events URI and listCalendars
     * queries the calendars URI.
     */
    public static Uri CONTENT_URI_CALENDAR_EVENTS;
    public static Uri CONTENT_URI_CALENDARS;

    /*
     * The calendar's Content Provider URIs differ below API 14 and below API 8,
     * so the current API level is checked.
     */

    static {

        // Three ranges: below API 8 the legacy calendar authority, API 8 to 13 the
        // com.android.calendar authority, and API 14 and up the CalendarContract constants.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {

            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ) {
                CONTENT_URI_CALENDAR_EVENTS = Uri.parse( "content://calendar/events" );
                CONTENT_URI_CALENDARS = Uri.parse( "content://calendar/calendars" );
            } else {
                CONTENT_URI_CALENDAR_EVENTS = Uri.parse( "content://com.android.calendar/events" );
                CONTENT_URI_CALENDARS = Uri.parse( "content://com.android.calendar/calendars" );
            }

        } else {
            CONTENT_URI_CALENDAR_EVENTS = CalendarContract.Events.CONTENT_URI;
            CONTENT_URI_CALENDARS = CalendarContract.Calendars.CONTENT_URI;
        }

        Log.v( CalendarHelper.class.getSimpleName(), "Content uri for api " + Build.VERSION.SDK_INT + ": " + CONTENT_URI_CALENDAR_EVENTS );

    }

    /**
     * Adds an event to calendar in a background task.
     */
    public static void addToCalendar( EventParams event, Context context, OnInsertListener callback ) {

        // The callback isn't checked here, yet doInBackground calls it unconditionally, so callers
        // must pass a non-null listener; a null event or context throws NullPointerException.
        if ( event != null && context != null ) {
            AsyncTaskImpl task = new AsyncTaskImpl( context, callback );
            task.execute( event );
        } else {
            throw new NullPointerException();
        }

    }

    /**
     * Queries the ids and names of the calendars.
     */
    public static Cursor listCalendars( Context context ) {

        // Column names come from Calendar, which resolves them by API level like the URIs.
        String[] projection =
            new String[] {
                Calendar.ID,
                Calendar.NAME
            };

        ContentResolver contentResolver =
            context.getContentResolver();

        // The caller owns the returned cursor and must close it; ContentResolver.query may also
        // return null.
        return contentResolver.query(
            CONTENT_URI_CALENDARS, projection, null, null, null
        );

    }

    /**
     * Callback class to handle event's insertion into Calendar.
     */
    public static abstract class OnInsertListener {

        /**
         * Allows to do some checking or configuration before the insertion.
         * @param event
         * @return True to go on with the insertion.
         */
        @SuppressWarnings("static-method")
        public boolean checkBeforeInsert( EventParams event ) {
            // The default approves every insertion; returning false makes the task skip the write
            // and every later callback.
            return true;
        }

        /**
         * Called after insertion success
         * @param insertedId Id of the event added.
         * @param event Event insertion's params passed.
         */
        public abstract void onInsertSuccessful( long insertedId, final EventParams event );

        /**
         * Called after insertion failed, before onPostInsertWhenFailed()
         * @param event Event which insertion failed.
         */
        public abstract void onInsertFailed( EventParams event );

        /**
         * Called after onInsertSuccessful()
         * @param insertedId Id of event inserted.
         * @param event Event insertion's params passed.
         */
        @SuppressWarnings("static-method")
        public void onPostInsert( long insertedId, EventParams event ) { // Do nothing per default
        }

        /**
         * Called after onInsertFailed()
         * @param event Event which insertion failed.
         */
        @SuppressWarnings("static-method")
        public void onPostInsertWhenFailed( EventParams event ) { // Do nothing per default
        }

    }

    public static class EventParams {

        public String desc;
        public long startTime;
        public long endTime;
        public String title;
        public boolean allDay = false;
        public boolean hasAlarm = false;
        /**
         * Id of the target calendar, such as an id column value read from listCalendars.
         */
        public long calId;

        /**
         * Builds the row from the public fields, inserts it and returns the new event id taken
         * from the last path segment of the returned URI. Any failure, such as a null URI or an id
         * that doesn't fit an int, throws and is turned into a failed insert by doInBackground.
         */
        int write( Context context ) {

            ContentValues values = new ContentValues();

            values.put( Event.TITLE, title );
            values.put( Event.ALL_DAY, allDay ? 1 : 0 ); // 0 for false, 1 for true
            values.put( Event.DTSTART, startTime );
            values.put( Event.DTEND, endTime );
            values.put( Event.DESCRIPTION, desc );
            values.put( Event.HAS_ALARM, hasAlarm ? 1 : 0 );

            ContentResolver resolver = context.getContentResolver();

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                // TIMEZONE is null below API 14, so the column is only added from 14 up, and it is
                // always this one named zone rather than the device's.
                values.put( Event.TIMEZONE, TimeZone.getTimeZone( "Europe/Madrid" ).getID() );
            }

            // Insert a new event into the chosen calendar, on every API level
            values.put( Event.CALENDAR_ID, calId );
            Uri uri = resolver.insert( CONTENT_URI_CALENDAR_EVENTS, values );
            // Example: a returned URI ending in /42 yields 42.
            return Integer.parseInt( uri.getLastPathSegment() );

        }

    }

    /**
     * Helper class to insert events by AsyncTask.
     */
    private final static class AsyncTaskImpl extends AsyncTask<EventParams, Void, Long> {

        private final Context mContext;
        private final OnInsertListener mCallback;

        /**
         * Written in doInBackground and read in onPostExecute, this tells a refused insert apart
         * from a failed one, since both return null.
         */
        private boolean mUserCanceled;
        /**
         * Kept so onPostExecute can pass the same params to the post hooks.
         */
        private EventParams event;

        AsyncTaskImpl( Context context, OnInsertListener callback ) {
            mContext = context;
            mCallback = callback;
        }

        @Override
        protected Long doInBackground( EventParams... params ) {

            // Only the first params entry is used.
            event = params[ 0 ];

            boolean isOk = mCallback.checkBeforeInsert( event );

            // ONLY COVERED CASE IF IT HAS BEEN CANCELED BY USER
            mUserCanceled = !isOk;

            if ( mUserCanceled ) {
                return null;
            }

            Long id;

            try {
                // Any exception from write, including a failed parse of the id, leaves id null and
                // is reported as a failed insert.
                id = Long.valueOf( event.write( mContext ) );
            }
            catch ( Exception e ) {
                e.printStackTrace();
                id = null;
            }

            if ( id == null ) {
                // The success and failure callbacks run here in doInBackground, while the post
                // hooks run later in onPostExecute.
                mCallback.onInsertFailed( event );
            } else {
                mCallback.onInsertSuccessful( id, event );
            }

            return id;

        }

        @Override
        protected void onPostExecute( Long result ) {

            // A refused insert gets no post hook, just as doInBackground called neither success
            // nor failure for it.
            if ( mUserCanceled ) {
                return;
            }

            if ( result == null ) {
                mCallback.onPostInsertWhenFailed( event );
            } else {
                mCallback.onPostInsert( result, event );
            }

        }

    }

    /**
     * Events columns.
     */
    final static class Event {

        static String CALENDAR_ID;
        static String TITLE;
        static String DESCRIPTION;
        static String ALL_DAY;
        static String DTSTART;
        static String DTEND;
        static String HAS_ALARM;
        static String TIMEZONE;

        static {

            // Before API 14 the legacy provider's literal column names are used and there is no
            // timezone column, so write must skip TIMEZONE.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {

                CALENDAR_ID = "calendar_id";
                TITLE = "title";
                ALL_DAY = "allDay";
                DTSTART = "dtstart";
                DTEND = "dtend";
                DESCRIPTION = "description";
                HAS_ALARM = "hasAlarm";
                TIMEZONE = null;

            } else {

                CALENDAR_ID = CalendarContract.Events.CALENDAR_ID;
                TITLE = CalendarContract.Events.TITLE;
                ALL_DAY = CalendarContract.Events.ALL_DAY;
                DTSTART = CalendarContract.Events.DTSTART;
                DTEND = CalendarContract.Events.DTEND;
                DESCRIPTION = CalendarContract.Events.DESCRIPTION;
                HAS_ALARM = CalendarContract.Events.HAS_ALARM;
                TIMEZONE = CalendarContract.Events.EVENT_TIMEZONE;

            }

        }

    }

    /**
     * Calendars columns.
     */
    public final static class Calendar {

        public static String ID;
        public static String NAME;

        static {

            // Same API split as Event, for the two columns listCalendars projects.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                ID = "_id";
                NAME = "name";
            } else {
                ID = CalendarContract.Calendars._ID;
                NAME = CalendarContract.Calendars.NAME;
            }

        }

    }

}
