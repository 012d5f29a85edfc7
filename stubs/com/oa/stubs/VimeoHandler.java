/*
 * Stand-in for Vimeo's Simple API (host vimeo.com), which can't be had here: it answers a user's,
 * channel's, album's or group's videos from the data files under stubs/data/vimeo.com/, twenty a
 * page, as the API did.
 */
package com.oa.stubs;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * GET /api/v2/[channel/|album/|group/]&lt;name&gt;/videos.json[?page=&lt;n&gt;]: page &lt;n&gt;
 * (1 to 3, 1 without it) of the JSON array in the data file of that path, 20 videos a page, an
 * empty array past the last video. A page above 3 is 403, as the Simple API allows only the
 * first three; an unknown name is 404. Only JSON is served.
 */
public final class VimeoHandler implements HostHandler {

	public static final String HOST = "vimeo.com";

	private static final Pattern VIDEOS = Pattern.compile("/api/v2/((channel|album|group)/)?[A-Za-z0-9_]+/videos\\.json");
	private static final int PAGE_SIZE = 20;
	private static final int MAX_PAGE = 3;

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		if (!"GET".equals(request.method) || !VIDEOS.matcher(request.path).matches()) {
			return null;
		}
		File f = request.dataFile(request.path.substring(1));
		if (f == null || !f.isFile()) {
			return StubResponse.text(404, request.path.split("/")[3] + " not found.");
		}
		int page = 1;
		try {
			if (request.param("page") != null) page = Integer.parseInt(request.param("page"));
		} catch (NumberFormatException e) {
			page = 1;
		}
		if (page < 1) page = 1;
		if (page > MAX_PAGE) {
			return StubResponse.text(403, "You can only access up to the first " + MAX_PAGE + " pages.");
		}
		try {
			JSONArray all = new JSONArray(StubResponse.readString(f));
			JSONArray out = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.length(), page * PAGE_SIZE); i++) {
				out.put(all.get(i));
			}
			return StubResponse.json(200, out.toString());
		} catch (JSONException e) {
			throw new IOException("Bad data file " + f, e);
		}
	}
}
