/*
 * Stand-in for Flickr's REST API (host api.flickr.com), which can't be had here: it answers the
 * photo-list methods from the data files under stubs/data/api.flickr.com/, a page at a time, in
 * Flickr's JSON form.
 */
package com.oa.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Flickr's REST endpoint, GET /services/rest/ with "method":
 * <ul>
 * <li>flickr.photosets.getPhotos (photoset_id): the set of photosets/&lt;id&gt;.json (id, owner,
 * ownername, title, primary and its "photo" array) as {"photoset":{..., "photo":[page],
 * "page", "per_page", "pages", "total"}}.</li>
 * <li>flickr.people.getPublicPhotos (user_id): the "photo" array of people/&lt;id&gt;.json as
 * {"photos":{"page", "pages", "perpage", "total", "photo":[page]}}.</li>
 * </ul>
 * Pages by "page" (from 1) and "per_page" (500 for sets and 100 for people without it, at most
 * 500); each photo keeps id, secret, server, farm, title (and owner, isprimary), and the
 * "extras" asked for (date_taken: datetaken and datetakengranularity; owner_name: ownername).
 * format=json answers {"stat":"ok", ...} wrapped in jsonFlickrApi(...) unless nojsoncallback=1.
 * An api_key is needed (error 100); an unknown set or user is error 1, an unknown method 112,
 * as {"stat":"fail","code":..,"message":..}.
 */
public final class FlickrHandler implements HostHandler {

	public static final String HOST = "api.flickr.com";

	private static final Pattern ID = Pattern.compile("[0-9A-Za-z@_-]+");
	private static final List<String> PHOTO_FIELDS = Arrays.asList("id", "secret", "server", "farm", "title", "owner", "isprimary");

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		if (!"GET".equals(request.method) || !request.path.matches("/services/rest/?")) {
			return null;
		}
		try {
			// format is never read: JSON comes back whatever it says, while Flickr answers in its
			// REST XML form unless format=json is asked for.
			JSONObject answer = answer(request);
			String body = answer.toString();
			if (!"1".equals(request.param("nojsoncallback"))) {
				body = "jsonFlickrApi(" + body + ")";
			}
			return StubResponse.json(200, body);
		} catch (JSONException e) {
			throw new IOException("Bad data file for " + request.query, e);
		}
	}

	private JSONObject answer(StubRequest request) throws IOException, JSONException {
		String key = request.param("api_key");
		// Any non-empty key is taken here; Flickr also answers error 100 for a key it has not
		// issued.
		if (key == null || key.isEmpty()) {
			return fail(100, "Invalid API Key (Key has invalid format)");
		}
		String method = request.param("method");
		if ("flickr.photosets.getPhotos".equals(method)) {
			JSONObject set = read(request, "photosets", request.param("photoset_id"));
			if (set == null) return fail(1, "Photoset not found");
			JSONObject photoset = new JSONObject();
			for (String name : new String[] {"id", "primary", "owner", "ownername", "title"}) {
				if (set.has(name)) photoset.put(name, set.get(name));
			}
			page(request, set.getJSONArray("photo"), 500, photoset, "per_page");
			return new JSONObject().put("photoset", photoset).put("stat", "ok");
		}
		if ("flickr.people.getPublicPhotos".equals(method)) {
			JSONObject person = read(request, "people", request.param("user_id"));
			if (person == null) return fail(1, "User not found");
			JSONObject photos = new JSONObject();
			page(request, person.getJSONArray("photo"), 100, photos, "perpage");
			return new JSONObject().put("photos", photos).put("stat", "ok");
		}
		return fail(112, "Method \"" + method + "\" not found");
	}

	/**
	 * Puts the page the request asks for of the photos, with its counts, into the list object.
	 */
	private static void page(StubRequest request, JSONArray all, int defaultPerPage, JSONObject into, String perPageName)
		throws JSONException {
		int perPage = intParam(request, "per_page", defaultPerPage);
		if (perPage < 1 || perPage > 500) perPage = defaultPerPage;
		int page = Math.max(1, intParam(request, "page", 1));
		String extras = request.param("extras") == null ? "" : request.param("extras");
		boolean dateTaken = extras.contains("date_taken");
		boolean ownerName = extras.contains("owner_name");
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * perPage; i < Math.min(all.length(), page * perPage); i++) {
			JSONObject photo = all.getJSONObject(i);
			JSONObject p = new JSONObject();
			for (String name : PHOTO_FIELDS) {
				if (photo.has(name)) p.put(name, photo.get(name));
			}
			if (dateTaken) {
				p.put("datetaken", photo.opt("datetaken"));
				p.put("datetakengranularity", photo.opt("datetakengranularity"));
			}
			if (ownerName) {
				p.put("ownername", photo.opt("ownername"));
			}
			out.put(p);
		}
		into.put("photo", out);
		into.put("page", page);
		into.put(perPageName, perPage);
		into.put("pages", (all.length() + perPage - 1) / perPage);
		into.put("total", String.valueOf(all.length()));
	}

	private static JSONObject read(StubRequest request, String dir, String id) throws IOException, JSONException {
		if (id == null || !ID.matcher(id).matches()) return null;
		return request.dataObject(dir + "/" + id + ".json");
	}

	private static int intParam(StubRequest request, String name, int missing) {
		try {
			return request.param(name) == null ? missing : Integer.parseInt(request.param(name));
		} catch (NumberFormatException e) {
			return missing;
		}
	}

	private static JSONObject fail(int code, String message) throws JSONException {
		return new JSONObject().put("stat", "fail").put("code", code).put("message", message);
	}
}
