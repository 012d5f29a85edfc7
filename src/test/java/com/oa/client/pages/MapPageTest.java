/*
 * Starts the app, opens the map page through the shared Pages helper and checks it against the
 * sample venues. It expects three markers in order, with the first one's title and position, and a
 * camera box that holds every marker. It then checks the info window's two text rows for a marker
 * and the geo intent started when that window is tapped. The map comes from the shown
 * SupportMapFragment that Pages.fragment finds, so the page must be open before it is fetched.
 */
package com.oa.client.pages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.oa.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sample app's Venues page (data_type map): a marker a venue, the camera over all of them,
 * the info window and its tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPageTest {

	@Test
	public void marksEachVenueAndOpensTheTappedOneOutside() {
		Activity main = Launcher.start(null);
		Pages.open(main, "Venues");
		GoogleMap map = Pages.fragment(main, SupportMapFragment.class).getMap();
		List<Marker> markers = map.getMarkers();
		// The markers come in the venues' order, so indexes 0 and 2 are the first and last venue.
		assertEquals(3, markers.size());
		Marker quay = markers.get(0);
		assertEquals("Quay Stage", quay.getTitle());
		assertEquals(new LatLng(38.70712, -9.13551), quay.getPosition());
		assertEquals("Lighthouse Bar", markers.get(2).getTitle());
		LatLngBounds camera = map.getCameraBounds();
		for (Marker marker : markers) {
			// The marker's title is the failure message, so a failure names the venue that lies
			// outside the camera bounds.
			assertTrue(marker.getTitle(), camera.contains(marker.getPosition()));
		}

		// The adapter is called directly rather than by tapping the marker; its view is read as a
		// group whose first child holds the title and whose second holds the description.
		View window = map.getInfoWindowAdapter().getInfoContents(quay);
		assertEquals("Quay Stage", ((TextView) ((ViewGroup) window).getChildAt(0)).getText().toString());
		assertEquals("Open-air stage on the old quay. Free entry.", ((TextView) ((ViewGroup) window).getChildAt(1)).getText().toString());

		// Calling the click listener directly acts as the tap; the intent it starts carries a geo
		// URI with the same coordinates and title as the marker.
		map.getOnInfoWindowClickListener().onInfoWindowClick(quay);
		Intent place = Pages.started(main);
		assertEquals(Intent.ACTION_VIEW, place.getAction());
		assertEquals("geo:38.70712,-9.13551?q=Quay Stage", place.getData().toString());
	}
}
