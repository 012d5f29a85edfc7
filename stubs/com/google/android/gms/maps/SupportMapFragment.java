/*
 * Stand-in for the Google Maps Android API (Play services maps), which can't be had here: a
 * support-v4 fragment whose view is a plain view and whose map keeps what the app sets on it.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A plain coloured view with no map drawn, where the real fragment shows a MapView.
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xcc, 0xdd, 0xbb));
		return view;
	}

	/** The map, or null while the fragment has no view, as with the real fragment. */
	public GoogleMap getMap() {
		return getView() != null ? mMap : null;
	}
}
