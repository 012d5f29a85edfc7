/*
 * Stand-in for the Google Maps Android API (Play services maps), which can't be had here: the map's
 * control settings, kept as set.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	/**
	 * The compass starts disabled here; in the real UiSettings it is enabled by default.
	 */
	private boolean mCompass, mZoomControls = true, mMyLocationButton = true, mScrollGestures = true;

	public void setCompassEnabled(boolean enabled) {
		mCompass = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButton = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		mScrollGestures = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControls;
	}

	public boolean isScrollGesturesEnabled() {
		return mScrollGestures;
	}
}
