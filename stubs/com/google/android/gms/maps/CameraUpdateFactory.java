/*
 * Stand-in for the Google Maps Android API (Play services maps), which can't be had here: the camera
 * moves the app asks for. NaN means "keep what the camera has".
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate zoomBy(float amount) {
		return new CameraUpdate(null, null, Float.NaN, amount);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, null, zoom, 0);
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, null, zoom, 0);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		// Ignores the size and padding and keeps the zoom; the real update zooms so the bounds fit
		// that size.
		return new CameraUpdate(bounds.getCenter(), bounds, Float.NaN, 0);
	}
}
