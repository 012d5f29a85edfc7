/*
 * Stateless helpers: queries that go through the context's system services and package manager,
 * and actions on views, which need a view attached to a window.
 */
package com.fenrofen.utils.hardware;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Facts about the device (display, camera, the app's version) and device actions (soft keyboard,
 * screenshots).
 */
public final class Device {

	private Device() {
	}

	/**
	 * Gets the metrics of the device's default display (its size in pixels and density).
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Hides the soft keyboard from the window the view is in.
	 */
	public static void hideKeyboard(View view) {
		final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard of the window that holds the view, through that window's token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows the soft keyboard for the view.
	 */
	public static void showKeyboard(View view) {
		final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as not coming directly from the user.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * @return true when the device has a (back-facing) camera
	 */
	public static boolean hasCamera(Context context) {
		// FEATURE_CAMERA stands for a back-facing camera, so a device with only a front camera
		// gives false.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * @return the versionCode of the app's package
	 */
	public static int getAppVersion(Context context) {
		try {
			// Flags 0: only the base package info is needed for versionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Draws the view into a PNG file named {@code name}.png in {@code dir}, making the directory
	 * when it is missing. A failure to write is logged.
	 *
	 * @param activity the activity that shows the view
	 */
	public static void takeScreenshotFromView(Activity activity, View view, File dir, String name) {
		// The view must already be laid out with a non-zero size, since createBitmap rejects a
		// zero width or height.
		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		final File file = new File(dir, name + ".png");
		OutputStream out = null;
		try {
			// mkdirs' result is not checked; a directory that could not be made shows up as a
			// FileNotFoundException from FileOutputStream, which is logged.
			dir.mkdirs();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e("Device", "Could not write the screenshot " + file, e);
		} finally {
			// Recycled in finally, so the pixels are freed whether or not the write worked; the
			// bitmap cannot be used afterwards.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}
}
