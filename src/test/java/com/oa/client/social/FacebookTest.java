/*
 * Runs the shipped app 3 through Social.open and checks the Facebook page against the server's
 * prepared Graph data, reading stored posts through DBManager. The counts follow the paging: the
 * first Graph page has 25 items and two are skipped, so 23 are stored while the list shows 20
 * rows; the next page adds 7 posts, for 30. tearDown clears the shipped app and turns answering
 * back on, so later tests start with the default app and the server online.
 */
package com.oa.client.social;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.oa.client.R;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Facebook page of app 3 (Graph page 201948373215, its feed of 32 items with a like and a
 * friend approval the module skips, 25 a Graph page): header, posts, a post's comments, share,
 * paging, and the stored posts when offline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookTest {

	/**
	 * Stored post ids are this page id, an underscore and a number.
	 */
	private static final String PAGE_ID = "201948373215";
	private static final String NEWEST = "New problems in the cave: twelve fresh boulders from V0 to V7, set by Mei and Jonas. Come and flash them!";

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
		Launcher.server().setAnswering(true);
	}

	@Test
	public void pageShowsTheHeaderAndTheFirstPageOfPosts() throws Exception {
		Activity main = Social.open("Facebook");
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
				"Kestrel Climbing Wall", "Climbing Gym, Sports & Recreation", "Likes 2846", NEWEST, "40 likes", "28 comments")));
		// The first Graph page holds 25 items: the like and the friend approval are skipped.
		List<String> stored = storedPostIds(main);
		assertEquals(23, stored.size());
		// Neither of the two skipped items' ids may appear among the stored posts.
		assertFalse(stored.contains(PAGE_ID + "_10300") || stored.contains(PAGE_ID + "_10301"));
		// 23 posts are stored, but the list shows only 20 rows.
		assertEquals(20, Social.rows(main));
	}

	@Test
	public void postShowsItsCommentsMoreOnDemandAndShares() throws Exception {
		Activity main = Social.open("Facebook");
		Social.tap(main, NEWEST);
		ListView list = (ListView) main.findViewById(R.id.custom_detail_facebook_list);
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Comment 1: See you there!") && texts.contains("Ines Carvalho"));
		// The post, then the 25 comments of the first Graph page; the end of the list asks for the rest.
		assertEquals(1 + 25, list.getAdapter().getCount());

		Social.tap(main, "Share");
		// The share goes out as a chooser that wraps the ACTION_SEND message.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(NEWEST, share.getStringExtra(Intent.EXTRA_TEXT));

		// A 4000 px upward drag (200 steps) reaches the list's end, which loads the remaining 3
		// comments: 28 in all.
		Social.drag(main, list, -4000);
		assertEquals(1 + 28, list.getAdapter().getCount());
	}

	@Test
	public void pullingDownGivesTheNewestAndPullingUpTheNextPage() throws Exception {
		Activity main = Social.open("Facebook");
		Social.pullDown(main);
		// The first Graph page again, not the one of the paging.next it left.
		assertEquals(23, storedPostIds(main).size());
		Social.pullUp(main);
		// paging.next: the last 7 items, all posts.
		assertEquals(30, storedPostIds(main).size());
		assertEquals(30, Social.rows(main));
		Social.pullDown(main);
		// After one more pull down, the first stored post in the page's order has the id ending in
		// 10220, and the newest post is shown.
		assertEquals(PAGE_ID + "_10220", storedPostIds(main).get(0));
		assertTrue(Launcher.texts(main).contains(NEWEST));
	}

	@Test
	public void offlineThePageShowsTheStoredPosts() throws Exception {
		// The first run fills the database and its activity is finished; with the server then
		// silent, the restarted app can fill the page only from what was stored.
		Social.open("Facebook").finish();
		Launcher.server().setAnswering(false);
		Activity main = Launcher.start(null);
		// The backend still ships app 3 from the open above, so a start and a menu tap are enough.
		Social.tap(main, "Facebook");
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Likes 2846") && texts.contains(NEWEST));
		assertEquals(20, Social.rows(main));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void tabletPageAndPostWithComments() throws Exception {
		Activity main = Social.open("Facebook");
		assertTrue(Launcher.texts(main).containsAll(Arrays.asList("Likes 2846", NEWEST)));
		Social.tap(main, "The summer comp wall is ready. Qualifiers start on Saturday at 10:00.");
		ListView list = (ListView) main.findViewById(R.id.custom_detail_facebook_list);
		// This post has 4 comments, all on the first page, so nothing more is loaded.
		assertEquals(1 + 4, list.getAdapter().getCount());
		// A 500 px drag scrolls down far enough to show the last comment.
		Social.drag(main, list, -500);
		assertTrue(Launcher.texts(main).contains("Comment 4: Can't wait to try the purple one."));
	}

	/** The stored posts of the page, as the page lists them. */
	private static List<String> storedPostIds(Activity main) {
		List<String> ids = new ArrayList<String>();
		// The cursor's rows come in the order the page lists them, and each row's id column is
		// collected.
		Cursor c = DBManager.getInstance(main).getFacebookDataFromId(PAGE_ID, null);
		try {
			while (c.moveToNext()) {
				ids.add(c.getString(c.getColumnIndex("id")));
			}
		} finally {
			c.close();
		}
		return ids;
	}
}
