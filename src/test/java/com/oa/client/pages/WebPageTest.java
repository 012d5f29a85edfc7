/*
 * Opens the sample app's web pages and reads Robolectric's web view shadow to check what was
 * loaded: a URL page and its share intent, an inline HTML page on the tablet, and an audio link
 * from the programme. The audio test registers the stream with ShadowMediaPlayer first. It then
 * passes the link through the web view client and the download listener by hand and calls the
 * page's JavaScript interface by reflection. Last, it attaches a new AudioController to read the
 * track the service plays.
 */
package com.oa.client.pages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.oa.client.R;
import com.oa.client.audio.AudioController;
import com.oa.client.ui.module.ModuleWebFragment;
import com.oa.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample app's web pages (data_type web): Programme loads its URL, About shows its inline
 * HTML, and the audio link on the programme plays in the app's player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest {

	private static final String PROGRAMME = "https://www.harbourjazz.example/programme.html";
	/**
	 * A playlist link on the programme page; STREAM is the media URL that the player ends up
	 * playing.
	 */
	private static final String INTERVIEW = "https://www.harbourjazz.example/audio/quintela-interview.m3u";
	private static final String STREAM = "https://www.harbourjazz.example/audio/quintela-interview.mp3";


	@Test
	public void urlPageLoadsItsUrlAndSharesIt() {
		Activity main = Launcher.start(null);
		Pages.open(main, "Programme");
		assertEquals(PROGRAMME, web(main).getLastLoadedUrl());

		Pages.press(main, "Share");
		Intent message = Pages.shared(main);
		assertEquals(PROGRAMME, message.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(main.getString(R.string.share_subject_web), message.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void contentPageShowsItsHtml() {
		Activity main = Launcher.start(null);
		Pages.open(main, "About");
		ShadowWebView.LoadDataWithBaseURL shown = web(main).getLastLoadDataWithBaseURL();
		// Only a fragment of the inline HTML is checked; it must be loaded as text/html.
		assertTrue(shown.data, shown.data.contains("<body> <h2>Three days of jazz by the water</h2><p>The Harbour Jazz Festival"));
		assertEquals("text/html", shown.mimeType);
	}

	@Test
	public void audioLinkPlaysInTheAppsPlayer() throws Exception {
		// The stream is registered with Robolectric's media player before the app uses it as a
		// source: 612000 ms long, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(STREAM)),
				new ShadowMediaPlayer.MediaInfo(612000, 0));
		Activity main = Launcher.start(null);
		Pages.open(main, "Programme");
		// Reads the programme page straight from the server to confirm it holds the link that the
		// test follows.
		assertTrue(fetch(PROGRAMME).contains("<a href=\"" + INTERVIEW + "\">"));

		// The user taps the link: the web view loads it, and as the server sends a playlist, it
		// hands the download to the page.
		WebView view = (WebView) Pages.fragment(main, ModuleWebFragment.class).getView().findViewById(R.id.fragmentWebView);
		ShadowWebView web = shadowOf(view);
		// A true result means the client takes the URL over instead of letting the web view handle
		// it.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, INTERVIEW));
		assertEquals(INTERVIEW, web.getLastLoadedUrl());
		// The content type and length come from a real connection to the server, as a browser
		// would pass them to the download listener.
		URLConnection link = new URL(INTERVIEW).openConnection();
		web.getDownloadListener().onDownloadStart(INTERVIEW, "", "", link.getContentType(), link.getContentLength());
		Launcher.idle(1500);
		// After the download is handed over, the page shows the player HTML with its play/pause
		// div.
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<div onClick='doPlayPause()' />"));

		// The player page's button runs Audio.playPause().
		Object audio = web.getJavascriptInterface("Audio");
		// The interface object's class is not visible here, so playPause is looked up and invoked
		// by reflection; setAccessible lets the call through even if the class is not public.
		Method playPause = audio.getClass().getMethod("playPause");
		playPause.setAccessible(true);
		playPause.invoke(audio);
		Launcher.idle(1500);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("icons/pause.png"));
		// A separate controller attached to the player service reports the track it plays, keyed
		// by the stream URL.
		AudioController player = new AudioController(main);
		player.attach();
		Launcher.idle(500);
		assertEquals(STREAM, player.getCurrentServiceTrack().url_key);
		assertTrue(player.isPlaying());
	}

	private static ShadowWebView web(Activity main) {
		return shadowOf((WebView) Pages.fragment(main, ModuleWebFragment.class).getView().findViewById(R.id.fragmentWebView));
	}

	private static String fetch(String url) throws Exception {
		// Reads the whole response body and decodes it as UTF-8.
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}
}
