/*
 * Builds finger gestures from single Launcher.touch events that share one down time, so they form
 * one gesture, with rising event times. Each gesture ends by idling 1500 ms so the screen settles
 * before the test reads it.
 */
package com.oa.client.navigation;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.oa.launcher.Launcher;

/** The touches the navigation tests need beyond Launcher.tap: a tap at a point, a swipe. */
final class Finger {

	private Finger() {}

	/** Taps the window at x, y as a finger would. */
	static void tapAt(Activity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The up event comes 50 ms after the down event, at the same point.
		Launcher.touch(activity, now, now, MotionEvent.ACTION_DOWN, x, y);
		Launcher.touch(activity, now, now + 50, MotionEvent.ACTION_UP, x, y);
		Launcher.idle(1500);
	}

	/** Swipes from right to left across the middle of the view, as to turn a pager's page. */
	static void swipeLeft(Activity activity, View view) {
		Rect shown = new Rect();
		view.getGlobalVisibleRect(shown);
		float y = shown.exactCenterY();
		long down = SystemClock.uptimeMillis();
		// The swipe starts 10 px inside the right edge of the visible rectangle and stays on its
		// vertical centre.
		Launcher.touch(activity, down, down, MotionEvent.ACTION_DOWN, shown.right - 10, y);
		for (int i = 1; i <= 10; i++) {
			// Each of the ten moves goes a tenth of the width less 20 px; at i = 10 this gives
			// right - 10 - (width - 20) = left + 10, the up point.
			Launcher.touch(activity, down, down + 10 * i, MotionEvent.ACTION_MOVE, shown.right - 10 - i * (shown.width() - 20) / 10f, y);
		}
		Launcher.touch(activity, down, down + 110, MotionEvent.ACTION_UP, shown.left + 10, y);
		Launcher.idle(1500);
	}
}
