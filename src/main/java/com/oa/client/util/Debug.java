/*
 * Writes debug messages to the log under one tag, only when the application reports a debuggable
 * build; otherwise every call does nothing.
 */
package com.oa.client.util;

import android.util.Log;

import com.oa.client.OctopusApplication;

/**
 * Debug log of the app: messages are written only in debuggable builds.
 */
public final class Debug {

	private static final String TAG = "OADebug";

	private Debug() {}

	/**
	 * Logs the message when the build is debuggable ({@link OctopusApplication#isDebug()}).
	 */
	public static void msg(String msg) {
		if (OctopusApplication.isDebug()) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
