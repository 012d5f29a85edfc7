/*
 * Static helpers shared by the media tests, normally used in this order: launch selects the
 * shipped app and starts the main activity, and open taps a page and source and waits for the
 * grid's first load. After that, rows are read or tapped, pullDown and pullUp refresh or page, and
 * audioService and notification inspect playback. Every wait is a loop of step, which advances the
 * main looper's clock by 50 ms and then calls Launcher.idle(30), so 200 steps make the 10 s limit.
 * Requests wraps one host's handler on the server to record each path and query, and restore must
 * run after the test to put the handler back.
 */
package com.oa.client.media;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.oa.client.R;
import com.oa.client.audio.AudioBinder;
import com.oa.client.audio.AudioService;
import com.oa.client.widget.view.HorizontialListView;
import com.oa.client.widget.view.twowaygridview.TwoWayAdapterView;
import com.oa.launcher.Launcher;
import com.oa.stubs.HostHandler;
import com.oa.stubs.StubRequest;
import com.oa.stubs.StubResponse;
import com.oa.stubs.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media pages' tests' ways in: the app of an app id, what a finger does beyond a tap (drags a
 * strip, pulls a grid down at its start to refresh and up at its end for more; each gesture runs
 * the main looper's clock on by a second for the scroll animations), the grid's rows, and the
 * requests a host of the stand-in server gets, the audio service and its notification.
 */
final class MediaUi {

	private MediaUi() {
	}

	/** Starts the app built for the given app id and gives its main screen. */
	static Activity launch(String appId) throws IOException {
		// The shipped app must be set before Launcher.start; the caller's tearDown resets it.
		Launcher.server().getBackend().setShippedApp(appId);
		Activity main = Launcher.start(null);
		// A null from Launcher.start is taken to mean the app closed as it started.
		assertNotNull("The app closed at its start", main);
		return main;
	}

	/** The app's AudioService, bound to as the app binds to it. */
	@SuppressWarnings("unchecked")
	static AudioService audioService() {
		// A one-slot array lets the anonymous connection hand the service back to this method.
		final AudioService[] bound = new AudioService[1];
		Context app = RuntimeEnvironment.getApplication();
		app.bindService(new Intent(app, AudioService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The binder is the app's AudioBinder, whose getService gives the running service;
				// the generic cast is unchecked.
				bound[0] = ((AudioBinder<AudioService>) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback runs on the main looper, so step must run before bound[0] is
		// read; otherwise it is still null and the assertion fails.
		step();
		assertNotNull("AudioService not bound", bound[0]);
		return bound[0];
	}

	/** The service's foreground notification as it shows (its layout), or null without one. */
	static View notification(AudioService service) {
		Notification n = shadowOf(service).getLastForegroundNotification();
		// A notification can still be recorded as the last one after foreground was stopped, so
		// both checks are needed before it counts as shown.
		if (n == null || shadowOf(service).isForegroundStopped()) return null;
		// Applying the RemoteViews inflates a new view tree each call, showing the notification as
		// it is at that moment.
		return n.contentView.apply(RuntimeEnvironment.getApplication(), null);
	}

	/** The requests (path?query) that a host with a handler gets from now on, until restored. */
	static final class Requests {
		/**
		 * The list is synchronized because the handler can add to it while the test reads it; last
		 * also locks it while scanning.
		 */
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		private final StubServer mServer;
		private final String mHost;
		private final HostHandler mReal;

		Requests(StubServer server, String host) {
			mServer = server;
			mHost = host;
			// The current handler is kept, so requests still get its responses and restore can put
			// it back.
			mReal = server.getHost(host);
			assertNotNull("No handler for " + host, mReal);
			server.addHost(host, new HostHandler() {
				@Override
				public StubResponse handle(StubRequest request) throws IOException {
					// Records the path plus "?query" when there is a query; e.g. path /a with
					// query page=1 gives /a?page=1, and with no query it gives just /a.
					seen.add(request.path + (request.query != null ? "?" + request.query : ""));
					return mReal.handle(request);
				}
			});
		}

		/** The last request of a path that holds the given text. */
		String last(String part) {
			synchronized (seen) {
				// Scans from the newest entry back and gives the first match; null when no entry
				// holds the text.
				for (int i = seen.size() - 1; i >= 0; i--) {
					if (seen.get(i).contains(part)) return seen.get(i);
				}
			}
			return null;
		}

		void restore() {
			mServer.addHost(mHost, mReal);
		}
	}

	/**
	 * Opens a page from the menu and, if given, one of its sources from the source strip; with a
	 * pull-to-refresh grid, waits until its first load is shown.
	 */
	static void open(Activity main, String page, String source) {
		// The same strip tap serves both the page and the source; the source strip appears only
		// after the page opens, hence the waitFor.
		tapInStrip(main, page);
		if (source != null) {
			waitFor(main, source);
			tapInStrip(main, source);
		}
		// Also runs for pages without a pull-to-refresh view, where it returns after ten steps.
		waitLoaded(main);
	}

	/** Taps a shown text of a horizontal strip, dragging the strip first when it is off screen. */
	private static void tapInStrip(Activity main, String text) {
		View view = Launcher.find(main, text);
		assertNotNull("No \"" + text + "\": " + Launcher.texts(main), view);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int right = main.getWindow().getDecorView().getWidth();
		// The view is off screen when its right edge passes the window's width; e.g. at 700, 200
		// wide, in an 800 window, the drag is -(700+200-800+80) = -180.
		if (at[0] + view.getWidth() > right) {
			View strip = view;
			// Climbs to the HorizontialListView that holds the text, or stops at the top-most View
			// when there is none.
			while (!(strip instanceof HorizontialListView) && strip.getParent() instanceof View) {
				strip = (View) strip.getParent();
			}
			// The strip moves once the finger has gone past the touch slop: a margin for that.
			drag(main, strip, -(at[0] + view.getWidth() - right + 80), 0);
		}
		tap(main, view);
	}

	/**
	 * Taps a view (Launcher.tap) and runs the main looper's clock on a little, as a phone's time
	 * goes on: a list's item click comes after its pressed-state delay.
	 */
	static void tap(Activity main, View view) {
		Launcher.tap(main, view);
		step();
	}

	/** Lets the app work for a moment, the main looper's clock going on with it. */
	static void step() {
		// Advances the main looper's clock by 50 ms, running whatever falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Launcher.idle(30);
	}

	/** Lets the app work until the text shows (10 s at most). */
	static void waitFor(Activity main, String text) {
		// Gives up after 200 steps and lets the assertion report the screen's texts.
		for (int i = 0; i < 200 && Launcher.find(main, text) == null; i++) {
			step();
		}
		assertNotNull("No \"" + text + "\": " + Launcher.texts(main), Launcher.find(main, text));
	}

	/** Lets the app work until a view of that id shows (10 s at most), and gives it. */
	static View waitForView(Activity main, int id) {
		for (int i = 0; i < 200 && main.findViewById(id) == null; i++) {
			step();
		}
		View v = main.findViewById(id);
		assertNotNull("No view " + main.getResources().getResourceEntryName(id), v);
		// One extra step after the view appears, so it can lay out before the caller uses it.
		step();
		return v;
	}

	/**
	 * Lets the app work until the page's pull-to-refresh view, if it has one, has ended its load
	 * and shows what it loaded (10 s at most).
	 */
	static void waitLoaded(Activity main) {
		for (int i = 0; i < 200; i++) {
			step();
			View v = main.findViewById(R.id.pullableView);
			if (v == null) {
				// With no pull-to-refresh view after ten steps, the page is taken as one without a
				// grid and the wait ends.
				if (i >= 10) return;
				continue;
			}
			// The load counts as done when the refresh has ended and the grid has an adapter; two
			// more steps let the rows lay out. After 200 steps the method returns without failing.
			if (!((PullToRefreshBase<?>) v).isRefreshing() && grid(main).getAdapter() != null) {
				step();
				step();
				return;
			}
		}
	}

	/** The shown grid (or list) of the page's pull-to-refresh view. */
	static View pullable(Activity main) {
		View v = main.findViewById(R.id.pullableView);
		assertNotNull("No pullable view on the screen", v);
		return v;
	}

	/** The grid (or list) inside the page's pull-to-refresh view. */
	static TwoWayAdapterView<?> grid(Activity main) {
		return (TwoWayAdapterView<?>) ((PullToRefreshBase<?>) pullable(main)).getRefreshableView();
	}

	/** How many rows the grid shows. */
	static int shown(Activity main) {
		// Counts the adapter's items, which can be more than the laid-out children that row
		// reaches.
		return grid(main).getAdapter().getCount();
	}

	/** The grid's laid-out row at a position from its start (its first rows). */
	static View row(Activity main, int position) {
		// getChildAt indexes laid-out children, so the position counts from the first visible row;
		// a row that is not laid out gives null.
		return ((ViewGroup) grid(main)).getChildAt(position);
	}

	/** Scrolls the grid to its start and pulls it down from there: a refresh. */
	static void pullDown(Activity main) {
		pull(main, 0, 400);
	}

	/** Scrolls the grid to its end and pulls it up from there: the next page. */
	static void pullUp(Activity main) {
		pull(main, Integer.MAX_VALUE, -400);
	}

	private static void pull(Activity main, int scrollTo, float dy) {
		// The target is clamped to the last item, e.g. Integer.MAX_VALUE with 20 shown gives 19,
		// while 0 stays at the first.
		grid(main).setSelection(Math.min(scrollTo, shown(main) - 1));
		// Lets the selection's scroll settle before the finger goes down.
		Launcher.idle(200);
		drag(main, pullable(main), 0, dy);
		// A pull starts a load, so this waits for it to end.
		waitLoaded(main);
	}

	/** A finger put on the middle of the view, moved by (dx, dy) in steps and lifted. */
	static void drag(Activity activity, View view, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		if (dy > 0) {
			// A downward pull starts near the top, a quarter of the height but at most 60 px in,
			// and an upward pull starts as far in from the bottom; e.g. a 400-high view pulled
			// down starts 60 px below its top.
			y = at[1] + Math.min(view.getHeight() / 4f, 60);
		} else if (dy < 0) {
			y = at[1] + view.getHeight() - Math.min(view.getHeight() / 4f, 60);
		}
		// All events share the down time t: 20 moves come 10 ms apart, then the up comes 10 ms
		// after the last move.
		long t = SystemClock.uptimeMillis();
		Launcher.touch(activity, t, t, MotionEvent.ACTION_DOWN, x, y);
		int steps = 20;
		for (int i = 1; i <= steps; i++) {
			Launcher.touch(activity, t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
		}
		Launcher.touch(activity, t, t + steps * 10 + 10, MotionEvent.ACTION_UP, x + dx, y + dy);
		// One second of looper clock lets the scroll and refresh animations finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
