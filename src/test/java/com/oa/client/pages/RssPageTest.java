/*
 * Drives the feed page against the launcher's server and reads the app's SQLite tables through
 * DBManager to see what was stored. The tests cover list order, the detail's HTML with and without
 * an image, and the share intent. They also cover pull-to-refresh fetching again after the stored
 * rows are deleted, and the rule that items are replaced only when the feed's build date is newer
 * than the one kept in the RSS table. tearDown sets server answering back on after every test, so
 * the shared server responds in the next one whatever a test did.
 */
package com.oa.client.pages;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;

import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.ui.detail.DetailRssFragment;
import com.oa.client.ui.module.ModuleRssFragment;
import com.oa.client.widget.view.twowaygridview.PullToRefreshTwoWayGridView;
import com.oa.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The News page of the sample app (data_type rss): its feed at www.harbourjazz.example/feed.xml,
 * listed, opened, shared and pulled again; and the feed rules the list rests on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RssPageTest {

	/**
	 * The feed's key in both tables: RSS.url and RSS_DATA.rss_url.
	 */
	private static final String FEED = "https://www.harbourjazz.example/feed.xml";

	@After
	public void tearDown() throws Exception {
		Launcher.server().setAnswering(true);
	}

	@Test
	public void listsTheFeedAndOpensAnItemWithItsTextAndShare() {
		Activity main = Launcher.start(null);
		Pages.open(main, "News");
		List<String> texts = Launcher.texts(main);
		int first = texts.indexOf("Full programme published");
		int second = texts.indexOf("Marta Quintela Quartet to close Saturday night");
		int third = texts.indexOf("Volunteers wanted");
		// Only the relative order is checked; other texts may appear between the three titles.
		assertTrue(texts.toString(), first >= 0 && first < second && second < third);
		assertTrue(texts.contains("The Porto saxophonist brings her new album Low Tide to The Warehouse on Saturday at 22:00."));

		Launcher.tap(main, "Marta Quintela Quartet to close Saturday night");
		// The detail shows the item's date and then its author in a single text.
		assertTrue(Launcher.texts(main).contains("Mon, 12 May 2014 09:00:00 +0000 Festival team"));
		String page = content(main);
		// The item's image goes into the HTML as an img tag with class main_image.
		assertTrue(page, page.contains("<img src='https://appbuilder.example/media/1/headliner.png' class='main_image'/>"));
		assertTrue(page, page.contains("The Porto saxophonist brings her new album Low Tide"));

		// Pages.press taps the detail's own Share text, whereas Pages.share uses the top bar's
		// button.
		Pages.press(main, "Share");
		Intent message = Pages.shared(main);
		String text = message.getStringExtra(Intent.EXTRA_TEXT);
		// Only the prefix is compared: the title, a space, the link and " - "; whatever follows is
		// not checked.
		assertTrue(text, text.startsWith("Marta Quintela Quartet to close Saturday night https://www.harbourjazz.example/news/quintela-saturday - "));
		assertEquals(main.getString(R.string.share_subject_rss), message.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void tabletShowsTheItemBesideTheListWithoutAnImageItLacks() {
		Activity main = Launcher.start(null);
		Pages.open(main, "News");
		Launcher.tap(main, "Volunteers wanted");
		List<String> texts = Launcher.texts(main);
		// On the tablet the list stays beside the detail, so another item's title is still shown.
		assertTrue(texts.toString(), texts.contains("Full programme published"));
		assertTrue(texts.toString(), texts.contains("Fri, 25 Apr 2014 16:45:00 +0000 Festival team"));
		String page = content(main);
		assertTrue(page, page.contains("We are looking for forty volunteers"));
		// This item has no image, so the HTML holds no img tag at all.
		assertFalse(page, page.contains("<img src="));
	}

	@Test
	public void pullingTheListDownFetchesTheFeedAgain() {
		Activity main = Launcher.start(null);
		Pages.open(main, "News");
		assertEquals(3, items());
		// RSS_DATA is emptied so that the count after the pull can only come from a new fetch.
		db().delete("RSS_DATA", null, null);

		View list = Pages.fragment(main, ModuleRssFragment.class).getView().findViewById(R.id.pullableView);
		assertTrue(list instanceof PullToRefreshTwoWayGridView);
		// A 400 px downward drag from the list's middle pulls it to refresh.
		Pages.drag(main, list, 0, 400);
		// The looper's clock moves on by a second before the 1.5 s idle, so the refresh's delayed
		// posts run too.
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Launcher.idle(1500);
		assertEquals(3, items());
	}

	@Test
	public void theFeedsDateIsKeptAndAnUnchangedFeedLeavesTheStoredItems() throws Exception {
		Activity main = Launcher.start(null);
		Pages.open(main, "News");
		// The feed's lastBuildDate, parsed with the RFC 822 style pattern in English, in
		// milliseconds; the RSS row must hold exactly this value.
		long built = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
				.parse("Tue, 20 May 2014 18:30:00 +0000").getTime();
		assertEquals(built, lastUpdated());

		// The stored items, changed here, stay when the page opens again: the feed's
		// lastBuildDate is not newer than the kept one.
		rename("Volunteers wanted", "Volunteers still wanted");
		// Going to another page and back reloads the feed page, which checks the feed again.
		Pages.open(main, "About");
		Pages.open(main, "News");
		assertTrue(Launcher.texts(main).toString(), Launcher.texts(main).contains("Volunteers still wanted"));

		// A feed newer than the kept date replaces them.
		ContentValues older = new ContentValues();
		// One millisecond before the feed's date, so the feed now counts as newer: its items
		// replace the stored ones and the kept date is set back to the feed's.
		older.put("lastupdated", String.valueOf(built - 1));
		db().update("RSS", older, "url = ?", new String[] {FEED});
		Pages.open(main, "About");
		Pages.open(main, "News");
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Volunteers wanted"));
		assertFalse(texts.contains("Volunteers still wanted"));
		assertEquals(3, items());
		assertEquals(built, lastUpdated());
	}

	/** The HTML that the detail's web view shows. */
	private static String content(Activity main) {
		WebView web = (WebView) Pages.fragment(main, DetailRssFragment.class).getView().findViewById(R.id.webcontent);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static int items() {
		// Counts only the items stored for this feed.
		Cursor c = db().rawQuery("SELECT _id FROM RSS_DATA WHERE rss_url = ?", new String[] {FEED});
		int n = c.getCount();
		c.close();
		return n;
	}

	private static long lastUpdated() {
		Cursor c = db().rawQuery("SELECT lastupdated FROM RSS WHERE url = ?", new String[] {FEED});
		c.moveToFirst();
		// The feed's RSS row must exist; a NULL lastupdated gives -1, which no parsed date equals.
		long value = c.isNull(0) ? -1 : c.getLong(0);
		c.close();
		return value;
	}

	private static void rename(String title, String to) {
		ContentValues values = new ContentValues();
		values.put("title", to);
		// Renames every stored item that has exactly this title, in any feed.
		db().update("RSS_DATA", values, "title = ?", new String[] {title});
	}

	private static SQLiteDatabase db() {
		// The app's own database instance, so the test reads and changes what the app uses.
		return DBManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase();
	}
}
