/*
 * Opens the sample app's Headliner page on the phone and on the tablet and runs the same check:
 * the person's name is followed on screen by six label and value pairs in a fixed order, and the
 * image view holds a bitmap as wide as HEADLINER_SIZE. The phone test also checks the text that
 * share sends. No shipped app is set, so both tests start the default app and need no tearDown.
 */
package com.oa.client.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.launcher.Launcher;
import com.squareup.picasso.PicassoDrawableHax;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sample app's Headliner page (data_type biography): the person's image, birthday and city,
 * then the page's own fields (BIOGRAPHY_FIELDS) in their order; and share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BiographyPageTest {

	/** The width of media/1/headliner.png, the person's image. */
	private static final int HEADLINER_SIZE = 200;


	@Test
	public void showsThePersonWithTheirFieldsAndSharesIt() {
		Activity main = Launcher.start(null);
		Pages.open(main, "Headliner");
		check(main);
		Intent message = Pages.share(main);
		assertEquals("About Marta Quintela - " + OAConfig.getAppUrl(), message.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void tabletShowsThePersonWithTheirFields() {
		Activity main = Launcher.start(null);
		Pages.open(main, "Headliner");
		check(main);
	}

	private static void check(Activity main) {
		List<String> texts = Launcher.texts(main);
		// at > 0 also requires that the name is not the first text on screen.
		int at = texts.indexOf("Marta Quintela");
		assertTrue(texts.toString(), at > 0);
		// subList(at + 1, at + 13) takes the 12 texts after the name, six pairs; it throws if
		// fewer follow.
		assertEquals(Arrays.asList("Birthday", "1979-04-12", "City", "Porto", "Instrument", "Tenor saxophone",
				"Band", "Marta Quintela Quartet", "Latest album", "Low Tide (2013)",
				"Plays", "Saturday 12 July, 22:00, The Warehouse"), texts.subList(at + 1, at + 13));
		ImageView image = (ImageView) main.findViewById(R.id.biography_image);
		// The drawable Picasso sets is unwrapped to reach its bitmap; the message shows the width,
		// or null when no bitmap is there.
		Bitmap shown = new PicassoDrawableHax(image.getDrawable()).getBitmap();
		assertTrue(String.valueOf(shown == null ? null : shown.getWidth()), shown != null && shown.getWidth() == HEADLINER_SIZE);
	}
}
