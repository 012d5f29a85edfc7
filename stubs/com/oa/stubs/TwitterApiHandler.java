/*
 * Stand-in for the Twitter REST API 1.1 with app-only sign-in (host api.twitter.com), which can't be
 * had here: it gives a bearer token to the consumer key and secret of the app's settings, and with
 * that token serves users, their timelines and the search of tweets from the data files under
 * stubs/data/api.twitter.com/.
 */
package com.oa.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Twitter's API, from stubs/data/api.twitter.com/ (users/&lt;screen_name&gt;.json a user,
 * timelines/&lt;screen_name&gt;.json that user's tweets, newest first):
 * <ul>
 * <li>POST /oauth2/token (grant_type=client_credentials, Basic credentials of the url-encoded
 * consumer key and secret): {"token_type":"bearer","access_token":..} when they are the app's
 * twitter_consumer_key and twitter_consumer_secret; else 403, error 99.</li>
 * <li>GET /1.1/users/show.json?screen_name=..: the user.</li>
 * <li>GET /1.1/statuses/user_timeline.json?screen_name=..&amp;count=..: the user's newest
 * "count" tweets (20 without it, at most 200; include_rts=false leaves out retweets).</li>
 * <li>GET /1.1/search/tweets.json?q=..&amp;count=..: the newest "count" tweets (15 without it, at
 * most 100) of all timelines whose text holds every word of q (any case), with
 * search_metadata.</li>
 * </ul>
 * The GETs need "Authorization: Bearer &lt;that token&gt;" (else 401, error 89); an unknown user
 * gives 404, error 34.
 */
public final class TwitterApiHandler implements HostHandler {

	public static final String HOST = "api.twitter.com";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		try {
			if ("POST".equals(request.method) && "/oauth2/token".equals(request.path)) {
				return token(request);
			}
			if (!"GET".equals(request.method) || !request.path.startsWith("/1.1/")) {
				return null;
			}
			String bearer = request.header("Authorization");
			if (bearer == null || !bearer.equals("Bearer " + bearerToken())) {
				return error(401, 89, "Invalid or expired token.");
			}
			if ("/1.1/users/show.json".equals(request.path)) {
				JSONObject user = readUser(request, request.param("screen_name"));
				return user == null ? unknownUser() : StubResponse.json(200, user.toString());
			}
			if ("/1.1/statuses/user_timeline.json".equals(request.path)) {
				return timeline(request);
			}
			if ("/1.1/search/tweets.json".equals(request.path)) {
				return search(request);
			}
			return error(404, 34, "Sorry, that page does not exist.");
		} catch (JSONException e) {
			throw new IOException("Bad data file for " + request.path, e);
		}
	}

	/**
	 * The bearer token of the app's consumer key and secret.
	 */
	private static String bearerToken() throws IOException {
		String credentials = AppSettings.string("twitter_consumer_key") + ":" + AppSettings.string("twitter_consumer_secret");
		return "AAAAAAAAAAAAAAAAAAAAA" + Base64.getUrlEncoder().withoutPadding().encodeToString(credentials.getBytes(UTF8));
	}

	private StubResponse token(StubRequest request) throws IOException, JSONException {
		String authorization = request.header("Authorization");
		String key = null;
		String secret = null;
		if (authorization != null && authorization.startsWith("Basic ")) {
			try {
				String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), UTF8);
				int colon = pair.indexOf(':');
				if (colon > 0) {
					key = URLDecoder.decode(pair.substring(0, colon), "UTF-8");
					secret = URLDecoder.decode(pair.substring(colon + 1), "UTF-8");
				}
			} catch (IllegalArgumentException e) {
				// Not Base64: refused below.
			}
		}
		if (key == null || !key.equals(AppSettings.string("twitter_consumer_key"))
			|| !secret.equals(AppSettings.string("twitter_consumer_secret"))) {
			return error(403, 99, "Unable to verify your credentials");
		}
		if (!"client_credentials".equals(request.param("grant_type"))) {
			return error(403, 170, "Missing required parameter: grant_type");
		}
		JSONObject token = new JSONObject();
		token.put("token_type", "bearer");
		token.put("access_token", bearerToken());
		return StubResponse.json(200, token.toString());
	}

	private StubResponse timeline(StubRequest request) throws IOException, JSONException {
		String name = request.param("screen_name");
		if (readUser(request, name) == null) return unknownUser();
		int count = count(request, 20, 200);
		boolean retweets = !"false".equals(request.param("include_rts"));
		JSONArray all = readArray(request, "timelines/" + name.toLowerCase(Locale.ROOT) + ".json");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length() && out.length() < count; i++) {
			JSONObject tweet = all.getJSONObject(i);
			if (retweets || !tweet.has("retweeted_status")) out.put(tweet);
		}
		return StubResponse.json(200, out.toString());
	}

	private StubResponse search(StubRequest request) throws IOException, JSONException {
		String q = request.param("q");
		if (q == null || q.trim().isEmpty()) {
			return error(400, 25, "Query parameters are missing.");
		}
		String[] words = q.trim().toLowerCase(Locale.ROOT).split("\\s+");
		int count = count(request, 15, 100);
		List<JSONObject> found = new ArrayList<JSONObject>();
		File[] files = request.dataFile("timelines") == null ? null : request.dataFile("timelines").listFiles();
		if (files != null) {
			for (File f : files) {
				JSONArray tweets = new JSONArray(StubResponse.readString(f));
				for (int i = 0; i < tweets.length(); i++) {
					JSONObject tweet = tweets.getJSONObject(i);
					String text = tweet.optString("text").toLowerCase(Locale.ROOT);
					boolean all = true;
					for (String w : words) {
						all &= text.contains(w);
					}
					if (all) found.add(tweet);
				}
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("id"), a.optLong("id"));
			}
		});
		JSONArray statuses = new JSONArray();
		for (int i = 0; i < found.size() && i < count; i++) {
			statuses.put(found.get(i));
		}
		JSONObject meta = new JSONObject();
		meta.put("completed_in", 0.012);
		String maxId = found.isEmpty() ? "0" : found.get(0).optString("id_str");
		meta.put("max_id", Long.parseLong(maxId));
		meta.put("max_id_str", maxId);
		if (found.size() > count) {
			String last = found.get(count - 1).optString("id_str");
			meta.put("next_results", "?max_id=" + (Long.parseLong(last) - 1) + "&q=" + encode(q) + "&count=" + count
				+ "&include_entities=1");
		}
		meta.put("query", encode(q));
		meta.put("refresh_url", "?since_id=" + maxId + "&q=" + encode(q) + "&include_entities=1");
		meta.put("count", count);
		meta.put("since_id", 0);
		meta.put("since_id_str", "0");
		JSONObject out = new JSONObject();
		out.put("statuses", statuses);
		out.put("search_metadata", meta);
		return StubResponse.json(200, out.toString());
	}

	/**
	 * The "count" parameter, the default without it, at most the maximum.
	 */
	private static int count(StubRequest request, int defaultCount, int max) {
		String c = request.param("count");
		if (c == null || !c.matches("[0-9]{1,6}")) return defaultCount;
		return Math.max(1, Math.min(max, Integer.parseInt(c)));
	}

	private static JSONObject readUser(StubRequest request, String screenName) throws IOException, JSONException {
		if (screenName == null || !screenName.matches("[A-Za-z0-9_]{1,15}")) return null;
		File f = request.dataFile("users/" + screenName.toLowerCase(Locale.ROOT) + ".json");
		return f != null && f.isFile() ? new JSONObject(StubResponse.readString(f)) : null;
	}

	private static JSONArray readArray(StubRequest request, String file) throws IOException, JSONException {
		File f = request.dataFile(file);
		return f != null && f.isFile() ? new JSONArray(StubResponse.readString(f)) : new JSONArray();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	private static StubResponse unknownUser() {
		return error(404, 34, "Sorry, that page does not exist.");
	}

	/**
	 * The API's error form: {"errors":[{"code":..,"message":..}]}.
	 */
	private static StubResponse error(int status, int code, String message) {
		try {
			JSONObject one = new JSONObject();
			one.put("code", code);
			one.put("message", message);
			return StubResponse.json(status, new JSONObject().put("errors", new JSONArray().put(one)).toString());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}
}
