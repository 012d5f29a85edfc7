/*
 * Stand-in for Facebook's Graph API (host graph.facebook.com), which can't be had here: it gives
 * the app access token to the app id and secret the app sends, and serves objects, their edges
 * (pages of items with cursors) and their pictures from the data files under
 * stubs/data/graph.facebook.com/.
 */
package com.oa.stubs;

import com.oa.client.ui.module.ModuleFacebookFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Facebook's Graph API, from the data files of stubs/data/graph.facebook.com/:
 * <ul>
 * <li>GET /oauth/access_token?type=client_cred&amp;client_id=..&amp;client_secret=..: the app
 * access token ("access_token=&lt;app id&gt;|&lt;secret&gt;", text) when the id and secret are the
 * app's (the fb_app_id setting and ModuleFacebookFragment.APP_SECRET); else error 1.</li>
 * <li>GET /&lt;id&gt;: the object of &lt;id&gt;.json; GET /?ids=a,b: those objects keyed by id.
 * With "fields" only the fields named (and id) are kept.</li>
 * <li>GET /&lt;id&gt;/picture: the image &lt;id&gt;/picture.png (or .jpg).</li>
 * <li>GET /&lt;id&gt;/&lt;edge&gt;: the items of &lt;id&gt;/&lt;edge&gt;.json (a JSON array), as
 * {"data":[...],"paging":{"cursors":{"before","after"},"next"}}: "limit" items (25 without it)
 * from after the item of the "after" cursor; "next" only while items remain. Needs the token.</li>
 * </ul>
 * A token that is not the app's gives error 190; an unknown object or edge error 100 (status 400,
 * Graph's {"error":{...}} form).
 */
public final class FacebookGraphHandler implements HostHandler {

	public static final String HOST = "graph.facebook.com";

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int DEFAULT_LIMIT = 25;
	private static final Pattern ID = Pattern.compile("[A-Za-z0-9_.-]+");

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		if (!"GET".equals(request.method)) {
			return null;
		}
		try {
			if ("/oauth/access_token".equals(request.path)) {
				return accessToken(request);
			}
			String[] segments = request.path.substring(1).split("/");
			if (request.path.equals("/") && request.param("ids") != null) {
				return ids(request);
			}
			if (segments.length == 1 && ID.matcher(segments[0]).matches()) {
				return object(request, segments[0]);
			}
			if (segments.length == 2 && ID.matcher(segments[0]).matches() && ID.matcher(segments[1]).matches()) {
				if ("picture".equals(segments[1])) {
					// The image itself comes back with status 200, while Graph by default answers
					// /<id>/picture with a redirect to the image.
					return picture(request, segments[0]);
				}
				return edge(request, segments[0], segments[1]);
			}
			return error(100, "GraphMethodException", "Unsupported get request.");
		} catch (JSONException e) {
			throw new IOException("Bad data file for " + request.path, e);
		}
	}

	/**
	 * The app access token of the app's settings.
	 */
	private static String appToken() throws IOException {
		return AppSettings.string("fb_app_id") + "|" + ModuleFacebookFragment.APP_SECRET;
	}

	private StubResponse accessToken(StubRequest request) throws IOException {
		String id = AppSettings.string("fb_app_id");
		if (id == null || !id.equals(request.param("client_id"))
			|| !ModuleFacebookFragment.APP_SECRET.equals(request.param("client_secret"))) {
			return error(1, "OAuthException", "Error validating client secret.");
		}
		return StubResponse.text(200, "access_token=" + appToken());
	}

	/**
	 * null when the request's token is good (or absent and not required), else the error.
	 */
	private static StubResponse checkToken(StubRequest request, boolean required) throws IOException {
		String token = request.param("access_token");
		if (token == null || token.isEmpty()) {
			return required ? error(104, "OAuthException", "An access token is required to request this resource.") : null;
		}
		// Only the app token passes; any user or page token gets error 190 here, where Graph
		// accepts valid user and page tokens.
		return token.equals(appToken()) ? null : error(190, "OAuthException", "Invalid OAuth access token.");
	}

	private StubResponse object(StubRequest request, String id) throws IOException, JSONException {
		StubResponse refused = checkToken(request, false);
		if (refused != null) return refused;
		JSONObject object = request.dataObject(id + ".json");
		if (object == null) return unknown(id);
		return StubResponse.json(200, StubResponse.partial(object, request.param("fields"), ".{(", "id").toString());
	}

	private StubResponse ids(StubRequest request) throws IOException, JSONException {
		StubResponse refused = checkToken(request, false);
		if (refused != null) return refused;
		JSONObject out = new JSONObject();
		for (String id : request.param("ids").split(",")) {
			if (id.isEmpty()) continue;
			JSONObject object = ID.matcher(id).matches() ? request.dataObject(id + ".json") : null;
			if (object == null) return unknown(id);
			out.put(id, StubResponse.partial(object, request.param("fields"), ".{(", "id"));
		}
		return StubResponse.json(200, out.toString());
	}

	private StubResponse picture(StubRequest request, String id) throws IOException {
		StubResponse refused = checkToken(request, false);
		if (refused != null) return refused;
		for (String ext : new String[] {".png", ".jpg"}) {
			File f = request.dataFile(id + "/picture" + ext);
			if (f != null && f.isFile()) return StubResponse.file(f);
		}
		return unknown(id);
	}

	private StubResponse edge(StubRequest request, String id, String edge) throws IOException, JSONException {
		StubResponse refused = checkToken(request, true);
		if (refused != null) return refused;
		File f = request.dataFile(id + "/" + edge + ".json");
		if (f == null || !f.isFile()) return unknown(id + "/" + edge);
		JSONArray items = new JSONArray(StubResponse.readString(f));

		int limit = DEFAULT_LIMIT;
		String limitParam = request.param("limit");
		if (limitParam != null && limitParam.matches("[0-9]{1,4}") && Integer.parseInt(limitParam) > 0) {
			limit = Integer.parseInt(limitParam);
		}
		int start = 0;
		String after = request.param("after");
		if (after != null && !after.isEmpty()) {
			String afterId = decodeCursor(after);
			start = items.length();
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).optString("id").equals(afterId)) {
					start = i + 1;
					break;
				}
			}
		}
		int end = Math.min(items.length(), start + limit);

		JSONArray data = new JSONArray();
		for (int i = start; i < end; i++) {
			data.put(StubResponse.partial(items.getJSONObject(i), request.param("fields"), ".{(", "id"));
		}
		JSONObject page = new JSONObject();
		page.put("data", data);
		if (end > start) {
			JSONObject cursors = new JSONObject();
			cursors.put("before", encodeCursor(items.getJSONObject(start).optString("id")));
			String afterCursor = encodeCursor(items.getJSONObject(end - 1).optString("id"));
			cursors.put("after", afterCursor);
			JSONObject paging = new JSONObject();
			// Only "next" is given, never "previous", whereas Graph's paging also links the page
			// before when there is one.
			paging.put("cursors", cursors);
			if (end < items.length()) {
				paging.put("next", nextUrl(request, limit, afterCursor));
			}
			page.put("paging", paging);
		}
		return StubResponse.json(200, page.toString());
	}

	/**
	 * The request's URL on graph.facebook.com with its parameters (the token and fields kept),
	 * the limit and the after cursor.
	 */
	private static String nextUrl(StubRequest request, int limit, String afterCursor) {
		StringBuilder url = new StringBuilder("https://" + HOST + request.path + "?");
		for (Map.Entry<String, String> p : request.params.entrySet()) {
			String name = p.getKey();
			if (name.isEmpty() || name.equals("limit") || name.equals("after")) continue;
			url.append(encode(name)).append('=').append(encode(p.getValue())).append('&');
		}
		url.append("limit=").append(limit).append("&after=").append(encode(afterCursor));
		return url.toString();
	}

	private static String encodeCursor(String id) {
		return Base64.getEncoder().encodeToString(id.getBytes(UTF8));
	}

	private static String decodeCursor(String cursor) {
		try {
			return new String(Base64.getDecoder().decode(cursor), UTF8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	private static StubResponse unknown(String what) {
		return error(100, "GraphMethodException", "Unsupported get request. Object with ID '" + what + "' does not exist.");
	}

	private static StubResponse error(int code, String type, String message) {
		try {
			JSONObject error = new JSONObject();
			error.put("message", message);
			error.put("type", type);
			error.put("code", code);
			return StubResponse.json(400, new JSONObject().put("error", error).toString());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}
}
