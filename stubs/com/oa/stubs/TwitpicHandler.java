/*
 * Stand-in for Twitpic's API (host api.twitpic.com), which can't be had here: it answers a user's
 * photos from the data files under stubs/data/api.twitpic.com/, twenty a page, as the API did.
 */
package com.oa.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * GET /2/users/show.json?username=&lt;name&gt;[&amp;page=&lt;n&gt;]: the user of
 * users/&lt;name&gt;.json (id, username, name, ..., photo_count) with page &lt;n&gt; (from 1) of its
 * "images", newest first, 20 a page (an empty array past the last). An unknown user is 404, a
 * missing username 400, in the API's {"errors":[{"code","message"}]} form.
 */
public final class TwitpicHandler implements HostHandler {

	public static final String HOST = "api.twitpic.com";

	private static final int PAGE_SIZE = 20;
	private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]{1,20}");

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		if (!"GET".equals(request.method) || !"/2/users/show.json".equals(request.path)) {
			return null;
		}
		try {
			String name = request.param("username");
			if (name == null || name.isEmpty()) {
				return error(400, "Missing username");
			}
			File f = NAME.matcher(name).matches() ? request.dataFile("users/" + name.toLowerCase() + ".json") : null;
			if (f == null || !f.isFile()) {
				return error(404, "User does not exist");
			}
			JSONObject user = new JSONObject(StubResponse.readString(f));
			int page = 1;
			try {
				if (request.param("page") != null) page = Math.max(1, Integer.parseInt(request.param("page")));
			} catch (NumberFormatException e) {
				page = 1;
			}
			JSONArray all = user.getJSONArray("images");
			JSONArray images = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.length(), page * PAGE_SIZE); i++) {
				images.put(all.get(i));
			}
			JSONObject out = new JSONObject();
			Iterator<?> keys = user.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				out.put(key, user.get(key));
			}
			out.put("images", images);
			return StubResponse.json(200, out.toString());
		} catch (JSONException e) {
			throw new IOException("Bad data file for " + request.query, e);
		}
	}

	private static StubResponse error(int code, String message) {
		try {
			JSONObject error = new JSONObject().put("code", code).put("message", message);
			return StubResponse.json(code, new JSONObject().put("errors", new JSONArray().put(error)).toString());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}
}
