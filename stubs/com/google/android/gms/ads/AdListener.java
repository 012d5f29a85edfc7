/*
 * Stand-in for the Google Mobile Ads SDK (Play services ads), which can't be had here: the listener
 * that AdView reports a load to. Only the members the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
