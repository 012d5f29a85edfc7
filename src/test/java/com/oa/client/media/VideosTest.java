/*
 * Robolectric tests that launch sample app 2 through MediaUi, open a source of its Videos page and
 * check the rows shown, a row's text, the intent a tapped row starts and the paging query sent to
 * the feed. Only the paging test fills mRequests, and it does so before the launch so that the
 * first request is recorded. tearDown undoes that recording and clears the backend's shipped app,
 * so the next test starts from the default app with nothing recorded. The tablet test plays in a
 * WebView instead of starting an activity, and findWebView digs that view out of its holder.
 */
package com.oa.client.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.oa.client.R;
import com.oa.launcher.Launcher;
import com.oa.stubs.GDataFeedHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Videos page of sample app 2: YouTube and Vimeo listed, played and paged. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {

	/**
	 * Stays null in every test but the paging one; JUnit makes a new instance for each test, so a
	 * value never carries over.
	 */
	private MediaUi.Requests mRequests;

	@After
	public void tearDown() throws Exception {
		// The null check is needed because only one test creates the recorder.
		if (mRequests != null) {
			mRequests.restore();
		}
		// The backend behind Launcher.server() is shared across tests, so the shipped app is reset
		// here.
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	public void youtubeUploadsListAndATapPlaysTheVideoInTheYouTubeApp() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Videos", "Festival TV");
		assertEquals(20, MediaUi.shown(main));
		assertTrue(Launcher.texts(main).contains("harbourjazztv\nOpening night: Marta Quintela Quartet"));

		MediaUi.tap(main, MediaUi.row(main, 0));
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertTrue(play.getDataString(), play.getDataString().endsWith("hJf00QxaLm0"));
	}

	@Test
	public void youtubeMoreAsksFromTheNextStartIndex() throws Exception {
		mRequests = new MediaUi.Requests(Launcher.server(), GDataFeedHandler.YOUTUBE);
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Videos", "Festival TV");
		// The first page asks from start-index 1, with max-results 20.
		assertTrue(mRequests.last("/uploads").endsWith("?v=2&orderby=updated&max-results=20&start-index=1"));

		MediaUi.pullUp(main);
		// The next page starts at 1 + 20 = 21; 24 rows shown means that page added 4 rows to the
		// first 20.
		assertTrue(mRequests.last("/uploads").endsWith("&start-index=21"));
		assertEquals(24, MediaUi.shown(main));
	}

	@Test
	public void vimeoVideosListWithTheirAuthorAndATapOpensThePlayer() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Videos", "Films");
		assertEquals(6, MediaUi.shown(main));
		assertTrue(Launcher.texts(main).contains("Harbour Jazz Festival\nWarehouse nights, the film"));

		MediaUi.tap(main, MediaUi.row(main, 0));
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://player.vimeo.com/video/98231001", play.getDataString());
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void onTheTabletATapPlaysTheVideoInTheWebView() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Videos", "Festival TV");
		// Row 1 is the second row; on the tablet its tap loads the embed address into a WebView
		// instead of starting an activity.
		MediaUi.tap(main, MediaUi.row(main, 1));
		View holder = MediaUi.waitForView(main, R.id.detail_youtube);
		WebView web = findWebView(holder);
		assertEquals("http://www.youtube.com/embed/hJf01QxbLm1?autoplay=1&vq=large", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Searches depth first and returns the first WebView in child order, the view itself included;
	 * returns null when there is none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
