/*
 * Stand-in for Instagram's API (host api.instagram.com), which can't be had here: it answers a
 * user's recent media from the data files under stubs/data/api.instagram.com/, a page at a time
 * with the pagination links, as the v1 API does.
 */
package com.oa.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /v1/users/&lt;id&gt;/media/recent[/]: the media of users/&lt;id&gt;/media.json (newest first)
 * as {"pagination":{"next_url","next_max_id"},"meta":{"code":200},"data":[page]}: "count" items
 * (20 without it, at most 33) after the item whose id is "max_id" (from the newest without it);
 * "pagination" is empty on the last page. It needs a client_id or access_token (400
 * OAuthParameterException); an unknown user is 400 APINotFoundError, as the API answers them.
 */
public final class InstagramApiHandler implements HostHandler {

	public static final String HOST = "api.instagram.com";

	/**
	 * Only numeric user ids match, so /v1/users/self/media/recent, which the API answers for the
	 * token's own user, goes to the data files here.
	 */
	private static final Pattern RECENT = Pattern.compile("/v1/users/([0-9]+)/media/recent/?");
	private static final int DEFAULT_COUNT = 20;
	private static final int MAX_COUNT = 33;

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		Matcher m = RECENT.matcher(request.path);
		if (!"GET".equals(request.method) || !m.matches()) {
			return null;
		}
		try {
			if (isEmpty(request.param("client_id")) && isEmpty(request.param("access_token"))) {
				return error("OAuthParameterException", "Missing client_id or access_token URL parameter.");
			}
			File f = request.dataFile("users/" + m.group(1) + "/media.json");
			if (f == null || !f.isFile()) {
				return error("APINotFoundError", "this user does not exist");
			}
			JSONArray all = new JSONArray(StubResponse.readString(f));
			int count = DEFAULT_COUNT;
			try {
				if (request.param("count") != null) count = Integer.parseInt(request.param("count"));
			} catch (NumberFormatException e) {
				count = DEFAULT_COUNT;
			}
			count = Math.max(1, Math.min(MAX_COUNT, count));
			int start = 0;
			// Only max_id pages in this stub; min_id, min_timestamp and max_timestamp, which the
			// API also takes, are ignored.
			String maxId = request.param("max_id");
			if (!isEmpty(maxId)) {
				start = all.length();
				for (int i = 0; i < all.length(); i++) {
					if (maxId.equals(all.getJSONObject(i).optString("id"))) {
						start = i + 1;
						break;
					}
				}
			}
			int end = Math.min(all.length(), start + count);
			JSONArray data = new JSONArray();
			for (int i = start; i < end; i++) {
				data.put(all.get(i));
			}
			JSONObject pagination = new JSONObject();
			if (end < all.length()) {
				String nextMaxId = all.getJSONObject(end - 1).getString("id");
				pagination.put("next_url", nextUrl(request, nextMaxId));
				pagination.put("next_max_id", nextMaxId);
			}
			JSONObject out = new JSONObject();
			out.put("pagination", pagination);
			out.put("meta", new JSONObject().put("code", 200));
			out.put("data", data);
			return StubResponse.json(200, out.toString());
		} catch (JSONException e) {
			throw new IOException("Bad data file for " + request.path, e);
		}
	}

	/**
	 * The request's URL with its parameters and max_id set to the given one.
	 */
	private static String nextUrl(StubRequest request, String maxId) throws UnsupportedEncodingException {
		StringBuilder url = new StringBuilder("https://" + HOST + request.path + "?");
		for (Map.Entry<String, String> p : request.params.entrySet()) {
			if (p.getKey().equals("max_id")) continue;
			url.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
				.append(URLEncoder.encode(p.getValue(), "UTF-8")).append('&');
		}
		return url.append("max_id=").append(URLEncoder.encode(maxId, "UTF-8")).toString();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static StubResponse error(String type, String message) {
		try {
			JSONObject meta = new JSONObject().put("error_type", type).put("code", 400).put("error_message", message);
			return StubResponse.json(400, new JSONObject().put("meta", meta).toString());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}
}
