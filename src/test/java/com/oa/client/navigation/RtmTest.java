/*
 * Drives the RTM dialog that the splash shows when RTM is on: answerDialog finds the visible
 * dialog, fills in the app ids and the screenshot box, and taps Done, and Launcher.next follows
 * the activities started after it. With one id and no screenshots, the main screen opens on that
 * app. With a list and screenshots, each app passes through OARtmActivity and back to the splash
 * until the list is empty and the dialog shows again. The PNG files each app leaves under external
 * storage are then decoded and measured.
 */
package com.oa.client.navigation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.OAMainActivity;
import com.oa.client.ui.OARtmActivity;
import com.oa.client.ui.OARtmDialog;
import com.oa.client.ui.OASplashActivity;
import com.oa.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * RTM, reached as a debuggable build with R.bool.rtm true: the dialog's app id loads that app from
 * the backend by id; screenshot mode saves a PNG a page, app after app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtmTest {

	/** The RTM dialog the splash shows. */
	private static OARtmDialog dialog(Activity splash) {
		// Only a visible OARtmDialog counts, and the failure is an AssertionError with a message
		// rather than a NullPointerException later.
		for (Fragment f : ((FragmentActivity) splash).getSupportFragmentManager().getFragments()) {
			if (f instanceof OARtmDialog && f.isVisible()) {
				return (OARtmDialog) f;
			}
		}
		throw new AssertionError("The splash shows no RTM dialog");
	}

	/** Types the ids into the splash's RTM dialog, sets screenshot mode and taps Done. */
	private static void answerDialog(Activity splash, String ids, boolean screenshots) {
		View view = dialog(splash).getView();
		((EditText) view.findViewById(R.id.rtm_dialog_edit)).setText(ids);
		((CheckBox) view.findViewById(R.id.take_screenshots)).setChecked(screenshots);
		// performClick fires the button's listener without any touch events.
		view.findViewById(R.id.rtm_done_button).performClick();
	}

	@Test
	public void dialogLoadsTheAppOfItsId() throws Exception {
		// Called for its effect alone, ahead of rtm() and launch(null), in the same order in both
		// tests.
		Launcher.server();
		Launcher.rtm();
		Activity splash = Launcher.launch(null);
		// One id with screenshots off leads straight to the main screen.
		answerDialog(splash, "13", false);
		Activity main = Launcher.next(splash);
		assertEquals(OAMainActivity.class, main.getClass());
		assertEquals("13", OAConfig.getAppId());
		assertTrue(Launcher.texts(main).contains("Riverton Choir"));
		// "Show ads" was left unchecked: RTM hides them.
		assertFalse(OctopusApplication.canShowAdverts());
	}

	@Test
	public void screenshotModeSavesEveryPageOfEachApp() throws Exception {
		Launcher.server();
		Launcher.rtm();
		Activity splash = Launcher.launch(null);
		// The ids are comma separated; with screenshots on, each app goes through OARtmActivity in
		// list order.
		answerDialog(splash, "13,14", true);
		Activity rtm = Launcher.next(splash);
		assertEquals(OARtmActivity.class, rtm.getClass());
		// Done with 13, the splash starts again and loads 14, the list's next app.
		Activity again = Launcher.next(rtm);
		assertEquals(OASplashActivity.class, again.getClass());
		Activity rtmNext = Launcher.next(again);
		assertEquals(OARtmActivity.class, rtmNext.getClass());
		assertEquals("14", OAConfig.getAppId());
		Activity last = Launcher.next(rtmNext);
		// The list is used up after the last app, and the splash then shows the dialog again,
		// which dialog(last) checks by throwing if it does not.
		assertTrue(OAConfig.getRtmAppList().isEmpty());
		dialog(last);

		// Each shot is a file named "<app id>/<module>.png" under the "octopus" folder.
		File shots = new File(Environment.getExternalStorageDirectory(), "octopus");
		for (String shot : new String[] {"13/CONTACTS", "13/BIOGRAPHY", "14/BIOGRAPHY", "14/CONTACTS"}) {
			Bitmap png = BitmapFactory.decodeFile(new File(shots, shot + ".png").getPath());
			// Each shot must decode and be as wide as the first RTM activity's window, a
			// full-window capture.
			assertTrue(shot, png != null && png.getWidth() == rtm.getWindow().getDecorView().getWidth());
		}
	}
}
