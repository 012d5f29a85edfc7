/*
 * Part of the stand-in server (StubServer) for the outside hosts the app talks to: one request,
 * as the outside host it was meant for would have received it.
 */
package com.oa.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to an outside host: its method, the host, the path on that host, the query, the
 * headers, the body, and the parameters of the query and of a form body.
 */
public final class StubRequest {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public final String method;

	/**
	 * The outside host, lower case (e.g. "appbuilder.example").
	 */
	public final String host;

	/**
	 * The decoded path on the outside host; it starts with "/".
	 */
	public final String path;

	/**
	 * The raw query, or null.
	 */
	public final String query;

	public final Map<String, List<String>> headers;

	public final byte[] body;

	/**
	 * The parameters of the query and, for a form POST, of the body (decoded; a later value of a
	 * name replaces an earlier one).
	 */
	public final Map<String, String> params;

	/**
	 * The host's data directory, stubs/data/&lt;host&gt;.
	 */
	public final File hostDir;

	StubRequest(String method, String host, String path, String query,
		Map<String, List<String>> headers, byte[] body, File hostDir) {
		this.method = method;
		this.host = host;
		this.path = path;
		this.query = query;
		this.headers = Collections.unmodifiableMap(headers);
		this.body = body;
		this.hostDir = hostDir;
		Map<String, String> p = new LinkedHashMap<String, String>();
		parseForm(query, p);
		String type = header("Content-Type");
		if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			parseForm(bodyString(), p);
		}
		this.params = Collections.unmodifiableMap(p);
	}

	public String param(String name) {
		return params.get(name);
	}

	/**
	 * The first value of the header (name in any case), or null.
	 */
	public String header(String name) {
		for (Map.Entry<String, List<String>> e : headers.entrySet()) {
			if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
				return e.getValue().get(0);
			}
		}
		return null;
	}

	public String bodyString() {
		return new String(body, UTF8);
	}

	/**
	 * The file at the relative path inside the host's data directory, or null when the path
	 * leads outside it.
	 */
	public File dataFile(String relativePath) throws IOException {
		File dir = hostDir.getCanonicalFile();
		File f = new File(dir, relativePath).getCanonicalFile();
		return f.getPath().startsWith(dir.getPath() + File.separator) ? f : null;
	}

	/**
	 * The JSON object in the host's data file at the relative path, or null when there is none.
	 */
	public JSONObject dataObject(String relativePath) throws IOException, JSONException {
		File f = dataFile(relativePath);
		return f != null && f.isFile() ? new JSONObject(StubResponse.readString(f)) : null;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		} catch (IllegalArgumentException e) {
			// A stray '%' is kept as it came.
			return s;
		}
	}
}
