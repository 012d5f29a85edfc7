/*
 * Opens the Photos page of shipped app 2 through MediaUi, one source per test. Each test checks
 * how many photos are shown, the texts, and the pager a tap opens. Tests that check the server's
 * requests create a MediaUi.Requests on Launcher's server for one host. tearDown calls restore on
 * it and resets the shipped app so later tests get the server's default.
 */
package com.oa.client.media;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.oa.client.R;
import com.oa.launcher.Launcher;
import com.oa.stubs.FacebookGraphHandler;
import com.oa.stubs.InstagramApiHandler;
import com.oa.stubs.TwitpicHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Photos page of sample app 2: one source a test, its grid, its paging and its pager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

	private MediaUi.Requests mRequests;

	@After
	public void tearDown() throws Exception {
		// JUnit makes a new instance per test and only the request-reading tests set mRequests, so
		// it is null for the others.
		if (mRequests != null) {
			mRequests.restore();
		}
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	public void picasaAlbumListsItsPhotosAndATapOpensThePagerAtThatPhoto() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Photos", "Opening night");
		assertEquals(8, MediaUi.shown(main));
		assertTrue(Launcher.texts(main).contains("Quay Stage at dusk"));
		// A loaded photo hides its row's loading wheel.
		Launcher.idle(1000);
		assertEquals(View.GONE, MediaUi.row(main, 0).findViewById(R.id.loadingPicture).getVisibility());

		MediaUi.tap(main, MediaUi.row(main, 1));
		// Row 1 is the second photo, so the pager of all 8 photos opens at item 1 and shows that
		// photo's title.
		ViewPager pager = (ViewPager) MediaUi.waitForView(main, R.id.photoGallery);
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(Launcher.texts(main).contains("Soundcheck"));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void onTheTabletATapOpensThePagerAtThatPhoto() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Photos", "Opening night");
		// On the tablet the pager also opens at the tapped row's position, here the third photo.
		MediaUi.tap(main, MediaUi.row(main, 2));
		ViewPager pager = (ViewPager) MediaUi.waitForView(main, R.id.photoGallery);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(Launcher.texts(main).contains("Brass section"));
	}

	@Test
	public void flickrPhotosetListsItsPhotos() throws Exception {
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Photos", "Warehouse nights");
		assertEquals(8, MediaUi.shown(main));
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Harbour lights"));
		assertTrue(texts.toString(), texts.contains("Tenor solo"));
	}

	@Test
	public void twitpicMoreAsksForTheNextPageNumberAndRefreshForTheFirst() throws Exception {
		mRequests = new MediaUi.Requests(Launcher.server(), TwitpicHandler.HOST);
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Photos", "On the quay");
		// The first load asks for page 1 of the user's photos and shows 20.
		assertTrue(mRequests.last("/2/users/show.json").endsWith("username=harbourjazz&page=1"));
		assertEquals(20, MediaUi.shown(main));

		// Pulling up asks for page 2, which adds 2 photos for 22 in all. Pulling down asks for
		// page 1 again and shows the first 20.
		MediaUi.pullUp(main);
		assertTrue(mRequests.last("/2/users/show.json").endsWith("&page=2"));
		assertEquals(22, MediaUi.shown(main));

		MediaUi.pullDown(main);
		assertTrue(mRequests.last("/2/users/show.json").endsWith("&page=1"));
		assertEquals(20, MediaUi.shown(main));
	}

	@Test
	public void instagramMoreFollowsTheNextLinkAndRefreshStartsOver() throws Exception {
		mRequests = new MediaUi.Requests(Launcher.server(), InstagramApiHandler.HOST);
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Photos", "Instagram");
		// The first page holds 8 media; the one without a caption is not listed.
		assertEquals(7, MediaUi.shown(main));
		assertTrue(Launcher.texts(main).contains("The Warehouse doors #hjf2014"));

		MediaUi.pullUp(main);
		// Loading more follows the first page's next link, which carries a max_id, and adds 4
		// listed media.
		assertTrue(mRequests.last("/media/recent").contains("max_id=745102934890881_1574083"));
		assertEquals(11, MediaUi.shown(main));

		MediaUi.pullDown(main);
		// A refresh asks again with no max_id, and the list stays at 11.
		assertFalse(mRequests.last("/media/recent").contains("max_id"));
		assertEquals(11, MediaUi.shown(main));
	}

	@Test
	public void facebookAlbumListsItsPhotosWithTheAppToken() throws Exception {
		mRequests = new MediaUi.Requests(Launcher.server(), FacebookGraphHandler.HOST);
		Activity main = MediaUi.launch("2");
		MediaUi.open(main, "Photos", "Backstage");
		// The album's photos are requested with an access_token in the query.
		assertTrue(mRequests.last("/photos").startsWith("/10152402847211234/photos?access_token="));
		assertEquals(8, MediaUi.shown(main));
		assertTrue(Launcher.texts(main).contains("Vinyl stall"));
	}
}
