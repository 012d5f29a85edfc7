/*
 * Stand-in for the Google+ API (host www.googleapis.com, paths /plus/v1/...), which can't be had
 * here: it checks the API key against the app's google_api_key setting and serves people, their
 * public activities and an activity's comments, page by page, from the data files under
 * stubs/data/www.googleapis.com/plus/v1/.
 */
package com.oa.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Google+ API v1, from stubs/data/www.googleapis.com/plus/v1/:
 * <ul>
 * <li>GET /plus/v1/people/&lt;id&gt;: people/&lt;id&gt;.json; "fields" keeps the fields named.</li>
 * <li>GET /plus/v1/people/&lt;id&gt;/activities/public: the activities of
 * people/&lt;id&gt;/activities/public.json (a JSON array, newest first) as a plus#activityFeed.</li>
 * <li>GET /plus/v1/activities/&lt;id&gt;/comments: the comments of
 * activities/&lt;id&gt;/comments.json (a JSON array, oldest first) as a plus#commentFeed;
 * sortOrder=descending gives them newest first.</li>
 * </ul>
 * Lists give "maxResults" items (20 without it; at most 100 activities or 500 comments) from the
 * "pageToken" on, with "nextPageToken" while items remain. Every call needs "key", the app's
 * google_api_key: none gives 403, another 400. Other paths of the host go to its data files.
 */
public final class GooglePlusHandler implements HostHandler {

	public static final String HOST = "www.googleapis.com";

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String ID = "([A-Za-z0-9_.+-]+)";
	private static final Pattern PERSON = Pattern.compile("/plus/v1/people/" + ID);
	private static final Pattern ACTIVITIES = Pattern.compile("/plus/v1/people/" + ID + "/activities/public");
	private static final Pattern COMMENTS = Pattern.compile("/plus/v1/activities/" + ID + "/comments");
	private static final int DEFAULT_MAX_RESULTS = 20;

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		if (!"GET".equals(request.method) || !request.path.startsWith("/plus/v1/")) {
			return null;
		}
		try {
			StubResponse refused = checkKey(request);
			if (refused != null) return refused;
			Matcher m;
			if ((m = PERSON.matcher(request.path)).matches()) {
				JSONObject person = request.dataObject("plus/v1/people/" + m.group(1) + ".json");
				return person == null ? notFound() : StubResponse.json(200, StubResponse.partial(person, request.param("fields"), "/(").toString());
			}
			if ((m = ACTIVITIES.matcher(request.path)).matches()) {
				return list(request, "plus/v1/people/" + m.group(1) + "/activities/public.json", "plus#activityFeed",
					"Google+ List of Activities for Collection PUBLIC",
					"tag:google.com,2010:/plus/people/" + m.group(1) + "/activities/public", 100, false);
			}
			if ((m = COMMENTS.matcher(request.path)).matches()) {
				return list(request, "plus/v1/activities/" + m.group(1) + "/comments.json", "plus#commentFeed",
					"Google+ List of Comments for an Activity",
					"tag:google.com,2010:/plus/activities/" + m.group(1) + "/comments", 500,
					"descending".equals(request.param("sortOrder")));
			}
			// Every other /plus/v1 path is 404 in this stub, though the API also answers GET
			// /plus/v1/activities/<id> with one activity and GET /plus/v1/people?query= with a
			// search.
			return notFound();
		} catch (JSONException e) {
			throw new IOException("Bad data file for " + request.path, e);
		}
	}

	private static StubResponse checkKey(StubRequest request) throws IOException {
		String key = request.param("key");
		if (key == null || key.isEmpty()) {
			return error(403, "usageLimits", "dailyLimitExceededUnreg",
				"Daily Limit for Unauthenticated Use Exceeded. Continued use requires signup.");
		}
		if (!key.equals(AppSettings.string("google_api_key"))) {
			return error(400, "usageLimits", "keyInvalid", "Bad Request");
		}
		return null;
	}

	/**
	 * One page of the array in the data file, as a feed of the given kind.
	 */
	private StubResponse list(StubRequest request, String file, String kind, String title, String id, int maxLimit,
		boolean reversed) throws IOException, JSONException {
		File f = request.dataFile(file);
		if (f == null || !f.isFile()) return notFound();
		JSONArray all = new JSONArray(StubResponse.readString(f));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			items.add(all.getJSONObject(i));
		}
		if (reversed) {
			java.util.Collections.reverse(items);
		}

		int max = DEFAULT_MAX_RESULTS;
		String maxParam = request.param("maxResults");
		if (maxParam != null) {
			if (!maxParam.matches("[0-9]{1,4}") || Integer.parseInt(maxParam) > maxLimit) {
				return error(400, "global", "invalid", "Invalid value for maxResults: " + maxParam);
			}
			max = Math.max(1, Integer.parseInt(maxParam));
		}
		int start = 0;
		String token = request.param("pageToken");
		if (token != null && !token.isEmpty()) {
			start = -1;
			String startId = decodeToken(token);
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).optString("id").equals(startId)) {
					start = i;
					break;
				}
			}
			if (start < 0) return error(400, "global", "invalid", "Invalid value for pageToken: " + token);
		}
		int end = Math.min(items.size(), start + max);

		JSONObject feed = new JSONObject();
		feed.put("kind", kind);
		feed.put("etag", "\"" + Integer.toHexString((file + start + max).hashCode()) + "\"");
		if (end < items.size()) {
			feed.put("nextPageToken", encodeToken(items.get(end).optString("id")));
		}
		feed.put("title", title);
		if (start < end) {
			feed.put("updated", items.get(start).optString("updated"));
		}
		feed.put("id", id);
		JSONArray page = new JSONArray();
		for (int i = start; i < end; i++) {
			page.put(items.get(i));
		}
		feed.put("items", page);
		return StubResponse.json(200, StubResponse.partial(feed, request.param("fields"), "/(").toString());
	}

	private static String encodeToken(String id) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(id.getBytes(UTF8));
	}

	private static String decodeToken(String token) {
		try {
			return new String(Base64.getUrlDecoder().decode(token), UTF8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static StubResponse notFound() {
		return error(404, "global", "notFound", "Not Found");
	}

	/**
	 * The API's error form: {"error":{"errors":[{domain, reason, message}],"code","message"}}.
	 */
	private static StubResponse error(int code, String domain, String reason, String message) {
		try {
			JSONObject one = new JSONObject();
			one.put("domain", domain);
			one.put("reason", reason);
			one.put("message", message);
			JSONObject error = new JSONObject();
			error.put("errors", new JSONArray().put(one));
			error.put("code", code);
			error.put("message", message);
			return StubResponse.json(code, new JSONObject().put("error", error).toString());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}
}
