/*
 * Turns event bundles into map markers by geocoding each event's location text through the Google
 * geocoding web service. In single mode only the first bundle is used and its marker index is -1;
 * otherwise each marker keeps its bundle's list position as index. A bundle that fails to geocode
 * or format is logged and left out, so the result can be shorter than the input.
 */
package com.oa.client.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.stream.Net;
import com.fenrofen.utils.task.GenericLoader;
import com.oa.client.model.MapMarker;
import com.oa.client.model.table.module.EventsTables;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsLocationLoader extends GenericLoader<ArrayList<MapMarker>> {

	private static final String GMAP_LOCATOR_URL = "http://maps.google.com/maps/api/geocode/json?sensor=false&address=%s";	
	/**
	 * Formats start times like "19:30h"; the quoted h is literal.
	 */
	private final SimpleDateFormat SIMPLE_FORMAT = new SimpleDateFormat("HH:mm'h'");

	private ArrayList<Bundle> mList;
	private boolean mSingleQuery;

	public EventsLocationLoader(Context context, ArrayList<Bundle> data,
			boolean single) {
		super(context);
		mList = data;
		mSingleQuery = single;
	}

	@Override
	public ArrayList<MapMarker> loadInBackground() {
		ArrayList<MapMarker> markerList = new ArrayList<MapMarker>();

		String location_key, summary_key, date_key;
		location_key = EventsTables.EventsData.LOCATION.fieldName;
		summary_key = EventsTables.EventsData.SUMMARY.fieldName;
		date_key = EventsTables.EventsData.START.fieldName;

		if (mSingleQuery && mList.size() > 0) {
			try {
				Bundle item = mList.get(0);
				String location = item.getString(location_key);
				String summary = item.getString(summary_key);
				// The formatted start time is stored as the marker's address.
				String date = DateManager.formatDate(SIMPLE_FORMAT, null, item.getString(date_key));
				markerList.add(processMarker(-1, location, summary, date));
			} catch (Exception e) {
				Log.d(getClass().getCanonicalName(), "Error while getting map marker location:" + e.getLocalizedMessage());
			}

		} else {
			for (int i = 0; i < mList.size(); i++) {
				try {
					Bundle item = mList.get(i);
					String location = item.getString(location_key);
					String summary = item.getString(summary_key);
					String date = DateManager.formatDate(SIMPLE_FORMAT, null, item.getString(date_key));
					// The index is the list position, so a skipped item leaves a gap in the
					// indices.
					markerList.add(processMarker(i, location, summary, date));
				} catch (Exception e) {
					Log.d(getClass().getCanonicalName(), "Error while getting map marker location:" + e.getLocalizedMessage());
				}
			}
		}
		return markerList;
	}

	private MapMarker processMarker(int index, String location, String summary, String date) throws JSONException, IOException {
		String fetch = String.format(GMAP_LOCATOR_URL, Uri.encode(location));
		// Only the first geocoding result is used; an empty result list throws and the item is
		// skipped.
		JSONObject loc = new JSONObject(Net.get(fetch)).getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
		MapMarker mapMarker = new MapMarker();
		mapMarker.index = index;
		mapMarker.title = summary;
		mapMarker.address = date;
		mapMarker.latitude = loc.getString("lat");
		mapMarker.longitude = loc.getString("lng");
		// Coordinates arrive as strings, are kept as text and are parsed into the LatLng.
		mapMarker.latLng = new LatLng(Double.parseDouble(mapMarker.latitude), Double.parseDouble(mapMarker.longitude));
		return mapMarker;
	}

	@Override
	protected boolean verifyLoad() {
		// False once onReset has dropped the list.
		return mList != null;
	}

	@Override
	protected void onReset() {
		super.onReset();
		mList = null;
	}

}
