/*
 * Stand-in for the iTunes Search API's lookup (host itunes.apple.com), which can't be had here:
 * it answers an artist's or album's lookup from the data files under
 * stubs/data/itunes.apple.com/, as the API does.
 */
package com.oa.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * GET [/&lt;country&gt;]/lookup?id=&lt;id&gt;[,&lt;id&gt;...][&amp;entity=&lt;kind&gt;][&amp;limit=&lt;n&gt;]:
 * {"resultCount":n,"results":[...]} from lookup/&lt;id&gt;.json, a JSON array whose first item is
 * the artist or collection of that id and the rest its tracks. Without "entity" each id gives its
 * own item; with it also its tracks of that kind (song, podcast, musicVideo...), at most "limit"
 * (50 without it) an id. An unknown id gives nothing; no id is 400 as the API's errorMessage.
 */
public final class ItunesHandler implements HostHandler {

	public static final String HOST = "itunes.apple.com";

	private static final Pattern LOOKUP = Pattern.compile("(/[a-z]{2})?/lookup");
	private static final Pattern ID = Pattern.compile("[0-9]+");

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		if (!"GET".equals(request.method) || !LOOKUP.matcher(request.path).matches()) {
			return null;
		}
		// Only "id" is looked up here, so a lookup by amgArtistId or upc, which the API also
		// takes, gets 400 in this stub.
		String ids = request.param("id");
		if (ids == null || ids.isEmpty()) {
			return StubResponse.json(400, "{\"errorMessage\":\"Invalid value(s) for key(s): [id]\", \"queryParameters\":{}}");
		}
		String entity = request.param("entity");
		int limit = 50;
		try {
			if (request.param("limit") != null) limit = Math.max(1, Math.min(200, Integer.parseInt(request.param("limit"))));
		} catch (NumberFormatException e) {
			limit = 50;
		}
		try {
			JSONArray results = new JSONArray();
			for (String id : ids.split(",")) {
				File f = ID.matcher(id).matches() ? request.dataFile("lookup/" + id + ".json") : null;
				if (f == null || !f.isFile()) continue;
				JSONArray items = new JSONArray(StubResponse.readString(f));
				results.put(items.get(0));
				if (entity == null) continue;
				int added = 0;
				for (int i = 1; i < items.length() && added < limit; i++) {
					JSONObject item = items.getJSONObject(i);
					if (entity.equals(item.optString("kind"))) {
						results.put(item);
						added++;
					}
				}
			}
			JSONObject out = new JSONObject().put("resultCount", results.length()).put("results", results);
			return new StubResponse(200, "text/javascript; charset=utf-8", out.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IOException("Bad data file for " + request.query, e);
		}
	}
}
