/*
 * Stand-in for the Google Mobile Ads SDK (Play services ads), which can't be had here: the banner
 * sizes the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(-1, -2);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);

	private final int mWidth, mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
