/*
 * Sends this device's push registration id to the push server as URL-encoded form POSTs. register
 * and unregister post the id, public key and app id to the given server URL plus their path, while
 * readAllMessages posts just the id and key to the server URL stored in OAConfig. All three go
 * through post, which logs a network failure and turns it into false, so no call throws on an I/O
 * error.
 */
package com.oa.client.util.gcm;

import android.util.Log;

import com.fenrofen.utils.stream.Net;
import com.oa.client.model.helper.OAConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Talks to the app's push server (the config's gcm_url): registers and unregisters this device's
 * registration id, and tells the server that the device read its messages. Each call is one form
 * POST to the server URL plus the action's path.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	private static final String PATH_REGISTER = "/register";
	private static final String PATH_UNREGISTER = "/unregister";
	private static final String PATH_READ_ALL = "/read_all";

	private static final String PARAM_REG_ID = "regId";
	private static final String PARAM_PUBLIC_KEY = "publickey";
	private static final String PARAM_APP_ID = "app_id";

	private ServerUtilities() {}

	/**
	 * Registers the device's registration id for the app with the push server.
	 *
	 * @return true when the server accepted it
	 */
	public static boolean register(String serverUrl, String publicKey, String appId, String regId) {
		return postDevice(serverUrl + PATH_REGISTER, publicKey, appId, regId);
	}

	/**
	 * Removes the device's registration id for the app from the push server.
	 *
	 * @return true when the server accepted it
	 */
	public static boolean unregister(String serverUrl, String publicKey, String appId, String regId) {
		return postDevice(serverUrl + PATH_UNREGISTER, publicKey, appId, regId);
	}

	/**
	 * Tells the push server of the stored config (its gcm_url) that the device read all its
	 * messages.
	 *
	 * @return true when the server accepted it
	 */
	public static boolean readAllMessages(String publicKey, String regId) {
		// A LinkedHashMap keeps the parameters in the order they are put.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put(PARAM_REG_ID, encode(regId));
		params.put(PARAM_PUBLIC_KEY, encode(publicKey));
		// The server URL is read from the stored config at each call, not kept here.
		return post(OAConfig.getGcm(OAConfig.Gcm.SERVER_URL) + PATH_READ_ALL, params);
	}

	/** Posts the device's registration id with the app's key and id. */
	private static boolean postDevice(String url, String publicKey, String appId, String regId) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put(PARAM_REG_ID, encode(regId));
		params.put(PARAM_PUBLIC_KEY, encode(publicKey));
		params.put(PARAM_APP_ID, encode(appId));
		return post(url, params);
	}

	private static boolean post(String url, Map<String, Object> params) {
		try {
			// Whatever Net.post returns is ignored; success means only that it did not throw an
			// IOException.
			Net.post(url, null, params);
			return true;
		} catch (IOException e) {
			Log.w(TAG, "Push server request failed: " + url, e);
			return false;
		}
	}

	/**
	 * Net writes form values as they are, so they are URL-encoded here; null is sent empty.
	 */
	private static String encode(String value) {
		try {
			// Java always supports UTF-8, so the checked exception cannot occur and is turned into
			// an AssertionError; for example "a b&c" becomes "a+b%26c".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
