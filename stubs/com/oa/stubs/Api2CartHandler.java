/*
 * Stand-in for the shopping-cart API at api.api2cart.com, which can't be had here: it answers the
 * calls the e-commerce module makes (category.list, product.list, order.status.list, order.add)
 * for the stores under stubs/data/api.api2cart.com/stores/<store key>.json, and keeps the orders
 * placed while it runs.
 */
package com.oa.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store API, version 1.0, JSON answers: GET or POST /v1.0/&lt;method&gt;.json with api_key and
 * store_key in the query. A store's file holds the api_key of the account it belongs to, its
 * order_statuses, categories, products (as product.list gives them) and the orders placed before.
 * Every answer is {"return_code": 0, "return_message": "", "result": {...}}, or a non-zero
 * return_code with its message:
 * <ul>
 * <li>category.list (start, count): result.categories_count and result.category, that page of the
 * store's categories.</li>
 * <li>product.list (start, count, category_id, params): result.products_count and result.product,
 * that page of the products in that category (all without it), each with the fields params names
 * ("options" gives product_options).</li>
 * <li>order.status.list (start, count): result.cart_order_statuses[0].status, each status with the
 * number of the store's orders in it (orders_count), the orders placed here included.</li>
 * <li>order.add (order_status, customer_email, bill_*, shipp_*, order_item_*_N, total_price,
 * date): keeps the order under a new id (one past the store's highest) and gives it as
 * result.order_id.</li>
 * </ul>
 * Codes: 1 unknown method, 2 wrong api_key, 3 unknown store_key, 4 a missing or wrong parameter.
 */
public final class Api2CartHandler implements HostHandler {

	public static final String HOST = "api.api2cart.com";

	private static final Pattern METHOD_PATH = Pattern.compile("/v1\\.0/([a-z.]+)\\.json");
	private static final Pattern STORE_KEY = Pattern.compile("[A-Za-z0-9_-]+");
	private static final Pattern ITEM_ID = Pattern.compile("order_item_id_(\\d+)");

	/** The store API's default page size. */
	private static final int DEFAULT_COUNT = 10;

	/** order.add refuses an order without these. */
	private static final String[] ORDER_REQUIRED = {"customer_email", "bill_first_name", "bill_last_name",
		"bill_address_1", "bill_city", "bill_postcode", "bill_state", "bill_country"};

	/** The product fields product.list gives without params. */
	private static final String DEFAULT_PRODUCT_PARAMS = "id,name,price,description";

	/**
	 * One order placed here: its store, id, status and every parameter it came with.
	 */
	public static final class Order {
		public final String storeKey;
		public final String id;
		public final String status;
		public final Map<String, String> params;

		Order(String storeKey, String id, String status, Map<String, String> params) {
			this.storeKey = storeKey;
			this.id = id;
			this.status = status;
			this.params = params;
		}

		@Override
		public String toString() {
			return storeKey + " #" + id + " " + status + " " + params;
		}
	}

	private final List<Order> mOrders = new ArrayList<Order>();

	@Override
	public StubResponse handle(StubRequest request) throws IOException {
		Matcher m = METHOD_PATH.matcher(request.path);
		if (!m.matches() || !("GET".equals(request.method) || "POST".equals(request.method))) {
			return null;
		}
		try {
			JSONObject store = store(request);
			String storeKey = request.param("store_key");
			if (store == null) {
				return error(3, "Store key not found: " + storeKey);
			}
			if (!store.optString("api_key").equals(request.param("api_key"))) {
				return error(2, "Incorrect API Key");
			}
			String method = m.group(1);
			if ("category.list".equals(method)) {
				return categoryList(request, store);
			} else if ("product.list".equals(method)) {
				return productList(request, store);
			} else if ("order.status.list".equals(method)) {
				return orderStatusList(request, store, storeKey);
			} else if ("order.add".equals(method)) {
				return orderAdd(request, store, storeKey);
			}
			return error(1, "Unknown method: " + method);
		} catch (JSONException e) {
			throw new IOException("Bad store data: " + e.getMessage(), e);
		} catch (NumberFormatException e) {
			return error(4, "Not a number: " + e.getMessage());
		}
	}

	/**
	 * The orders placed here so far, oldest first.
	 */
	public synchronized List<Order> getOrders() {
		return new ArrayList<Order>(mOrders);
	}

	private static JSONObject store(StubRequest request) throws IOException, JSONException {
		String key = request.param("store_key");
		if (key == null || !STORE_KEY.matcher(key).matches()) return null;
		return request.dataObject("stores/" + key + ".json");
	}

	private StubResponse categoryList(StubRequest request, JSONObject store) throws JSONException {
		JSONArray all = store.getJSONArray("categories");
		JSONObject result = new JSONObject();
		result.put("categories_count", all.length());
		result.put("category", page(request, all));
		return ok(result);
	}

	private StubResponse productList(StubRequest request, JSONObject store) throws JSONException {
		String category = request.param("category_id");
		String params = request.param("params");
		List<String> fields = Arrays.asList((params == null || params.isEmpty() ? DEFAULT_PRODUCT_PARAMS : params).split(","));
		JSONArray all = store.getJSONArray("products");
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject product = all.getJSONObject(i);
			if (category == null || Arrays.asList(product.optString("categories_ids").split(",")).contains(category)) {
				JSONObject out = new JSONObject();
				for (String field : fields) {
					String key = "options".equals(field) ? "product_options" : field;
					if (product.has(key)) {
						out.put(key, product.get(key));
					}
				}
				found.put(out);
			}
		}
		JSONObject result = new JSONObject();
		result.put("products_count", found.length());
		result.put("product", page(request, found));
		return ok(result);
	}

	private synchronized StubResponse orderStatusList(StubRequest request, JSONObject store, String storeKey)
		throws JSONException {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (String status : orderStatuses(store, storeKey)) {
			Integer n = counts.get(status);
			counts.put(status, n == null ? 1 : n + 1);
		}
		JSONArray all = store.getJSONArray("order_statuses");
		JSONArray statuses = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject status = new JSONObject(all.getJSONObject(i).toString());
			Integer n = counts.get(status.getString("name"));
			status.put("orders_count", n == null ? 0 : n);
			statuses.put(status);
		}
		JSONObject list = new JSONObject();
		list.put("status", page(request, statuses));
		JSONObject result = new JSONObject();
		result.put("statuses_count", statuses.length());
		result.put("cart_order_statuses", new JSONArray().put(list));
		return ok(result);
	}

	private synchronized StubResponse orderAdd(StubRequest request, JSONObject store, String storeKey)
		throws JSONException {
		String status = request.param("order_status");
		if (!statusNames(store).contains(status)) {
			return error(4, "Unknown order_status: " + status);
		}
		for (String name : ORDER_REQUIRED) {
			String value = request.param(name);
			if (value == null || value.trim().isEmpty()) {
				return error(4, "Missing parameter: " + name);
			}
		}
		if (!request.param("customer_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return error(4, "Wrong customer_email: " + request.param("customer_email"));
		}
		List<String> products = new ArrayList<String>();
		JSONArray all = store.getJSONArray("products");
		for (int i = 0; i < all.length(); i++) {
			products.add(all.getJSONObject(i).getString("id"));
		}
		int items = 0;
		for (String name : request.params.keySet()) {
			Matcher m = ITEM_ID.matcher(name);
			if (m.matches()) {
				String n = m.group(1);
				if (!products.contains(request.param(name))) {
					return error(4, "Unknown product: " + request.param(name));
				}
				if (Integer.parseInt(request.param("order_item_quantity_" + n)) < 1) {
					return error(4, "Wrong order_item_quantity_" + n);
				}
				Float.parseFloat(request.param("order_item_price_" + n));
				items++;
			}
		}
		if (items == 0) {
			return error(4, "The order has no items");
		}
		int last = 0;
		JSONArray earlier = store.optJSONArray("orders");
		for (int i = 0; earlier != null && i < earlier.length(); i++) {
			last = Math.max(last, Integer.parseInt(earlier.getJSONObject(i).getString("order_id")));
		}
		for (Order order : mOrders) {
			if (order.storeKey.equals(storeKey)) {
				last = Math.max(last, Integer.parseInt(order.id));
			}
		}
		Map<String, String> params = new LinkedHashMap<String, String>(request.params);
		params.remove("api_key");
		params.remove("store_key");
		Order order = new Order(storeKey, String.valueOf(last + 1), status, params);
		// Kept only in this handler's list; the store file is never written, so the order is gone
		// with the handler, while the real API adds it to the shop.
		mOrders.add(order);
		JSONObject result = new JSONObject();
		result.put("order_id", order.id);
		return ok(result);
	}

	/** The statuses of the store's orders: those of its file, then those placed here. */
	private List<String> orderStatuses(JSONObject store, String storeKey) throws JSONException {
		List<String> statuses = new ArrayList<String>();
		JSONArray earlier = store.optJSONArray("orders");
		for (int i = 0; earlier != null && i < earlier.length(); i++) {
			statuses.add(earlier.getJSONObject(i).getString("order_status"));
		}
		for (Order order : mOrders) {
			if (order.storeKey.equals(storeKey)) {
				statuses.add(order.status);
			}
		}
		return statuses;
	}

	private static List<String> statusNames(JSONObject store) throws JSONException {
		List<String> names = new ArrayList<String>();
		JSONArray all = store.getJSONArray("order_statuses");
		for (int i = 0; i < all.length(); i++) {
			names.add(all.getJSONObject(i).getString("name"));
		}
		return names;
	}

	/** The page of the list that start (from 0) and count (DEFAULT_COUNT without it) ask for. */
	private static JSONArray page(StubRequest request, JSONArray all) throws JSONException {
		int start = number(request.param("start"), 0);
		int count = number(request.param("count"), DEFAULT_COUNT);
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, start); i < all.length() && i < start + count; i++) {
			page.put(all.get(i));
		}
		return page;
	}

	private static int number(String value, int otherwise) {
		return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
	}

	private static StubResponse ok(JSONObject result) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("return_code", 0);
		answer.put("return_message", "");
		answer.put("result", result);
		return StubResponse.json(200, answer.toString());
	}

	private static StubResponse error(int code, String message) {
		try {
			JSONObject answer = new JSONObject();
			answer.put("return_code", code);
			answer.put("return_message", message);
			return StubResponse.json(200, answer.toString());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}
}
