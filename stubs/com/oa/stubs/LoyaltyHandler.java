/*
 * Stand-in for the loyalty cards' validation API (host api.loyalty.example), which can't be had
 * here: it checks the shop's code of a card from stubs/data/api.loyalty.example/cards.json and
 * keeps each device's stamps, as DetailLoyaltyFragment's validator expects.
 */
package com.oa.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The loyalty cards' API: GET /api?method=valid_loyaltycard&amp;udid=&amp;page=&amp;loyaltycard=&amp;unlock=[&amp;award=1]
 * answers {"status": true|false}. A card of cards.json (by page and id) takes its own code, from
 * date_start to date_end (yyyy-MM-dd, both days included; an empty one is open):
 * <ul>
 * <li>without award: one stamp more for that device, while it has fewer than the card's stamps;</li>
 * <li>with award=1: the award, once the device has all the card's stamps; its stamps go back to 0.</li>
 * </ul>
 * Anything else (unknown card, wrong code, expired card, full card, award before the card is
 * full) is false and changes nothing.
 */
public final class LoyaltyHandler implements HostHandler {

	public static final String HOST = "api.loyalty.example";

	/**
	 * Stamps a device has on a card, by "udid page card".
	 */
	private final Map<String, Integer> mStamps = new HashMap<String, Integer>();

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		if (!"GET".equals(request.method) || !"/api".equals(request.path)
			|| !"valid_loyaltycard".equals(request.param("method"))) {
			return null;
		}
		try {
			return StubResponse.json(200, new JSONObject().put("status", validate(request)).toString());
		} catch (JSONException e) {
			throw new IOException("Bad " + request.hostDir + "/cards.json", e);
		}
	}

	private synchronized boolean validate(StubRequest request) throws IOException, JSONException {
		String udid = request.param("udid");
		JSONObject card = Entries.find(new File(request.hostDir, "cards.json"), "cards",
			request.param("page"), "loyaltycard", request.param("loyaltycard"));
		if (udid == null || udid.isEmpty() || card == null || !Entries.today(card)
			|| !card.getString("code").equals(request.param("unlock"))) {
			return false;
		}
		String key = udid + " " + request.param("page") + " " + request.param("loyaltycard");
		Integer had = mStamps.get(key);
		int stamps = had == null ? 0 : had.intValue();
		int full = card.getInt("stamps");
		if ("1".equals(request.param("award"))) {
			if (stamps != full) return false;
			mStamps.put(key, 0);
		} else {
			if (stamps >= full) return false;
			mStamps.put(key, stamps + 1);
		}
		return true;
	}

	/**
	 * The dated entries of a host's data file (cards, coupons), shared with CouponsHandler.
	 */
	static final class Entries {

		private Entries() {
		}

		/**
		 * The entry of the file's array whose page and id (under idName) are the given ones, or null.
		 */
		static JSONObject find(File file, String array, String page, String idName, String id)
			throws IOException, JSONException {
			JSONArray entries = new JSONObject(StubResponse.readString(file)).getJSONArray(array);
			for (int i = 0; i < entries.length(); i++) {
				JSONObject e = entries.getJSONObject(i);
				if (e.getString("page").equals(page) && e.getString(idName).equals(id)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Whether today lies from the entry's date_start to its date_end, both days included.
		 */
		static boolean today(JSONObject entry) {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String start = entry.optString("date_start"), end = entry.optString("date_end");
			return (start.isEmpty() || start.compareTo(today) <= 0) && (end.isEmpty() || end.compareTo(today) >= 0);
		}
	}
}
