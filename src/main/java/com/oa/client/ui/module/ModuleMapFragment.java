/*
 * Turns the rows of one map page into markers on an embedded map fragment and builds a plain-text
 * list of places for sharing. The loader from getDataLoader supplies the cursor, and onDataLoaded
 * hands it to initMapMarkers. That method does its work only on its first call per fragment
 * instance, because of mLoaded, so later loads are ignored. Tapping a marker's info window sends a
 * geo URI to any app that handles it.
 */
package com.oa.client.ui.module;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.fenrofen.utils.db.Table;
import com.oa.client.R;
import com.oa.client.loader.TabCursorLoader;
import com.oa.client.model.MapMarker;
import com.oa.client.model.OATab;
import com.oa.client.model.table.module.MapTable;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.ui.module.base.OAMapFragment;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.ui.module.base.navigable.OANavigatedFragment;
import com.oa.client.widget.adapter.CustomInfoWindowAdapter;

import java.util.ArrayList;

public class ModuleMapFragment extends OANavigatedFragment implements Shareable,
		GoogleMap.OnInfoWindowClickListener {

	/**
	 * Set to false in onCreate and to true by the first initMapMarkers call; nothing else resets
	 * it.
	 */
	private boolean mLoaded;
	private String mSharingContent;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoaded = false;
	}

	private void initMapMarkers(final Cursor cursor) {
		if (!mLoaded) {
			mLoaded = true;
			mSharingContent = "";
			final ArrayList<MapMarker> markerList = new ArrayList<MapMarker>(
					cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					final String sLat = Table.getStringWithNull(cursor,
							MapTable.LATITUDE);
					final String sLon = Table.getStringWithNull(cursor,
							MapTable.LONGITUDE);

					// Rows missing either coordinate are skipped. A non-numeric coordinate makes
					// parseDouble throw before anything is added, so that row adds no marker and
					// no share text.
					if (sLat != null && sLon != null) {
						try {
							final MapMarker mapMarker = new MapMarker();
							final String title = Table.getStringWithNull(cursor,
									MapTable.NAME);
							final String snippet = Table.getStringWithNull(cursor,
									MapTable.DESCRIPTION);
							final String link = OAMapFragment
									.generateGmapLink(title, sLat, sLon);
							mapMarker.latLng = new LatLng(
									Double.parseDouble(sLat),
									Double.parseDouble(sLon));
							mapMarker.title = title;
							mapMarker.address = snippet;
							mapMarker.link = link;
							mapMarker.latitude = sLat;
							mapMarker.longitude = sLon;

							// Each place adds "title", a newline, the map link and a blank line to
							// the share text.
							mSharingContent += title + "\n " + link + "\n\n";

							markerList.add(mapMarker);
						} catch (final NumberFormatException ignore) {
						}
					}
				} while (cursor.moveToNext());
				cursor.close();
			}
			// The current child is an OAMapFragment because getInitialFragment returns that class.
			// The switcher is shown only when not on a tablet.
			final OAMapFragment mapFragment = (OAMapFragment) getCurrentFragment();
			mapFragment.setSwitcherVisibility(!isTablet());
			mapFragment.setZoomButtonsVisibility(true);
			mapFragment.setOnInfoWindowClickListener(this);
			mapFragment.setMapMarkers(markerList,
					CustomInfoWindowAdapter.Theme.DEFAULT);
			showShareButton();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hideShareButton();
	}

	@Override
	public void share() {
		shareData(mSharingContent, getString(R.string.share_subject_map));
	}

	@Override
	public void onInfoWindowClick(final Marker marker) {
		// The geo URI is built from the marker's position and title as "geo:<lat>,<lng>?q=<title>".
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"
				+ marker.getPosition().latitude + "," + marker.getPosition().longitude + "?q=" + marker.getTitle()));
		startActivity(intent);
	}

	@Override
	protected void onDataLoaded(final Cursor data) {
		initMapMarkers(data);
	}

	@Override
	protected void onErrorLoadingData() {

	}

	@Override
	public Loader<Cursor> getDataLoader(final boolean onlineMode,
			final Bundle params) {
		return new TabCursorLoader(getActivity(), OATab.MAP,
				createLoaderParams());
	}

	/**
	 * Builds the params for the data loader.
	 */
	private Bundle createLoaderParams() {
		final Bundle params = new Bundle();
		// Copies the page value from this fragment's arguments into the loader params.
		params.putString("page", getArguments()
				.getString(MapTable.PAGE.fieldName));
		params.putBoolean("com.oa.client.TabCursorLoader.group_sources_key", false);
		return params;
	}

	@Override
	public void onItemLoaded(final OANavigableItemBaseFragment fragment) {
	}

	@Override
	public void notifyCall(final Navigable.Calls call, final Bundle params) {

	}

	@Override
	public Class<? extends OANavigableItemBaseFragment> getInitialFragment() {
		return OAMapFragment.class;
	}

	@Override
	public String obtainSourceFromBundle(final Bundle data) {
		// Both return null; marker data arrives only through the loader from getDataLoader.
		return null;
	}

	@Override
	public Cursor performQuery(final Context context, final String id,
			final String query, final Integer limit, final String... args) {
		return null;
	}
}
