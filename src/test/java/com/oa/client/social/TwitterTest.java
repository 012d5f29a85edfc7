/*
 * Robolectric tests that open the app's Twitter pages through the launcher helpers and check what
 * they show against the canned data the test server holds. The pages covered are the account
 * timeline, a single tweet with its pictures, hashtag link and action intents, the hashtag topic
 * page with its share, paging on pull-up, and the tablet layout. Each test opens its page with
 * Social.open and reads its texts or views. The tweet id in the expected intent URLs is read from
 * the same timeline file, so the test and the data stay in step. After every test the backend's
 * shipped app is reset.
 */
package com.oa.client.social;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.launcher.Launcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Twitter page (@kestrelwall's timeline of 28 tweets, three of them retweets) and the
 * favourite topic page (the search for #kestrelcomp, 31 tweets) of app 3, with the app-only token
 * of the consumer key settings: the account, the tweets, a tweet's pictures, links and intents,
 * the topic's search and its share, and more tweets on pulling up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwitterTest {

	/**
	 * The text of the timeline's newest tweet. newestTweetId checks that entry 0 of the timeline
	 * file carries exactly this text, so changing one means changing the other.
	 */
	private static final String NEWEST = "Comp wall is ready! Qualifiers Saturday 10:00. #kestrelcomp";

	@After
	public void tearDown() throws Exception {
		// Clears the shipped app after every test, so no test depends on what an earlier one left
		// on the backend.
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	public void timelineShowsTheAccountAndItsTweetsWithRetweets() throws Exception {
		Activity main = Social.open("Twitter");
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("@kestrelwall", "1874 tweets", "312 following",
				"2219 followers", NEWEST)));
		// A retweet shows its author, and who retweeted it.
		int retweet = texts.indexOf("Retweeted by Kestrel Climbing Wall");
		// retweet > 0 also fails when the line is missing, since indexOf gives -1 then. The
		// author's name must sit three texts before the retweet line, so reordering the row's text
		// views breaks this offset.
		assertTrue(texts.toString(), retweet > 0 && texts.get(retweet - 3).equals("Mei Tanaka"));
		// Only the first page of the 28-tweet timeline is listed before any pull-up.
		assertEquals(20, Social.rows(main));
	}

	@Test
	public void tweetShowsItsPicturesLinksAndIntents() throws Exception {
		Activity main = Social.open("Twitter");
		Social.tap(main, NEWEST);
		// The id is read after the tap, from the timeline file entry 0, whose text is checked to
		// equal NEWEST.
		String id = newestTweetId();
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.twitter_images)).getChildCount());

		TextView text = (TextView) Launcher.find(main, NEWEST);
		Spanned spanned = (Spanned) text.getText();
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		// Only the hashtag is a link. Clicking it must view the Twitter search for it, with '#'
		// encoded as %23.
		assertEquals(1, links.length);
		links[0].onClick(text);
		assertEquals("https://twitter.com/search?q=%23kestrelcomp",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// The buttons are under the pictures.
		Social.drag(main, main.findViewById(R.id.twitter_images), -600);
		// Each pair is a view id name, resolved by name at run time through getIdentifier, and the
		// URL prefix that the tweet id follows. For example, the reply button must view
		// .../intent/tweet?in_reply_to=<id>.
		String[][] buttons = {{"twitter_reply", "https://twitter.com/intent/tweet?in_reply_to="},
				{"twitter_retweet", "https://twitter.com/intent/retweet?tweet_id="},
				{"twitter_fav", "https://twitter.com/intent/favorite?tweet_id="}};
		for (String[] button : buttons) {
			Launcher.tap(main, main.findViewById(main.getResources().getIdentifier(button[0], "id", main.getPackageName())));
			// getNextStartedActivity takes the intent off the queue, so each button is checked
			// against the one intent it started.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(button[1] + id, intent.getDataString());
		}
		// A touch that a scroll cancels opens nothing.
		View reply = main.findViewById(R.id.twitter_reply);
		int[] at = new int[2];
		reply.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		// A down, then a cancel 50 ms later at the same point, one pixel inside the reply button's
		// top-left corner. This is the sequence a scrolling parent sends when it takes over a
		// touch.
		Launcher.touch(main, down, down, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
		Launcher.touch(main, down, down + 50, MotionEvent.ACTION_CANCEL, at[0] + 1, at[1] + 1);
		// Lets 300 ms pass, so any delayed click handling has run before the check.
		Launcher.idle(300);
		// Null because the loop above consumed every started intent and the cancelled touch
		// started none.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void topicShowsTheHashtagSearchAndSharesIt() throws Exception {
		Activity main = Social.open("Competition");
		List<String> texts = Launcher.texts(main);
		// The newest 20 of the search, from the account and its followers; no account header.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(NEWEST, "Ines Carvalho",
				"Training for the #kestrelcomp, fingers crossed.")));
		// The account header's tweet count is absent, which shows the topic page has no header.
		assertFalse(texts.contains("1874 tweets"));
		assertEquals(20, Social.rows(main));

		Social.tap(main, "Training for the #kestrelcomp, fingers crossed.");
		assertTrue(Launcher.texts(main).contains("@inescarvalho"));
		Launcher.tap(main, main.findViewById(R.id.share_button));
		// The started intent is a chooser. The share intent itself is carried in its EXTRA_INTENT.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is also the failure message, so a mismatch shows what was sent.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Talking about #kestrelcomp - "));
	}

	@Test
	public void pullingUpAsksForMoreTweets() throws Exception {
		Activity main = Social.open("Twitter");
		Social.pullUp(main);
		// count=40 of a timeline of 28.
		assertEquals(28, Social.rows(main));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void tabletTimelineAndTweet() throws Exception {
		Activity main = Social.open("Twitter");
		List<String> texts = Social.waitFor(main, "2219 followers", NEWEST);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2219 followers", NEWEST)));
		Social.tap(main, "Lead wall closed Tuesday morning for the rope check. Bouldering open as usual.");
		// The detail of the tapped tweet shows its retweet and favourite counts.
		assertTrue(Launcher.texts(main).toString(), Launcher.texts(main).containsAll(Arrays.asList("1 retweets", "2 favorites")));
	}

	private static String newestTweetId() throws Exception {
		// The same timeline JSON the server holds under its data directory, with the newest tweet
		// first.
		File timeline = new File(Launcher.server().getDataDir(), "api.twitter.com/timelines/kestrelwall.json");
		JSONArray tweets = new JSONArray(new String(Files.readAllBytes(timeline.toPath()), StandardCharsets.UTF_8));
		JSONObject newest = tweets.getJSONObject(0);
		// Guards against the file's order changing: a different first tweet would give the wrong
		// id to the intent checks.
		assertEquals(NEWEST, newest.getString("text"));
		return newest.getString("id_str");
	}
}
