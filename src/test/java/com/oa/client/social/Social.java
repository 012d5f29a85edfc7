/*
 * Helpers for the social tests. open ships app 3 through the server's backend and taps a menu
 * entry; tap, drag and scrollTo each let the app idle afterwards, so its work is done before the
 * next assertion. The list is found by a depth-first search of the visible view tree for the first
 * PullToRefreshBase. rows, pullUp and pullDown all go through that search, so a screen with two
 * lists uses the first visible one.
 */
package com.oa.client.social;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.oa.client.widget.view.twowaygridview.TwoWayAdapterView;
import com.oa.launcher.Launcher;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the social pages' tests do as a user: start the sample app 3 (Kestrel Climbing Wall) and
 * open one of its pages, drag a list, pull it to refresh or for more, count its rows.
 */
final class Social {

	/**
	 * The backend's id of the sample app.
	 */
	static final String APP = "3";

	private Social() {
	}

	/** Starts app 3 and opens the page from the menu. */
	static Activity open(String page) throws Exception {
		// Set before the start, so that the launched app is app 3.
		Launcher.server().getBackend().setShippedApp(APP);
		Activity main = Launcher.start(null);
		tap(main, page);
		return main;
	}

	/**
	 * Taps the shown text and lets the app work, the main looper's clock moving on too: a list
	 * performs a row's click in a delayed post.
	 */
	static void tap(Activity activity, String text) {
		Launcher.tap(activity, text);
		// The looper's clock moves on by a second, so the row click's delayed post runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Launcher.idle(100);
	}

	/** Lets the app work until the screen shows all the texts (at most 10 s); the texts then. */
	static List<String> waitFor(Activity activity, String... texts) {
		List<String> shown = Launcher.texts(activity);
		// Polls every 200 ms until all the texts are shown or 10 s of wall time pass; the last
		// texts read are returned even if some are missing, so callers still assert on them.
		for (long end = System.currentTimeMillis() + 10000; !shown.containsAll(Arrays.asList(texts))
				&& System.currentTimeMillis() < end; shown = Launcher.texts(activity)) {
			Launcher.idle(200);
		}
		return shown;
	}

	/** The shown pull-to-refresh list of the screen. */
	static PullToRefreshBase<?> pullable(Activity activity) {
		PullToRefreshBase<?> found = pullable(activity.getWindow().getDecorView());
		if (found == null) {
			throw new AssertionError("No list on the screen: " + Launcher.texts(activity));
		}
		return found;
	}

	private static PullToRefreshBase<?> pullable(View view) {
		// A hidden view and its whole subtree are skipped, so a list in a hidden pane is never
		// picked.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof PullToRefreshBase) {
			return (PullToRefreshBase<?>) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				PullToRefreshBase<?> found = pullable(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The entries of the page's list (without a list's header and footer rows). */
	static int rows(Activity activity) {
		View list = pullable(activity).getRefreshableView();
		// The refreshable view must be either a standard AdapterView or a TwoWayAdapterView; any
		// other view fails the cast.
		Adapter adapter = list instanceof AdapterView ? ((AdapterView<?>) list).getAdapter()
				: ((TwoWayAdapterView<?>) list).getAdapter();
		// A ListView with header or footer views wraps its adapter, so it is unwrapped to count
		// the entries alone.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Scrolls the list to its end and pulls it up further: the next page. */
	static void pullUp(Activity activity) {
		// Twice: the rows' pictures arrive after the first scroll and make them taller.
		scrollTo(activity, Integer.MAX_VALUE);
		scrollTo(activity, Integer.MAX_VALUE);
		// An upward 600 px drag at the list's end pulls for the next page.
		drag(activity, pullable(activity), -600);
	}

	/** Scrolls the list to its start and pulls it down further: the newest entries. */
	static void pullDown(Activity activity) {
		scrollTo(activity, 0);
		drag(activity, pullable(activity), 600);
	}

	/** Scrolls the list to the row (its last for MAX_VALUE), as a finger's fling would. */
	private static void scrollTo(Activity activity, int position) {
		View list = pullable(activity).getRefreshableView();
		if (list instanceof AdapterView) {
			AdapterView<?> rows = (AdapterView<?>) list;
			// Clamped to the last index, e.g. MAX_VALUE with 20 rows selects 19; an empty adapter
			// gives -1.
			rows.setSelection(Math.min(position, rows.getAdapter().getCount() - 1));
		} else {
			TwoWayAdapterView<?> rows = (TwoWayAdapterView<?>) list;
			rows.setSelection(Math.min(position, rows.getAdapter().getCount() - 1));
		}
		Launcher.idle(600);
	}

	/** A finger's vertical drag from the middle of the view, in steps of 20 px, then lifted. */
	static void drag(Activity activity, View view, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// One move per 20 px, each 10 ms apart, e.g. dy 600 gives 30 moves and an up at 310 ms;
		// under 20 px there are no moves, only the down and the up.
		int steps = (int) Math.abs(dy) / 20;
		Launcher.touch(activity, down, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= steps; i++) {
			Launcher.touch(activity, down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / steps);
		}
		Launcher.touch(activity, down, down + 10 * steps + 10, MotionEvent.ACTION_UP, x, y + dy);
		// Waits 600 through Launcher.idle so the list's refresh or scroll can finish before the
		// caller reads the screen.
		Launcher.idle(600);
	}
}
