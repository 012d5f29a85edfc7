/*
 * Drives the events module of shipped app 4 from a fresh start, using Launcher's taps and text
 * reads on phone and tablet screens. setUp picks the app and sets the default time zone to
 * Europe/London. tearDown puts both back, since the server and the default zone are shared across
 * the JVM. Expected times come from time(), which formats an ISO instant in that default zone, so
 * they match what the app shows.
 */
package com.oa.client.events;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.oa.client.R;
import com.oa.client.ui.AddToCalendarDialogFragment;
import com.oa.client.ui.module.events.ModuleEventsFragment;
import com.oa.launcher.Launcher;
import com.squareup.picasso.PicassoDrawableHax;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The events pages of sample app 4 ("What's On", a Google Calendar feed; "On Facebook", a page's
 * Graph events), from the app's start as a user works them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest {

	private static final String JAZZ = "Jazz on the Terrace";

	/**
	 * The zone before setUp changed it, put back in tearDown.
	 */
	private TimeZone mZone;

	@Before
	public void setUp() throws Exception {
		Launcher.server().getBackend().setShippedApp("4");
		// The phone is set to the centre's time zone, so the events fall on their days there.
		mZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
	}

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
		TimeZone.setDefault(mZone);
	}

	@Test
	public void listShowsTheEventsByDateAndATapShowsTheDetail() {
		Activity main = Launcher.start(null);
		Launcher.tap(main, "What's On");
		List<String> texts = Launcher.texts(main);
		// Only the order is checked: each title must come after the previous one, and other texts
		// may sit between them.
		assertInOrder(texts, "Autumn Open Studios", "Poetry Evening: Voices of the River", JAZZ,
				"Children's Theatre: The Paper Boat", "Members' Meeting", "Halloween Film Night");
		// An event without its own description shows the calendar's.
		assertEquals("Concerts, theatre, films and workshops at the Riverside Arts Centre, Eastbrook.",
				texts.get(texts.indexOf("Members' Meeting") + 1));

		Launcher.tap(main, JAZZ);
		texts = Launcher.texts(main);
		// The detail joins start and end with " | ", each in the device's zone. 19:30 at +01:00
		// reads 19:30 in London, because October 10th 2014 still falls in summer time.
		assertTrue(texts.toString(), texts.contains(time("dd-M-yyyy HH:mm:ss", "2014-10-10T19:30:00+01:00") + " | "
				+ time("dd-M-yyyy HH:mm:ss", "2014-10-10T21:30:00+01:00")));
		assertTrue(texts.toString(), texts.contains("The Terrace Bar, 3 Quay Street, Eastbrook"));
		WebView description = (WebView) main.findViewById(R.id.detail_events_description);
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("The Mill Lane Trio play standards"));
		// The static map of the place: the marker, in the app's secondary colour, in its middle.
		Bitmap map = new PicassoDrawableHax(((ImageView) main.findViewById(R.id.map_fragment)).getDrawable()).getBitmap();
		assertEquals(0xFFD17A22, map.getPixel(map.getWidth() / 2, map.getHeight() / 2));

		// Sharing starts a chooser; the intent it wraps carries the title as subject and the
		// event's link at the end of the text.
		Launcher.tap(main, main.findViewById(R.id.share_button));
		Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(JAZZ, shared.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"https://www.google.com/calendar/event?eid=cjRjMWphenp0ZXJyYWNlMjAxNDEwMTA"));
	}

	@Test
	public void calendarMarksTheEventDaysAndADayShowsItsEvents() {
		Activity main = Launcher.start(null);
		Launcher.tap(main, "What's On");
		// One tap on the switch goes from the list to the month calendar.
		Launcher.tap(main, topBarSwitch(main));
		// Back from this month to October 2014 with the calendar's arrow.
		Calendar now = Calendar.getInstance();
		// MONTH counts from 0 and OCTOBER is 9, so in March 2025 this gives 11*12 + 2 - 9 = 125
		// taps back.
		int months = (now.get(Calendar.YEAR) - 2014) * 12 + now.get(Calendar.MONTH) - Calendar.OCTOBER;
		for (int i = 0; i < months; i++) {
			main.findViewById(R.id.prevMonth).performClick();
		}
		Launcher.idle(300);
		assertNotNull(Launcher.texts(main).toString(), Launcher.find(main, "october 2014"));

		// Launcher.tap takes the first shown TextView reading 10 in a depth-first walk, so the day
		// cell must come before any other 10 on screen.
		Launcher.tap(main, "10");
		// The day list holds each event's title followed by its time, in the device's zone with
		// the 'h' suffix.
		assertEquals(Arrays.asList("Poetry Evening: Voices of the River", time("HH:mm'h'", "2014-10-10T17:00:00+01:00"),
				JAZZ, time("HH:mm'h'", "2014-10-10T19:30:00+01:00")), dayList(main));
		// The all-day event of the 4th and 5th (its end is the 6th's midnight) marks those days only.
		Launcher.tap(main, "5");
		assertEquals("Autumn Open Studios", dayList(main).get(0));
		Launcher.tap(main, "6");
		assertEquals(0, dayList(main).size());

		// Back on the 10th, so the jazz event is in the day list and can be opened.
		Launcher.tap(main, "10");
		Launcher.tap(main, JAZZ);
		assertTrue(Launcher.texts(main).contains("The Terrace Bar, 3 Quay Street, Eastbrook"));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void tabletMapShowsAMarkerAtEachEventsPlace() {
		Activity main = Launcher.start(null);
		assertTrue(Launcher.texts(main).contains("Today"));
		Launcher.tap(main, main.findViewById(R.id.event_switch_button));
		Launcher.idle(1500);
		assertTrue(Launcher.texts(main).contains("Here"));

		// Each marker becomes title, snippet and latitude,longitude in one string, in the order
		// the map holds them.
		List<String> markers = new ArrayList<String>();
		for (Marker marker : mapFragment(((FragmentActivity) main).getSupportFragmentManager()).getMap().getMarkers()) {
			markers.add(marker.getTitle() + " " + marker.getSnippet() + " " + marker.getPosition().latitude
					+ "," + marker.getPosition().longitude);
		}
		// The members' meeting is in a room the geocoder does not know: no marker.
		assertEquals(Arrays.asList(
				"Autumn Open Studios 00:00h 51.4512306,-2.5927741",
				"Poetry Evening: Voices of the River " + time("HH:mm'h'", "2014-10-10T17:00:00+01:00") + " 51.454963,-2.5884112",
				JAZZ + " " + time("HH:mm'h'", "2014-10-10T19:30:00+01:00") + " 51.4528871,-2.5961025",
				"Children's Theatre: The Paper Boat " + time("HH:mm'h'", "2014-10-18T11:00:00+01:00") + " 51.4512306,-2.5927741",
				"Halloween Film Night " + time("HH:mm'h'", "2014-10-31T20:00:00Z") + " 51.4512306,-2.5927741"), markers);
	}

	@Test
	public void addToCalendarAddsTheEventToTheChosenCalendar() {
		Activity main = Launcher.start(null);
		Launcher.tap(main, "What's On");
		Launcher.tap(main, JAZZ);
		Launcher.tap(main, main.findViewById(R.id.add_to_calendar));

		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner calendars = (Spinner) dialog.findViewById(R.id.dialog_selector);
		// The two calendars come from the calendar provider Launcher sets up at launch. The second
		// is chosen and its row id is kept to check the stored event.
		assertEquals(2, calendars.getCount());
		calendars.setSelection(1);
		long work = calendars.getSelectedItemId();
		Launcher.idle(300);
		tap(dialog, "OK");
		assertEquals("Added to calendar", ShadowToast.getTextOfLatestToast());

		Cursor c = main.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
		// Exactly one event row is expected: the add wrote once, into the chosen calendar.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(work, c.getLong(c.getColumnIndex(CalendarContract.Events.CALENDAR_ID)));
		assertEquals(JAZZ, c.getString(c.getColumnIndex(CalendarContract.Events.TITLE)));
		// DTSTART and DTEND are epoch milliseconds, so they are compared with millis() and don't
		// depend on the zone.
		assertEquals(millis("2014-10-10T19:30:00+01:00"), c.getLong(c.getColumnIndex(CalendarContract.Events.DTSTART)));
		assertEquals(millis("2014-10-10T21:30:00+01:00"), c.getLong(c.getColumnIndex(CalendarContract.Events.DTEND)));
		c.close();

		// The dialog as the system makes it again after a rotation, with no listener: it closes.
		FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
		new AddToCalendarDialogFragment().show(fm, "recreated");
		Launcher.idle(300);
		// The fragment dismissed itself, so the manager no longer holds anything under its tag.
		assertNull(fm.findFragmentByTag("recreated"));
	}

	@Test
	public void facebookPageListsItsGraphEventsWithTheirTimes() {
		Activity main = Launcher.start(null);
		Launcher.tap(main, "On Facebook");
		assertInOrder(Launcher.texts(main), "Folk Night: The Eastbrook Ramblers", "Winter Craft Fair", "Printmaking Workshop");
		// Graph leaves out the Folk Night's empty description: it is listed and its detail opens.
		Launcher.tap(main, "Folk Night: The Eastbrook Ramblers");
		// These times are in UTC. On November 7th 2014 London is on GMT, so they read the same in
		// the device's zone.
		assertTrue(Launcher.texts(main).toString(), Launcher.texts(main).contains(
				time("dd-M-yyyy HH:mm:ss", "2014-11-07T19:30:00Z") + " | " + time("dd-M-yyyy HH:mm:ss", "2014-11-07T22:00:00Z")));
	}

	/** The module's top bar button that cycles list, calendar and map. */
	private static View topBarSwitch(Activity main) {
		// The switch is found by a tag that holds the module fragment's canonical class name.
		return main.getWindow().getDecorView().findViewWithTag(ModuleEventsFragment.class.getCanonicalName());
	}

	/** The texts of the list under the phone's calendar: each event's title and time. */
	private static List<String> dayList(Activity main) {
		List<String> out = new ArrayList<String>();
		collect(main.findViewById(R.id.events_list), out);
		return out;
	}

	/**
	 * Unlike Launcher.texts, this walk keeps hidden views and untrimmed text.
	 */
	private static void collect(View view, List<String> out) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), out);
		}
	}

	private static SupportMapFragment mapFragment(FragmentManager fm) {
		// A null fragment list or a null entry is skipped, and each fragment's child manager is
		// searched depth-first before the next sibling.
		for (Fragment f : fm.getFragments() != null ? fm.getFragments() : new ArrayList<Fragment>()) {
			if (f instanceof SupportMapFragment) {
				return (SupportMapFragment) f;
			}
			SupportMapFragment in = f == null ? null : mapFragment(f.getChildFragmentManager());
			if (in != null) {
				return in;
			}
		}
		return null;
	}

	/** Taps the dialog's view that shows the text, as a finger on the dialog's window. */
	private static void tap(Dialog dialog, String text) {
		View view = null;
		// The loop has no break, so if several touchable TextViews show exactly this text, the
		// last one found is tapped.
		for (View v : dialog.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				view = v;
			}
		}
		assertNotNull(text, view);
		// The Dialog is the Window.Callback here, so the touch goes through the dialog's window,
		// not the activity's.
		Launcher.tap(dialog, view);
		Launcher.idle(1500);
	}

	private static void assertInOrder(List<String> texts, String... expected) {
		// last starts at -1 so that a missing text, whose indexOf is -1, fails. indexOf takes the
		// first occurrence of a repeated text.
		int last = -1;
		for (String e : expected) {
			int at = texts.indexOf(e);
			assertTrue(e + " after the one before in " + texts, at > last);
			last = at;
		}
	}

	private static long millis(String isoTime) {
		// The offset in the string fixes the instant, so the result doesn't depend on the default
		// zone.
		return OffsetDateTime.parse(isoTime).toInstant().toEpochMilli();
	}

	/** The instant, shown in this device's time zone. */
	private static String time(String pattern, String isoTime) {
		// SimpleDateFormat uses the default zone, which is Europe/London while these tests run.
		return new SimpleDateFormat(pattern).format(new Date(millis(isoTime)));
	}
}
