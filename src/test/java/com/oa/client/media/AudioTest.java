/*
 * Robolectric tests of the audio and podcast pages of the app shipped as id 2, driven through
 * MediaUi. Each test launches the app, opens a page and source, taps a grid row or one of its
 * controls, then checks the bound AudioService. The checks cover whether it is playing, its
 * current stream's url and title, and the layout of its foreground notification. Only tearDown
 * touches the shipped app, because MediaUi.launch sets it at the start of each test. The service
 * is bound once the page is open, and the same instance is read after each tap.
 */
package com.oa.client.media;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.client.audio.AudioNotificationDialog;
import com.oa.client.audio.AudioService;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.AudioTables;
import com.oa.client.widget.view.CoverFlowView;
import com.oa.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Audio and Podcast pages of sample app 2: SoundCloud, iTunes and podcast tracks listed and
 * played through AudioService, its notification and its dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioTest {

	@After
	public void tearDown() throws Exception {
		// Clears the shipped app that MediaUi.launch set, so the next test starts from no app.
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	public void soundcloudTrackPlaysPausesAndStopsThroughTheServiceAndItsNotification() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Audio", "Live recordings");
		// Four tracks are listed for this source.
		assertEquals(4, MediaUi.shown(main));
		AudioService service = MediaUi.audioService();

		// Row 1's play button starts its track, and the service's current stream becomes that
		// track's stream url.
		MediaUi.tap(main, MediaUi.row(main, 1).findViewById(R.id.audio_control_play));
		assertTrue(service.isPlaying());
		assertEquals("https://api.soundcloud.com/tracks/155432108/stream?client_id=local-soundcloud-client-id",
				service.getCurrentStream().url_key);
		// notification inflates the foreground notification's content view, so its title and
		// message can be read as they show.
		View shown = MediaUi.notification(service);
		assertEquals("Quay Stage opening set", text(shown, R.id.notification_title));
		assertEquals(main.getString(R.string.audio_running), text(shown, R.id.notification_message));

		// A second tap on the same button pauses; the notification stays, now with the paused
		// message.
		MediaUi.tap(main, MediaUi.row(main, 1).findViewById(R.id.audio_control_play));
		assertFalse(service.isPlaying());
		assertEquals(main.getString(R.string.audio_pause), text(MediaUi.notification(service), R.id.notification_message));

		// Stop clears the current stream and removes the foreground notification, so notification
		// gives null.
		MediaUi.tap(main, MediaUi.row(main, 1).findViewById(R.id.audio_control_stop));
		assertNull(service.getCurrentStream());
		assertNull(MediaUi.notification(service));
	}

	@Test
	public void notificationButtonsAndTheDialogControlThePlayingTrack() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Audio", "Live recordings");
		AudioService service = MediaUi.audioService();
		MediaUi.tap(main, MediaUi.row(main, 0).findViewById(R.id.audio_control_play));
		assertTrue(service.isPlaying());

		// The notification's play/pause button.
		MediaUi.notification(service).findViewById(R.id.notification_button).performClick();
		// step runs the main looper so the click's effect reaches the service before isPlaying is
		// read.
		MediaUi.step();
		assertFalse(service.isPlaying());

		// The dialog, as the notification opens it where its buttons can't be pressed.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AudioNotificationDialog.class)
				.putExtra(AudioNotificationDialog.IS_AUDIO_PLAYING, service.isPlaying())
				.putExtra(AudioNotificationDialog.AUDIO_TITLE, service.getCurrentStream().title_key);
		Activity dialog = Robolectric.buildActivity(AudioNotificationDialog.class, open).setup().get();
		assertEquals("Low Tide (live at the Warehouse)", text(dialog.getWindow().getDecorView(), R.id.notification_title));
		// Playback was paused, so the dialog's play/pause button resumes it; stop then clears the
		// stream and finishes the dialog.
		MediaUi.tap(dialog, dialog.findViewById(R.id.notification_button));
		assertTrue(service.isPlaying());
		MediaUi.tap(dialog, dialog.findViewById(R.id.notification_stop));
		assertNull(service.getCurrentStream());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void itunesAlbumDetailPlaysTheTrackTheCoverFlowShows() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Audio", "Low Tide");
		// Five albums are listed, and the album's line shows its title with its artist.
		assertEquals(5, MediaUi.shown(main));
		assertTrue(Launcher.texts(main).contains("Salt on the Reed by Marta Quintela Quartet"));

		// Tapping the first album opens its detail, whose cover flow starts at track #01.
		MediaUi.tap(main, MediaUi.row(main, 0));
		CoverFlowView covers = (CoverFlowView) MediaUi.waitForView(main, R.id.audio_coverflow);
		MediaUi.waitFor(main, "#01");
		// Where a swipe to the next cover ends (the gallery's fling animation runs on a clock that
		// stands still here).
		covers.setSelection(1);
		// After the selection the detail shows track #02 and its title.
		MediaUi.waitFor(main, "#02");
		assertTrue(Launcher.texts(main).contains("Salt on the Reed"));

		AudioService service = MediaUi.audioService();
		// Climbs from the cover flow to the first ancestor that holds the play control, the album
		// detail.
		View detail = covers;
		while (detail.findViewById(R.id.audio_control_play) == null) {
			detail = (View) detail.getParent();
		}
		// Play starts the track of the selected cover, not the first one, as the title check
		// shows.
		MediaUi.tap(main, detail.findViewById(R.id.audio_control_play));
		assertTrue(service.isPlaying());
		assertEquals("Salt on the Reed", service.getCurrentStream().title_key);
		assertTrue(service.getCurrentStream().url_key.endsWith("/mzaf_7031234561.plus.aac.p.m4a"));
	}

	@Test
	public void podcastEpisodesKeepTheirAlbumAndARefreshDoesNotAddThemAgain() throws Exception {
		Activity main = MediaUi.launch("2");
		// The podcast page has no source to pick, so only the page is opened.
		MediaUi.open(main, "Podcast", null);
		assertEquals(4, MediaUi.shown(main));

		// A tap on an episode row plays it straight away, with no detail step in between.
		MediaUi.tap(main, MediaUi.row(main, 1));
		AudioService service = MediaUi.audioService();
		assertEquals("https://media.harbourjazz.example/podcast/sessions-03.mp3", service.getCurrentStream().url_key);
		// The header shows the playing episode with its album, the podcast's title.
		assertEquals("Harbour Sessions", text(main.getWindow().getDecorView(), R.id.audio_header_title));
		assertEquals("Harbour Sessions, the festival podcast: The Warehouse crew.",
				text(main.getWindow().getDecorView(), R.id.audio_header_text));

		// After a refresh, both the shown count and the rows stored for the feed url stay at four,
		// so reloading adds no duplicate episodes.
		MediaUi.pullDown(main);
		assertEquals(4, MediaUi.shown(main));
		Cursor stored = DBManager.getInstance(main).getAudioDataFromUrl("https://podcast.harbourjazz.example/sessions.xml", null);
		assertEquals(4, stored.getCount());
		// Each episode keeps its feed's publication date, e.g. Sun, 13 Jul 2014 23:00:00 +0000.
		for (stored.moveToFirst(); !stored.isAfterLast(); stored.moveToNext()) {
			assertNotNull(stored.getString(stored.getColumnIndex(AudioTables.AudioTrack.DATE.fieldName)));
		}
		stored.close();
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void onTheTabletATrackCoverPlaysItAndItsRowOpensTheDetail() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Audio", "Live recordings");
		AudioService service = MediaUi.audioService();
		// On the tablet the row's image plays the track, while a tap elsewhere on the row opens
		// the detail.
		MediaUi.tap(main, MediaUi.row(main, 2).findViewById(R.id.row_img));
		assertTrue(service.isPlaying());
		assertEquals("Lighthouse jam, part 1", service.getCurrentStream().title_key);

		MediaUi.tap(main, MediaUi.row(main, 2));
		View detail = MediaUi.waitForView(main, R.id.custom_audio_detail_bg);
		// The track title is read from the parent of the detail's background view, the detail's
		// container.
		assertEquals("Lighthouse jam, part 1", text((View) detail.getParent(), R.id.row_track_title));
	}

	private static String text(View root, int id) {
		// String.valueOf turns a null text into "null" instead of throwing.
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}
}
