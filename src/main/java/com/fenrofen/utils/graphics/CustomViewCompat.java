/*
 * Each helper checks the running API level and calls the method under the name that level has.
 */
package com.fenrofen.utils.graphics;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

/**
 * View calls whose name changed in API 16 (Jelly Bean), made on each API level by the name it has.
 */
public final class CustomViewCompat {

	private CustomViewCompat() {
	}

	/**
	 * Sets the view's background drawable (null removes it).
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View view, Drawable background) {
		// On levels below 16 only setBackgroundDrawable exists, so calling setBackground there
		// would fail with NoSuchMethodError.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	/**
	 * Removes a global layout listener that was added to the observer.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, OnGlobalLayoutListener listener) {
		// The older name, with "Global" before "On", is the only one below API 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			observer.removeOnGlobalLayoutListener(listener);
		} else {
			observer.removeGlobalOnLayoutListener(listener);
		}
	}
}
