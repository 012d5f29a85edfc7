/*
 * The app's host here: Robolectric stands in for the phone or tablet. It starts the stand-in server
 * of stubs/ and routes the app's URLs to it, launches OASplashActivity with the launcher's intent,
 * lets the splash load the config and start the next activity, starts that, and prints what the
 * screen shows and writes a PNG of it. The tests start the app through the same methods.
 *
 *   mvn -q test -Dtest=Launcher#phone            (or #tablet)
 *   options: -Dlaunch.app=<app id under stubs/data/appbuilder.example/apps>  -Dlaunch.png=<file>
 */
package com.oa.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenrofen.utils.OpenUDID.OpenUDID_manager;
import com.fenrofen.utils.prefs.SharedHelper;
import com.oa.client.OctopusApplication;
import com.oa.client.audio.AudioService;
import com.oa.client.model.DBManager;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.OASplashActivity;
import com.oa.client.ui.base.OAGcmBaseActivity;
import com.oa.stubs.DeviceCalendarProvider;
import com.oa.stubs.DeviceSaxParserFactory;
import com.oa.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/** The qualifiers of the tablet screen. */
	public static final String TABLET = "sw800dp-w1280dp-h800dp-land";

	/** How long each audio stream the app plays lasts (see playStreams). */
	public static final int STREAM_MS = 180000;

	private static StubServer sServer;

	@Test
	public void phone() throws Exception {
		run();
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tablet() throws Exception {
		run();
	}

	private static void run() throws Exception {
		server();
		String app = System.getProperty("launch.app");
		if (app != null) {
			sServer.getBackend().setShippedApp(app);
		}
		Activity main = start(null);
		if (main == null) {
			System.out.println("The app closed at its start.");
			return;
		}
		for (String line : texts(main)) {
			System.out.println(line);
		}
		File png = new File(System.getProperty("launch.png", "target/launcher/screen.png"));
		screenshot(main, png);
		System.out.println("Screen: " + png.getAbsolutePath());
	}

	/**
	 * The stand-in server of this JVM, started once, with every URL routed to it (and the device's
	 * XML parsers installed).
	 */
	public static StubServer server() throws IOException {
		if (sServer == null) {
			sServer = StubServer.start(0);
			StubServer.routeAllUrls();
			DeviceSaxParserFactory.install();
		}
		return sServer;
	}

	/**
	 * Launches the splash as the phone's launcher does (extras, if given, go in its intent), waits
	 * until it starts the next activity and starts that. Gives the started activity, or null when
	 * the splash closed without starting one.
	 */
	public static Activity start(Bundle extras) {
		return next(launch(extras));
	}

	/**
	 * Launches the splash as the phone's launcher does, in a new process (the stand-in server
	 * started), and gives it without waiting (RTM's dialog waits there for its app id).
	 */
	public static Activity launch(Bundle extras) {
		try {
			server();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		newProcess();
		bindAudioService();
		playStreams();
		// The phone's calendar provider (its calendars and events stay in its database).
		Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (extras != null) {
			launch.putExtras(extras);
		}
		return Robolectric.buildActivity(OASplashActivity.class, launch).setup().get();
	}

	/**
	 * Waits until the activity starts another one and starts that; null when it finished
	 * without starting one.
	 */
	public static Activity next(Activity from) {
		Intent next = null;
		for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
			idle(100);
			next = shadowOf(from).getNextStartedActivity();
			if (next == null && from.isFinishing()) {
				return null;
			}
		}
		if (next == null) {
			throw new IllegalStateException(from.getClass().getSimpleName() + " started nothing in 30 s");
		}
		return startNext(next);
	}

	/**
	 * Makes this process a debuggable build with R.bool.rtm true: the application's debuggable
	 * flag, and the debug and rtm flags OctopusApplication computes from it at its start.
	 */
	public static void rtm() {
		try {
			OctopusApplication app = (OctopusApplication) OctopusApplication.getStaticContext();
			app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
			for (String flag : new String[] {"mDebug", "mRtm"}) {
				Field f = OctopusApplication.class.getDeclaredField(flag);
				f.setAccessible(true);
				f.setBoolean(app, true);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A launch is a new process: Robolectric keeps static fields from one test to the next, so the
	 * app's process-wide singletons are dropped here (the database file stays, as on a phone).
	 */
	private static void newProcess() {
		try {
			Field db = DBManager.class.getDeclaredField("INSTANCE");
			db.setAccessible(true);
			DBManager old = (DBManager) db.get(null);
			if (old != null) {
				old.close();
			}
			db.set(null, null);
			Field config = OAConfig.class.getDeclaredField("_INSTANCE");
			config.setAccessible(true);
			config.set(null, null);
			// The device id and the preferences are read again from the app's files (or the
			// platform), as a new process would.
			Field udid = OpenUDID_manager.class.getDeclaredField("sInitialized");
			udid.setAccessible(true);
			udid.set(null, false);
			Field prefs = SharedHelper.class.getDeclaredField("_INSTANCE");
			prefs.setAccessible(true);
			prefs.set(null, null);
			// The push preference keys get the app id put in at a process's first push check.
			String[][] pushKeys = {{"PROPERTY_REG_ID", "com.oa.client.registration_id.%s"},
					{"PROPERTY_APP_VERSION", "com.oa.client.appVersion.%s"}, {"PROPERTY_SENDER_ID", "com.oa.client.senderId.%s"}};
			for (String[] key : pushKeys) {
				Field field = OAGcmBaseActivity.class.getDeclaredField(key[0]);
				field.setAccessible(true);
				field.set(null, key[1]);
			}
			OctopusApplication.EXTERNAL_IMAGE_CACHE_DIR = null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Robolectric hands a bound service's connection a null binder: the app's AudioService binds
	 * here as on a device, with the binder of its onBind.
	 */
	private static void bindAudioService() {
		Application app = RuntimeEnvironment.getApplication();
		AudioService service = Robolectric.setupService(AudioService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent(app, AudioService.class)));
	}

	/**
	 * Robolectric's MediaPlayer plays only the streams it is told of: each stream the app names
	 * is ready at once and lasts STREAM_MS (a test may give its streams other lengths).
	 */
	private static void playStreams() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(STREAM_MS, 0);
			}
		});
	}

	/** Starts the activity of a started intent, and lets its loaders and posts run. */
	public static Activity startNext(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle(1500);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper for about the given time, letting background work post back. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			// The app's clock goes on with the real one, so delayed posts and animations run.
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown view whose text is the given one, or null. */
	public static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the middle of a shown view as a finger would: down and up on its window (an activity's or a dialog's). */
	public static void tap(Window.Callback window, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		touch(window, now, now, MotionEvent.ACTION_DOWN, x, y);
		touch(window, now, now + 50, MotionEvent.ACTION_UP, x, y);
		idle(300);
	}

	/** Sends the window one event of a finger's gesture that went down at the time {@code down}. */
	public static void touch(Window.Callback window, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps the shown text (a menu entry, a row's title, a button's word) and lets the app work. */
	public static void tap(Activity activity, String text) {
		View view = find(activity, text);
		if (view == null) {
			throw new AssertionError("No \"" + text + "\" on the screen: " + texts(activity));
		}
		tap(activity, view);
		idle(1500);
	}

	/** The texts the screen shows, top to bottom as laid out, one a line. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
