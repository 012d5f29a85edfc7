/*
 * Stand-in for SoundCloud's API (host api.soundcloud.com), which can't be had here: it answers a
 * user's tracks from the data files under stubs/data/api.soundcloud.com/, to the client id of the
 * app's settings only.
 */
package com.oa.stubs;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /users/&lt;id&gt;/tracks[.json]?client_id=..: the JSON array of users/&lt;id&gt;/tracks.json,
 * "limit" tracks (50 without it, at most 200) from "offset" (0 without it). The client_id must
 * be the app's soundcloud_api_key setting (else 401); an unknown user is 404, both as
 * {"errors":[{"error_message"}]}.
 */
public final class SoundCloudHandler implements HostHandler {

	public static final String HOST = "api.soundcloud.com";

	private static final Pattern TRACKS = Pattern.compile("/users/([0-9A-Za-z_-]+)/tracks(\\.json)?");

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		Matcher m = TRACKS.matcher(request.path);
		if (!"GET".equals(request.method) || !m.matches()) {
			return null;
		}
		String clientId = request.param("client_id");
		if (clientId == null || !clientId.equals(AppSettings.string("soundcloud_api_key"))) {
			return error(401, "401 - Unauthorized");
		}
		File f = request.dataFile("users/" + m.group(1) + "/tracks.json");
		if (f == null || !f.isFile()) {
			return error(404, "404 - Not Found");
		}
		int limit = intParam(request, "limit", 50);
		if (limit < 1 || limit > 200) limit = 50;
		int offset = Math.max(0, intParam(request, "offset", 0));
		try {
			JSONArray all = new JSONArray(StubResponse.readString(f));
			JSONArray out = new JSONArray();
			for (int i = offset; i < Math.min(all.length(), offset + limit); i++) {
				out.put(all.get(i));
			}
			return StubResponse.json(200, out.toString());
		} catch (JSONException e) {
			throw new IOException("Bad data file " + f, e);
		}
	}

	private static int intParam(StubRequest request, String name, int missing) {
		try {
			return request.param(name) == null ? missing : Integer.parseInt(request.param(name));
		} catch (NumberFormatException e) {
			return missing;
		}
	}

	private static StubResponse error(int status, String message) {
		return StubResponse.json(status, "{\"errors\":[{\"error_message\":\"" + message + "\"}]}");
	}
}
