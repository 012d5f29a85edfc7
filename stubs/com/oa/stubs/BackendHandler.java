/*
 * Stand-in for the app's backend (host appbuilder.example), which can't be had here: it serves each
 * app's config JSON from stubs/data/appbuilder.example/apps/<id>/config.json, by that path (the
 * json_url setting) and by app id (the json_url_by_id setting, used by RTM), with the server's date
 * put in, and it keeps the push registrations that ServerUtilities posts.
 */
package com.oa.stubs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's backend:
 * <ul>
 * <li>GET /apps/&lt;id&gt;/config.json and GET /api/app/&lt;id&gt;: the config of app &lt;id&gt;,
 * its app node given the server's date ("date", in seconds); 404 for an unknown app.</li>
 * <li>POST /api/push/register, /api/push/unregister, /api/push/read_all (form regId, publickey,
 * app_id): kept as they came; register and unregister keep the set of registered ids. 404 for
 * an app without a config, 400 without regId or publickey.</li>
 * </ul>
 * Anything else goes to the host's data files (media), or 404.
 */
public final class BackendHandler implements HostHandler {

	public static final String HOST = "appbuilder.example";

	private static final Pattern APP_ID = Pattern.compile("[A-Za-z0-9_-]+");
	private static final Pattern CONFIG_PATH = Pattern.compile("/apps/([^/]+)/config\\.json");
	private static final Pattern ID_PATH = Pattern.compile("/api/app/([^/]+)");
	private static final Pattern PUSH_PATH = Pattern.compile("/api/push/(register|unregister|read_all)");
	private static final Pattern APP_NODE = Pattern.compile("\"app\"\\s*:\\s*\\{");

	/**
	 * One push request as it came: its action (register, unregister, read_all), its form body and
	 * that body's parameters.
	 */
	public static final class PushRequest {
		public final String action;
		public final String body;
		public final Map<String, String> params;

		PushRequest(String action, String body, Map<String, String> params) {
			this.action = action;
			this.body = body;
			this.params = params;
		}

		@Override
		public String toString() {
			return action + " " + body;
		}
	}

	private final List<PushRequest> mPushRequests = new ArrayList<PushRequest>();

	/**
	 * Registered ids, each with the app id it was registered for.
	 */
	private final Map<String, String> mRegistrations = new LinkedHashMap<String, String>();

	/**
	 * The app whose config the shipped app's path (json_url) gives, or null for the one it names.
	 */
	private volatile String mShippedApp;

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		Matcher m;
		if ("GET".equals(request.method)) {
			if ((m = CONFIG_PATH.matcher(request.path)).matches() && mShippedApp != null) {
				return config(request, mShippedApp);
			}
			if ((m = CONFIG_PATH.matcher(request.path)).matches()
				|| (m = ID_PATH.matcher(request.path)).matches()) {
				return config(request, m.group(1));
			}
		} else if ("POST".equals(request.method)) {
			if ((m = PUSH_PATH.matcher(request.path)).matches()) {
				return push(request, m.group(1));
			}
		}
		return null;
	}

	/**
	 * Makes the config path serve app &lt;appId&gt;'s config, as if the app were built for it (the
	 * launcher's choice of app); null for the app the path names.
	 */
	public void setShippedApp(String appId) {
		mShippedApp = appId;
	}

	/**
	 * The push requests received so far, oldest first.
	 */
	public synchronized List<PushRequest> getPushRequests() {
		return new ArrayList<PushRequest>(mPushRequests);
	}

	/**
	 * The registered ids now, each with its app id.
	 */
	public synchronized Map<String, String> getRegistrations() {
		return Collections.unmodifiableMap(new LinkedHashMap<String, String>(mRegistrations));
	}

	private File configFile(StubRequest request, String appId) throws IOException {
		if (appId == null || !APP_ID.matcher(appId).matches()) return null;
		File f = request.dataFile("apps/" + appId + "/config.json");
		return f != null && f.isFile() ? f : null;
	}

	private StubResponse config(StubRequest request, String appId) throws IOException {
		File f = configFile(request, appId);
		if (f == null) return StubResponse.notFound();
		String json = StubResponse.readString(f);
		Matcher m = APP_NODE.matcher(json);
		if (m.find()) {
			String date = String.valueOf(System.currentTimeMillis() / 1000L);
			json = json.substring(0, m.end()) + "\"date\": \"" + date + "\", " + json.substring(m.end());
		}
		return StubResponse.json(200, json);
	}

	private synchronized StubResponse push(StubRequest request, String action) throws IOException {
		mPushRequests.add(new PushRequest(action, request.bodyString(), request.params));
		String regId = request.param("regId");
		String publicKey = request.param("publickey");
		if (isEmpty(regId) || isEmpty(publicKey)) {
			return StubResponse.text(400, "regId and publickey are needed");
		}
		if ("read_all".equals(action)) {
			return StubResponse.text(200, "OK");
		}
		String appId = request.param("app_id");
		if (configFile(request, appId) == null) {
			return StubResponse.notFound();
		}
		if ("register".equals(action)) {
			mRegistrations.put(regId, appId);
		} else {
			mRegistrations.remove(regId);
		}
		return StubResponse.text(200, "OK");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
