/*
 * Stand-in for the Google Mobile Ads SDK (Play services ads), which can't be had here: an ad request
 * and its builder. Only the members the app calls.
 */
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {

	/** The ad server gave no ad. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private final Set<String> mTestDevices;

	private AdRequest(Set<String> testDevices) {
		mTestDevices = testDevices;
	}

	public boolean isTestDevice(String deviceId) {
		return mTestDevices.contains(deviceId);
	}

	public static final class Builder {
		private final Set<String> mTestDevices = new HashSet<String>();

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(mTestDevices);
		}
	}
}
