/*
 * Checks two date conversions without starting the app. EventsLoader.processGoogleDate turns a
 * Google Calendar start or end object into a string of epoch milliseconds.
 * DateManager.getStartingDayDate maps such a string to its local day's midnight. The loader is
 * built with an empty id and nulls, since only its conversion method is called.
 */
package com.oa.client.events;

import com.fenrofen.utils.date.DateManager;
import com.oa.client.loader.EventsLoader;
import com.oa.client.ui.module.events.ModuleEventsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.OffsetDateTime;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/**
 * The date rules the events list and calendar rest on: a Google Calendar start or end as epoch
 * milliseconds, and the local day an event falls on.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsDateRulesTest {

	private final EventsLoader mLoader = new EventsLoader(null, RuntimeEnvironment.getApplication(), "",
			ModuleEventsFragment.DataSource.GOOGLE_CALENDAR, null, false);

	@Test
	public void googleDatesAreAllDayAtLocalMidnightAndTimesAtTheirOffset() throws Exception {
		// A lone "date" field is an all-day value, read as local midnight. GregorianCalendar
		// counts months from 0, so 9 here is October.
		assertEquals(String.valueOf(new GregorianCalendar(2014, 9, 4).getTimeInMillis()),
				mLoader.processGoogleDate(new JSONObject("{\"date\": \"2014-10-04\"}")));
		// A "dateTime" keeps its written offset, so the expected value comes from java.time
		// parsing the same text.
		assertEquals(String.valueOf(millis("2014-10-10T19:30:00+01:00")),
				mLoader.processGoogleDate(new JSONObject("{\"dateTime\": \"2014-10-10T19:30:00+01:00\"}")));
		assertEquals(String.valueOf(millis("2014-10-31T20:00:00Z")),
				mLoader.processGoogleDate(new JSONObject("{\"dateTime\": \"2014-10-31T20:00:00Z\"}")));
	}

	@Test
	public void aGoogleDateWithoutValueIsEmptyAndAnUnreadableOneIsKeptAsItCame() throws Exception {
		assertEquals("", mLoader.processGoogleDate(new JSONObject("{}")));
		assertEquals("after lunch", mLoader.processGoogleDate(new JSONObject("{\"dateTime\": \"after lunch\"}")));
	}

	@Test
	public void anEventsDayIsItsStartsLocalMidnight() {
		long lateEvening = new GregorianCalendar(2014, 9, 10, 23, 59, 30).getTimeInMillis();
		// A time just before midnight still maps to its own day's midnight, not the next day's.
		assertEquals(new GregorianCalendar(2014, 9, 10).getTimeInMillis(),
				DateManager.getStartingDayDate(String.valueOf(lateEvening)));
		// A start that is not a number (an unreadable date as it came) belongs to no day.
		assertEquals(0, DateManager.getStartingDayDate("after lunch"));
	}

	private static long millis(String isoTime) {
		return OffsetDateTime.parse(isoTime).toInstant().toEpochMilli();
	}
}
