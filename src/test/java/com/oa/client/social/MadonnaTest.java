/*
 * Starts app 3 with its configuration handed to the splash activity in the extras, not fetched,
 * after the tablet navigation value in the JSON text is switched to nav_madonna. It then waits
 * until every card shows its first entry. Each card is checked by slicing the shown texts from its
 * title onward, so the texts must come in screen order with each card's texts next to each other.
 */
package com.oa.client.social;

import android.app.Activity;
import android.os.Bundle;

import com.oa.client.ui.OASplashActivity;
import com.oa.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Madonna cards of the social pages: app 3 as the builder hands it in with the Madonna
 * navigation on the tablet; each card shows its page's first entry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MadonnaTest {

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void cardsShowTheFirstEntryOfEachPage() throws Exception {
		// The config file that the server holds for app 3.
		String json = new String(Files.readAllBytes(new File(Launcher.server().getDataDir(),
				"appbuilder.example/apps/3/config.json").toPath()), StandardCharsets.UTF_8);
		Bundle extras = new Bundle();
		extras.putString(OASplashActivity.APP_JSON_DATA_FROM_BUILDER,
				json.replace("\"navigation_tablet\": \"nav_lateral\"", "\"navigation_tablet\": \"nav_madonna\""));
		Activity main = Launcher.start(extras);
		String facebook = "New problems in the cave: twelve fresh boulders from V0 to V7, set by Mei and Jonas. Come and flash them!";
		String gplus = "Twelve new boulders in the cave, V0 to V7. Who flashes the pink one first?";
		String tweet = "Comp wall is ready! Qualifiers Saturday 10:00. #kestrelcomp";
		// The cards fill in as each service answers, so the test waits (up to 10 s) for all four
		// texts.
		List<String> texts = Social.waitFor(main, facebook, gplus, tweet, "05-06-14");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(facebook, gplus, tweet, "05-06-14")));
		// Title, then the entry: Facebook's post, Google+'s author, date and post, the tweet, and
		// the topic's newest tweet with its date.
		assertEquals(Arrays.asList("Facebook", "Kestrel Climbing Wall", facebook), texts.subList(texts.indexOf("Facebook"), texts.indexOf("Facebook") + 3));
		assertEquals(Arrays.asList("Google+", "Kestrel Climbing Wall", "05-06-14", gplus), texts.subList(texts.indexOf("Google+"), texts.indexOf("Google+") + 4));
		assertEquals(Arrays.asList("Twitter", "Kestrel Climbing Wall", "@kestrelwall", tweet), texts.subList(texts.indexOf("Twitter"), texts.indexOf("Twitter") + 4));
		assertEquals(Arrays.asList("Competition", "Kestrel Climbing Wall", "@kestrelwall", tweet, "05-06-14"), texts.subList(texts.indexOf("Competition"), texts.indexOf("Competition") + 5));
	}
}
