/*
 * Helpers that act on the launched app as a user would and read back what it did. open finds a
 * menu entry through Launcher and swipes its enclosing HorizontialListView left with drag until
 * the entry's right edge is inside the window width, then taps it. drag sends a down, ten moves
 * and an up through Launcher.touch. started reads the next intent from Robolectric's shadow of the
 * activity, and shared and share build on it to unwrap a chooser. fragment searches the support
 * fragment managers recursively.
 */
package com.oa.client.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.oa.client.R;
import com.oa.client.widget.view.HorizontialListView;
import com.oa.launcher.Launcher;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the page tests do on the screen as a user: open a page from the menu (swiping the phone's
 * tab bar to it first when it lies past the screen's edge), drag a finger, share, and look at what
 * the app started or which fragment it shows.
 */
final class Pages {

	private Pages() {}

	/** Taps the page's menu entry, swiping the tab bar left until the entry is on the screen. */
	static void open(Activity main, String page) {
		View entry = Launcher.find(main, page);
		// The failure message lists every shown text, so a page name missing from the menu is easy
		// to see.
		assertNotNull(page + " in the menu: " + Launcher.texts(main), entry);
		int width = main.getWindow().getDecorView().getWidth();
		// At most five half-width swipes, e.g. 540 px each on a 1080 px window; if the entry is
		// still past the edge after them, the tap below runs anyway.
		for (int i = 0; i < 5 && right(entry) > width; i++) {
			View bar = entry;
			// The entry must sit inside a HorizontialListView; the walk up the parents stops at
			// the first one.
			while (!(bar instanceof HorizontialListView)) {
				bar = (View) bar.getParent();
			}
			drag(main, bar, -width / 2f, 0);
		}
		Launcher.tap(main, page);
	}

	/**
	 * The view's right edge in window coordinates: its left position plus its width.
	 */
	private static int right(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[0] + view.getWidth();
	}

	/** Puts a finger on the middle of the view, moves it by (dx, dy) in steps, and lifts it. */
	static void drag(Activity activity, View view, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The finger starts at the view's centre in window coordinates.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		Launcher.touch(activity, now, now, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves 20 ms apart, each adding a tenth of the offset, e.g. dx -540 moves 54 px a
		// step; the up at 220 ms lands on the full offset.
		for (int i = 1; i <= 10; i++) {
			Launcher.touch(activity, now, now + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		}
		Launcher.touch(activity, now, now + 220, MotionEvent.ACTION_UP, x + dx, y + dy);
		Launcher.idle(300);
	}

	/** Taps the shown text whose tap starts something at once (no page to load after it). */
	static void press(Activity main, String text) {
		View view = Launcher.find(main, text);
		assertNotNull("No \"" + text + "\" on the screen: " + Launcher.texts(main), view);
		Launcher.tap(main, view);
	}

	/** Taps the top bar's share button and gives the message that the chooser offers. */
	static Intent share(Activity main) {
		Launcher.tap(main, main.findViewById(R.id.share_button));
		return shared(main);
	}

	/** The message of the share chooser that the app started last. */
	static Intent shared(Activity main) {
		// The app wraps its message in a chooser, so the chooser's EXTRA_INTENT is the ACTION_SEND
		// message that is checked and returned.
		Intent chooser = started(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent message = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, message.getAction());
		return message;
	}

	/** The intent that the app started last (outside itself or not). */
	static Intent started(Activity main) {
		// Robolectric removes each started intent as it hands it out, so every intent can be read
		// only once and a later call gets the next one.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull("the app started nothing", intent);
		return intent;
	}

	/** The shown fragment of that class, looked for through the fragments' own managers. */
	static <T> T fragment(Activity main, Class<T> type) {
		T found = find(((FragmentActivity) main).getSupportFragmentManager(), type);
		assertNotNull(type.getSimpleName() + " is not shown", found);
		return found;
	}

	/**
	 * Depth-first: a fragment matches only when it is added, visible and of the type; otherwise
	 * its child manager is searched, so nested fragments are found. A null list or null entries
	 * are skipped, and null comes back when nothing matches.
	 */
	private static <T> T find(FragmentManager manager, Class<T> type) {
		List<Fragment> fragments = manager.getFragments();
		if (fragments == null) {
			return null;
		}
		for (Fragment fragment : fragments) {
			if (fragment == null || !fragment.isAdded()) {
				continue;
			}
			if (type.isInstance(fragment) && fragment.isVisible()) {
				return type.cast(fragment);
			}
			T inner = find(fragment.getChildFragmentManager(), type);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}
}
