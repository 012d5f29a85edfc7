/*
 * Stand-in for the coupons' validation API (host api.example), which can't be had here: it lets
 * each device use a coupon of stubs/data/api.example/coupons.json once, as CouponsFragment's
 * validator expects.
 */
package com.oa.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The coupons' API: GET /api?method=valid_coupon&amp;udid=&amp;page=&amp;coupon= answers
 * {"status": true} the first time a device uses a coupon of coupons.json (by page and id) from its
 * date_start to its date_end (yyyy-MM-dd, both days included; an empty one is open), and
 * {"status": false} after that, for an unknown coupon or out of its dates.
 */
public final class CouponsHandler implements HostHandler {

	public static final String HOST = "api.example";

	/**
	 * The coupons used, as "udid page coupon".
	 */
	private final Set<String> mUsed = new HashSet<String>();

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		if (!"GET".equals(request.method) || !"/api".equals(request.path)
			|| !"valid_coupon".equals(request.param("method"))) {
			return null;
		}
		try {
			return StubResponse.json(200, new JSONObject().put("status", use(request)).toString());
		} catch (JSONException e) {
			throw new IOException("Bad " + request.hostDir + "/coupons.json", e);
		}
	}

	private synchronized boolean use(StubRequest request) throws IOException, JSONException {
		String udid = request.param("udid");
		JSONObject coupon = LoyaltyHandler.Entries.find(new File(request.hostDir, "coupons.json"), "coupons",
			request.param("page"), "coupon", request.param("coupon"));
		return udid != null && !udid.isEmpty() && coupon != null && LoyaltyHandler.Entries.today(coupon)
			&& mUsed.add(udid + " " + request.param("page") + " " + request.param("coupon"));
	}
}
