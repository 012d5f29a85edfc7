/*
 * Stand-in for the Google Maps Android API (Play services maps), which can't be had here. A map
 * renderer is not rebuilt: this map keeps the markers, the camera, the settings and the listeners
 * that the app sets, and hands them back; a camera move finishes at once.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled;
	private LatLng mCameraTarget;
	private LatLngBounds mCameraBounds;
	private float mZoom = 2f;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	/** The markers added so far, as a map renderer would draw them. */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, null);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		if (update.mTarget != null) {
			mCameraTarget = update.mTarget;
		}
		if (update.mBounds != null) {
			mCameraBounds = update.mBounds;
		}
		// zoomBy adds to the kept zoom with no limit; the real map keeps the zoom between its
		// minimum and maximum levels.
		mZoom = Float.isNaN(update.mZoom) ? mZoom + update.mZoomBy : update.mZoom;
		// The callback runs before animateCamera returns. The real map calls onFinish when the
		// animation ends, or onCancel if it is interrupted.
		if (callback != null) {
			callback.onFinish();
		}
	}

	/**
	 * Not in the real GoogleMap, which reports its camera through getCameraPosition.
	 */
	public LatLng getCameraTarget() {
		return mCameraTarget;
	}

	/** The bounds the camera was last fitted to, or null. */
	public LatLngBounds getCameraBounds() {
		return mCameraBounds;
	}

	public float getZoom() {
		return mZoom;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/** No location source: the map has no fix. */
	public Location getMyLocation() {
		return null;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return mInfoWindowAdapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return mOnMarkerClickListener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return mOnInfoWindowClickListener;
	}
}
