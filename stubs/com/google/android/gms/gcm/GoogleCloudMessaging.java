/*
 * Stand-in for Google Cloud Messaging (Play services gcm), which can't be had here: register gives a
 * registration id made from the sender id and this app's package, kept until unregister forgets it.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging sInstance;

	private final String mPackageName;
	private String mRegistrationId;

	private GoogleCloudMessaging(Context context) {
		mPackageName = context.getPackageName();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Answers at once without a network call; the real register blocks while it contacts the GCM
	 * servers.
	 */
	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null) {
			throw new IOException("MISSING_SENDER");
		}
		if (mRegistrationId == null) {
			mRegistrationId = "APA91-" + senderIds[0] + "-" + Integer.toHexString(mPackageName.hashCode());
		}
		return mRegistrationId;
	}

	public synchronized void unregister() throws IOException {
		mRegistrationId = null;
	}
}
