/*
 * Stand-in for the Google Maps Android API (Play services maps), which can't be had here: a camera
 * move, applied by GoogleMap to its camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	final LatLng mTarget;
	final LatLngBounds mBounds;
	final float mZoom, mZoomBy;

	CameraUpdate(LatLng target, LatLngBounds bounds, float zoom, float zoomBy) {
		mTarget = target;
		mBounds = bounds;
		mZoom = zoom;
		mZoomBy = zoomBy;
	}
}
