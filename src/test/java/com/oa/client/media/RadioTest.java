/*
 * Robolectric tests of the radio pages in the apps shipped as id 1 and id 2. Each test opens the
 * page through MediaUi, waits for a station's name, and reads the stream urls that DBManager has
 * stored for a radio page. The playback tests poll tracks until a page's playlist has been
 * resolved into stored rows, then tap the station's play button and check the AudioService's
 * current stream. tracks and playButton both rely on MediaUi.step, and every loop gives up after
 * 200 steps.
 */
package com.oa.client.media;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.client.audio.AudioService;
import com.oa.client.model.DBManager;
import com.oa.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Radio pages: each station's playlist (.pls, .m3u, or a bare station's listen.pls) resolves
 * to the stream that plays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioTest {

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	public void festivalRadioStationsShowWithTheirDescriptionAndPlayTheirPlaylistsStream() throws Exception {
		Activity main = MediaUi.launch("1");
		// With no source to pick, MediaUi.open ends through waitLoaded's ten-step exit when the
		// page has no grid.
		MediaUi.open(main, "Radio", null);
		MediaUi.waitFor(main, "Festival Radio - Live from the Quay Stage");
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Festival Radio - Lounge"));
		assertTrue(texts.toString(), texts.contains("Festival Radio plays the concerts live from the Quay Stage, "
				+ "and the lounge channel plays the archive between shows."));
		// Page 1008's playlist resolves to three streams, stored in the playlist's order.
		assertEquals(Arrays.asList("http://stream.harbourjazz.example/live.mp3", "http://stream.harbourjazz.example/lounge-day.mp3",
				"http://stream.harbourjazz.example/lounge-late.mp3"),
				tracks(main, "1008"));

		AudioService service = MediaUi.audioService();
		// The station plays once its playlist is resolved.
		for (int i = 0; i < 200 && tracks(main, "2005").isEmpty(); i++) {
			MediaUi.step();
		}
		MediaUi.tap(main, playButton(main, "Festival Radio - Live from the Quay Stage"));
		assertTrue(service.isPlaying());
		// The played stream is the first url resolved from that station's playlist, and the title
		// is the station's name.
		assertEquals("http://stream.harbourjazz.example/live.mp3", service.getCurrentStream().url_key);
		assertEquals("Festival Radio - Live from the Quay Stage", service.getCurrentStream().title_key);
	}

	@Test
	public void anHttpsPlaylistAndABareStationResolveToTheirStreams() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Radio", null);
		// Both of app 2's stations must show before their stored tracks are read.
		MediaUi.waitFor(main, "Late Night Harbour");
		assertTrue(Launcher.texts(main).contains("Quay Stage - Direct"));
		// The https .m3u's stream, and the stream of the station's /listen.pls.
		assertEquals(Arrays.asList("https://stream.harbourjazz.example/late.mp3", "http://stream.harbourjazz.example:8000/stream"),
				tracks(main, "2005"));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void onTheTabletAStationShowsThePagesDescriptionAndPlays() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Radio", null);
		MediaUi.waitFor(main, "Late Night Harbour");
		View description = main.findViewById(R.id.radio_module_description);
		assertTrue(((TextView) description).getText().toString().startsWith("Late Night Harbour plays"));

		AudioService service = MediaUi.audioService();
		// The station plays once its playlist is resolved.
		for (int i = 0; i < 200 && tracks(main, "2005").isEmpty(); i++) {
			MediaUi.step();
		}
		MediaUi.tap(main, playButton(main, "Late Night Harbour"));
		// Here the stream itself is awaited after the tap, up to 200 steps, before its url is
		// read.
		for (int i = 0; i < 200 && service.getCurrentStream() == null; i++) {
			MediaUi.step();
		}
		assertEquals("https://stream.harbourjazz.example/late.mp3", service.getCurrentStream().url_key);
	}

	/** The play button on the shown page of that station, once laid out (the pager also holds pages off the screen). */
	private static View playButton(Activity main, String station) {
		View page = Launcher.find(main, station);
		// Climbs from the station's name to its page, the first ancestor that holds radio_play.
		while (page.findViewById(R.id.radio_play) == null) {
			page = (View) page.getParent();
		}
		View play = page.findViewById(R.id.radio_play);
		// A width of 0 means the button is not laid out yet; steps until it is, or 200 steps.
		for (int i = 0; i < 200 && play.getWidth() == 0; i++) {
			MediaUi.step();
		}
		return play;
	}

	/** The stored tracks' URLs of a radio page, in order. */
	private static List<String> tracks(Activity main, String page) {
		List<String> urls = new ArrayList<String>();
		// The cursor starts before the first row, so moveToNext reads every stored track in order;
		// getColumnIndexOrThrow fails if the result has no url column.
		Cursor c = DBManager.getInstance(main).getRadioData("RADIO_TRACK", page);
		while (c.moveToNext()) {
			urls.add(c.getString(c.getColumnIndexOrThrow("url")));
		}
		// Closed on each call, since the wait loops call tracks many times.
		c.close();
		return urls;
	}
}
