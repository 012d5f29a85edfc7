/*
 * Stand-in for Google's geocoding service (host maps.google.com, /maps/api/geocode/json), which
 * can't be had here: it finds the address asked for among the places of
 * stubs/data/maps.google.com/places.json and answers in the service's JSON form.
 */
package com.oa.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * GET /maps/api/geocode/json?sensor=..&amp;address=..: {"results":[...],"status":..}. The address
 * matches a place of places.json (an array of {formatted_address, names, types, location_type,
 * lat, lng}) when it is the place's formatted_address or one of its names, ignoring case, spaces
 * and commas' spacing: status OK with that place (formatted_address, geometry.location {lat, lng},
 * geometry.location_type, types); no place: ZERO_RESULTS with no results; no or an empty address:
 * INVALID_REQUEST; no sensor: REQUEST_DENIED. Anything else goes to the host's data files.
 */
public final class GeocodeHandler implements HostHandler {

	public static final String HOST = "maps.google.com";

	private static final String PATH = "/maps/api/geocode/json";

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		if (!"GET".equals(request.method) || !PATH.equals(request.path)) {
			return null;
		}
		try {
			JSONArray results = new JSONArray();
			String status;
			String address = request.param("address");
			if (request.param("sensor") == null) {
				status = "REQUEST_DENIED";
			} else if (address == null || address.trim().isEmpty()) {
				status = "INVALID_REQUEST";
			} else {
				// Only an exact match after normalize is found, and at most one result comes back,
				// whereas Google's geocoder also matches partial or misspelt addresses and may
				// give several results.
				JSONObject place = find(request, normalize(address));
				if (place != null) {
					results.put(result(place));
				}
				status = place != null ? "OK" : "ZERO_RESULTS";
			}
			JSONObject answer = new JSONObject();
			answer.put("results", results);
			answer.put("status", status);
			return StubResponse.json(200, answer.toString());
		} catch (JSONException e) {
			throw new IOException("Bad places.json", e);
		}
	}

	private static JSONObject find(StubRequest request, String address) throws IOException, JSONException {
		File f = request.dataFile("places.json");
		JSONArray places = new JSONArray(StubResponse.readString(f));
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			if (normalize(place.getString("formatted_address")).equals(address)) {
				return place;
			}
			JSONArray names = place.optJSONArray("names");
			for (int j = 0; names != null && j < names.length(); j++) {
				if (normalize(names.getString(j)).equals(address)) {
					return place;
				}
			}
		}
		return null;
	}

	private static JSONObject result(JSONObject place) throws JSONException {
		JSONObject location = new JSONObject();
		location.put("lat", place.getDouble("lat"));
		location.put("lng", place.getDouble("lng"));
		JSONObject geometry = new JSONObject();
		geometry.put("location", location);
		geometry.put("location_type", place.optString("location_type", "APPROXIMATE"));
		// Results here lack the address_components and geometry.viewport that the service's
		// results carry.
		JSONObject result = new JSONObject();
		result.put("formatted_address", place.getString("formatted_address"));
		result.put("geometry", geometry);
		result.put("types", place.optJSONArray("types") != null ? place.getJSONArray("types") : new JSONArray());
		return result;
	}

	private static String normalize(String address) {
		return address.trim().toLowerCase(Locale.ROOT).replaceAll("\\s*,\\s*", ",").replaceAll("\\s+", " ");
	}
}
