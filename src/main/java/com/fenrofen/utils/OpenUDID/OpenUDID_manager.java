/*
 * Gives the app one id for this device that survives restarts: the first sync in a process reads
 * it from private preferences, or takes it from the platform (falling back to a random value) and
 * stores it; the id is then cached in static fields for getOpenUDID, which gives null until a sync
 * has run.
 */
package com.fenrofen.utils.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * Keeps an id of this device for the app (the "udid" sent to the app's backend). The first
 * {@link #sync(Context)} takes the platform's ANDROID_ID, or a random id when the platform gives
 * none, and stores it in the app's preferences; later syncs read it back from there.
 */
public final class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";

	private static final String PREF_KEY = "openudid";

	/**
	 * Both fields are volatile, so readers on any thread see sync's writes without taking the
	 * lock.
	 */
	private static volatile String sOpenUDID;

	private static volatile boolean sInitialized;

	private OpenUDID_manager() {
	}

	/**
	 * Gets this device's id, from the app's preferences or, the first time, from the platform,
	 * and keeps it. {@link #isInitialized()} is true once it is done.
	 */
	public static synchronized void sync(Context context) {
		// Once done, sync returns at once, so the preferences are read only once per process;
		// clearing sInitialized makes the next sync read them again.
		if (sInitialized) {
			return;
		}
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(id)) {
				// The fallback is a random 64-bit value in lowercase hex without leading zeros, at
				// most 16 digits.
				id = Long.toHexString(new SecureRandom().nextLong());
			}
			// commit writes synchronously, so the id is stored before sync returns and later
			// processes read the same one.
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		// The id is written before the flag; because both are volatile, a thread that sees
		// isInitialized true also sees the id.
		sOpenUDID = id;
		sInitialized = true;
	}

	/**
	 * @return true once {@link #sync(Context)} has got the id
	 */
	public static boolean isInitialized() {
		return sInitialized;
	}

	/**
	 * @return this device's id, or null before {@link #sync(Context)} has got it
	 */
	public static String getOpenUDID() {
		return sOpenUDID;
	}
}
