/*
 * Opens the sample app's Contact page and presses each contact action, checking the action and
 * data of the intent that Pages.started returns. Telephony is switched on for the phone test and
 * off for the tablet test, where pressing the number must start nothing. The view helper presses
 * an action and returns the address of the ACTION_VIEW intent it starts.
 */
package com.oa.client.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.oa.client.R;
import com.oa.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sample app's Contact page (data_type contacts): its fields, and the intent of each action. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactPageTest {

	@Test
	public void showsTheContactAndEachActionStartsItsIntent() {
		Activity main = Launcher.start(null);
		// With telephony on, the phone number acts as a dial button.
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Pages.open(main, "Contact");
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Festival office"));
		assertTrue(texts.contains("Open Monday to Friday, 10:00 to 18:00. During the festival the office moves to the Quay Stage."));

		Pages.press(main, "+351 210 000 123");
		Intent call = Pages.started(main);
		// The number is dialed, not called, and the tel: data keeps its spaces.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+351 210 000 123", call.getData().toString());

		Pages.press(main, "hello@harbourjazz.example");
		Intent mail = Pages.started(main);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Mail goes as ACTION_SEND, with the address in the EXTRA_EMAIL array.
		assertArrayEquals(new String[] {"hello@harbourjazz.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// The other actions lie below the phone's screen: the user scrolls the list up.
		Pages.drag(main, main.findViewById(R.id.contact_buttons), 0, -100);
		assertEquals("http://facebook.com/harbourjazzfest", view(main, "harbourjazzfest"));
		assertEquals("http://twitter.com/harbourjazz", view(main, "@harbourjazz"));
		// A second 100 px drag brings the address action into view.
		Pages.drag(main, main.findViewById(R.id.contact_buttons), 0, -100);
		// The map query joins the address words with '+' and leaves out the postal code.
		assertEquals("https://maps.google.es/maps?q=Rua+do+Cais+12+Lisbon+Portugal",
				view(main, "Rua do Cais 12  1100-148 Lisbon Portugal"));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void aTabletWithoutTelephonyDoesNotDial() {
		Activity main = Launcher.start(null);
		// Telephony is turned off after the start but before the page opens.
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		Pages.open(main, "Contact");
		assertTrue(main.findViewById(R.id.contact_buttons) instanceof ListView);
		Pages.press(main, "+351 210 000 123");
		// Without telephony, pressing the number starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Taps the action's text and gives the address that the started view intent opens. */
	private static String view(Activity main, String action) {
		// Fails unless the press started an ACTION_VIEW intent, then returns its data as text.
		Pages.press(main, action);
		Intent intent = Pages.started(main);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData().toString();
	}
}
