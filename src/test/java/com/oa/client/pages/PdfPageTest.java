/*
 * On the tablet configuration, opens the PDF page and checks that its web view loaded the PDF
 * through the embedded document viewer URL. It then checks that sharing sends the document's title
 * followed by that same URL, under the PDF share subject.
 */
package com.oa.client.pages;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.oa.client.R;
import com.oa.client.ui.module.ModulePdfFragment;
import com.oa.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sample app's Guide page (data_type pdf): its PDF in the web viewer, and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfPageTest {

	/**
	 * The viewer prefix with the PDF's address appended as it is, unencoded; both assertions
	 * compare against this exact string.
	 */
	private static final String VIEWER = "https://docs.google.com/gview?embedded=true&url="
			+ "https://www.harbourjazz.example/files/guide-2014.pdf";


	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void showsThePdfInTheViewerAndSharesIt() {
		Activity main = Launcher.start(null);
		Pages.open(main, "Guide");
		WebView view = (WebView) Pages.fragment(main, ModulePdfFragment.class).getView().findViewById(R.id.fragmentWebView);
		// Robolectric's shadow records the URL of the last loadUrl call on the web view.
		assertEquals(VIEWER, shadowOf(view).getLastLoadedUrl());

		Intent message = Pages.share(main);
		assertEquals("Festival guide 2014 " + VIEWER, message.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(main.getString(R.string.share_subject_pdf), message.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
