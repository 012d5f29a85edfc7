/*
 * The same flow for the Google+ page: Social.open ships app 3, and the stored activities are
 * counted through DBManager.getGplusDataFromId. The 25 activities come 20 a page, so the list
 * shows 20 until a pull up fetches the other 5. An activity's 26 comments come newest first, 20 at
 * a time. tearDown clears the shipped app for later tests.
 */
package com.oa.client.social;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;

import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Google+ page of app 3 (25 public activities, 20 a page by nextPageToken): header, posts,
 * an activity's comments newest first with more on demand, paging.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GplusTest {

	private static final String GOOGLE_ID = "104729571836251980412";
	private static final String NEWEST = "Twelve new boulders in the cave, V0 to V7. Who flashes the pink one first?";

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	public void pageShowsTheProfileAndThePosts() throws Exception {
		Activity main = Social.open("Google+");
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Kestrel Climbing Wall", NEWEST,
				"+30 · 0 reshares · 26 replies", "Summer comp qualifiers this Saturday from 10:00. Sign up at the desk.")));
		assertEquals(20, Social.rows(main));
	}

	@Test
	public void postShowsItsCommentsNewestFirstAndMoreOnDemand() throws Exception {
		Activity main = Social.open("Google+");
		Social.tap(main, NEWEST);
		ListView list = (ListView) main.findViewById(R.id.custom_detail_gplus_list);
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Reply 26: Lovely new holds.")
				&& texts.indexOf("Reply 26: Lovely new holds.") < texts.indexOf("Reply 25: Count me in!"));
		// The activity itself plus the first 20 comments.
		assertEquals(1 + 20, list.getAdapter().getCount());
		Social.drag(main, list, -4000);
		// Reaching the end once loads the remaining 6 comments.
		assertEquals(1 + 26, list.getAdapter().getCount());
		// The second drag scrolls to the list's end, where the oldest reply now lies.
		Social.drag(main, list, -4000);
		assertTrue(Launcher.texts(main).toString(), Launcher.texts(main).contains("Reply 1: Count me in!"));
	}

	@Test
	public void pullingDownGivesTheNewestAndPullingUpTheNextPage() throws Exception {
		Activity main = Social.open("Google+");
		Social.pullDown(main);
		// The first page again, not the one of the token it left.
		assertEquals(20, stored(main));
		assertTrue(Launcher.texts(main).contains(NEWEST));
		Social.pullUp(main);
		// 20 from the first page plus 5 from the next.
		assertEquals(25, stored(main));
		assertEquals(25, Social.rows(main));
	}

	private static int stored(Activity main) {
		Cursor c = DBManager.getInstance(main).getGplusDataFromId(GOOGLE_ID, null);
		try {
			// Only the number of rows is read; the finally block closes the cursor even when
			// getCount throws.
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
