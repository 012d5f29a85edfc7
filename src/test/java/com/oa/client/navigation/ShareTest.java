/*
 * Checks the plain text the share button sends for app 7: share taps the button, takes the chooser
 * that was started, and returns the ACTION_SEND intent wrapped inside it. With a detail open, the
 * subject is the page and the text joins the item's title, its link and the app address. With only
 * a module on screen, the subject and text come from the module. tearDown clears the shipped app
 * on the shared backend.
 */
package com.oa.client.navigation;

import android.app.Activity;
import android.content.Intent;

import com.oa.client.R;
import com.oa.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The top bar's share button shares the open detail, or else the module on screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
	}

	/** Taps the share button; gives the plain text sent to the chooser it starts. */
	private static Intent share(Activity main) {
		Launcher.tap(main, main.findViewById(R.id.share_button));
		// The chooser is read from the application's record of started activities.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send;
	}

	@Test
	public void shareSendsTheOpenDetail() throws Exception {
		Launcher.server().getBackend().setShippedApp("7");
		Activity main = Launcher.start(null);
		Launcher.tap(main, "News");
		Launcher.tap(main, "The ferry gallery reopens");
		Intent send = share(main);
		assertEquals("News", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the item's title, a space, its link, then " - " and the app address.
		assertEquals("The ferry gallery reopens https://www.riverton.example/museum/news/1 - https://appbuilder.example/d/7",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareSendsTheModuleWithoutDetail() throws Exception {
		Launcher.server().getBackend().setShippedApp("7");
		Activity main = Launcher.start(null);
		Launcher.tap(main, "Visit");
		Intent send = share(main);
		assertEquals("Riverton Museum", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Without a detail, the text names the module and ends with " - " and the app address, as
		// for a detail.
		assertEquals("Contact Riverton Museum - https://appbuilder.example/d/7", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
