/*
 * Places an order with a remote cart API and, if the order is accepted, records each purchased
 * product in the local purchase history. loadInBackground first fetches the store's order status
 * list and picks "Pending", or else the first status. It then builds an order.add query string
 * from that status, the form fields, the current date, each product with its options, and a total,
 * and posts it. After checking the reply's return_code, it inserts the rows that formatProducts
 * collected, in one transaction. Any failure along the way makes the load return false.
 */
package com.oa.client.loader.ecommerce;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.stream.CustomHtml;
import com.fenrofen.utils.stream.Net;
import com.fenrofen.utils.task.GenericLoader;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.ui.module.ecommerce.base.ECommerceCheckoutBaseFragment;
import com.oa.client.ui.module.ecommerce.base.ECommerceProductDetailBaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECommerceCheckoutLoader extends GenericLoader<Boolean>
{
	/**
	 * The return_code value that means success; both the status-list reply and the order-add reply
	 * are checked against it.
	 */
	private static final int HAPPY_ENDING = 0;
	private static final String API2CART_BASE_URL = "https://api.api2cart.com/v1.0/";
	private static final String API2CART_ORDER_STATUS_LIST = API2CART_BASE_URL +
			"order.status.list.json?api_key=%s&store_key=%s&start=0";
	private static final String API2CART_ORDER_ADD = API2CART_BASE_URL + "order.add.json?" +
			"api_key=%s&store_key=%s";
	private static final String PENDING_STATUS = "Pending";
	
	private String mStoreKey;
	private ModuleECommerceFragment.Product[] mProducts;
	/**
	 * Holds one history row per product, at the same index as mProducts; formatProducts fills it
	 * and the insert loop in loadInBackground reads it.
	 */
	private ContentValues[] mProductsValue;
	private ECommerceCheckoutBaseFragment.FormField[] mFields;
	private DBManager mDB;
	
	public ECommerceCheckoutLoader(Context context, String storeKey, ModuleECommerceFragment.Product[] products,
			ECommerceCheckoutBaseFragment.FormField[] fields)
	{
		super(context.getApplicationContext());
		this.mFields = fields;
		this.mProducts = products;
		// products must be non-null here, since its length sets the size of the row array.
		this.mProductsValue = new ContentValues[this.mProducts.length];
		this.mStoreKey = storeKey;
		this.mDB = DBManager.getInstance(this.mContext);
	}
	
	@Override
	public Boolean loadInBackground()
	{
		try
		{
			String apiKey = OctopusApplication.getResourceString(R.string.api2cart_api_key);
			String json = Net.get(String.format(API2CART_ORDER_STATUS_LIST, apiKey, this.mStoreKey));
			JSONObject data = new JSONObject(json);
			// -1 is the fallback when return_code is missing or unparsable, and it never equals
			// HAPPY_ENDING, so such a reply counts as failure.
			int return_code = Objects.parse(data.get("return_code"), Integer.class, -1);
			
			if (return_code != HAPPY_ENDING)
			{
				return false;
			}
			
			String order_status = null;
			String tmp = null;
			// Only the first cart_order_statuses entry is used; if that array or the status array
			// is empty, the call throws and the outer catch returns false.
			JSONArray statuses = data.getJSONObject("result").getJSONArray("cart_order_statuses")
					.getJSONObject(0).getJSONArray("status");
			
			// The loop stops at the first status named Pending. An entry without a readable name
			// leaves tmp at the previous name, which cannot be Pending, or the loop would already
			// have ended.
			for (int i = 0; order_status == null && i < statuses.length(); i++)
			{
				try
				{
					tmp = statuses.getJSONObject(i).getString("name");
				}
				catch (JSONException e)
				{}
				
				if (PENDING_STATUS.equals(tmp))
				{
					order_status = tmp;
				}
			}
			
			// With no Pending status the first one is used, e.g. statuses [Processing, Complete]
			// give Processing.
			if (order_status == null)
			{
				order_status = statuses.getJSONObject(0).getString("name");
			}
			
			StringBuilder uri = new StringBuilder(String.format(API2CART_ORDER_ADD,
					apiKey, this.mStoreKey));
			// All order data travels in the query string, and each text value is URL-encoded
			// through encode.
			uri.append("&order_status")
			.append("=")
			.append(encode(order_status));
			// formatProducts also fills mProductsValue as it appends, so it must run before the
			// history insert below.
			this.formatFields(uri);
			this.formatProducts(uri);
			HashMap<String, Object> content = new HashMap<String, Object>();
			content.put("dummy", "dummy");
			// The body carries only a fixed placeholder pair, and the order itself is in the URI.
			String response = Net.post(uri.toString(), null, content);
			
			if (this.checkResponse(response) == false)
			{
				return false;
			}
			
			// History rows are written only after the remote order was accepted, all inside one
			// transaction.
			SQLiteTransaction qGroup = this.mDB.newSQLiteTransaction();
			
			for (ContentValues values : this.mProductsValue)
			{
				qGroup.appendInsert("ECOMMERCE_HISTORICAL", null, values, true);
			}
			
			qGroup.commit();
		}
		catch (Exception e)
		{
			// Network, JSON, cast and database errors all end up here, are logged at debug level
			// and are reported as false.
			Log.d("ECommerceCheckoutLoader", "", e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Appends every form field as id=value and then the current time as date, all URL-encoded.
	 */
	private void formatFields(StringBuilder str)
	{
		for (ECommerceCheckoutBaseFragment.FormField field : this.mFields)
		{
			str.append("&").append(encode(field.id)).append("=").append(encode(field.value));
		}
		
		// The pattern has no zero padding, so a time of 9:05:03 appears as 9:5:3.
		str.append("&date").append("=");
		str.append(encode(DateManager.formatDate(
				new SimpleDateFormat("y-M-d H:m:s"),
				null, String.valueOf(System.currentTimeMillis()))));
	}
	
	/**
	 * String.valueOf turns a null value into the text "null". UTF-8 is required on every Java
	 * platform, so the checked exception is only rethrown unchecked.
	 */
	private static String encode(Object value)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Item parameters are numbered from 1: product index 0 gives order_item_id_1, and its first
	 * option gives order_item_option_name_1_1.
	 */
	private void formatProducts(StringBuilder str)
	{
		double total_price = 0;
		
		for (int i = 0; i < this.mProducts.length; i++)
		{
			Map<String, Object> values = this.mProducts[i].values;
			this.mProductsValue[i] = new ContentValues();
			// Each product map must hold price, quantity and options. A missing entry throws, and
			// loadInBackground returns false.
			float price = Objects.parse(values.get(
					ECommerceTables.ECommerceProductsData.PRICE.fieldName), Float.class).floatValue();
			int quantity = Objects.parse(values.get("quantity"), Integer.class);
			ECommerceProductDetailBaseFragment.Options options =
					(ECommerceProductDetailBaseFragment.Options) values.get("options");
			String desc = options.toString() + " " +
					CustomHtml.stripHtmlTags((String) values.get(
							ECommerceTables.ECommerceProductsData.DESCRIPTION.fieldName));
			String image = (String) values.get(
					ECommerceTables.ECommerceProductImages.URL.fieldName);
			String id = (String) values.get(ECommerceTables.ECommerceProductsData.ID.fieldName);
			String name = (String) values.get(ECommerceTables.ECommerceProductsData.NAME.fieldName);
			this.mProductsValue[i].put(ECommerceTables.ECommercePurchaseHistorical.ID.fieldName, id);
			this.mProductsValue[i].put(ECommerceTables.ECommercePurchaseHistorical.NAME.fieldName, name);
			this.mProductsValue[i].put(ECommerceTables.ECommercePurchaseHistorical.IMAGE.fieldName, image);
			this.mProductsValue[i].put(ECommerceTables.ECommercePurchaseHistorical.DATE.fieldName,
					System.currentTimeMillis());
			this.mProductsValue[i].put(ECommerceTables.ECommercePurchaseHistorical.DESC.fieldName, desc);
			this.mProductsValue[i].put(ECommerceTables.ECommercePurchaseHistorical.PRICE.fieldName, price);
			this.mProductsValue[i].put(ECommerceTables.ECommercePurchaseHistorical.QUANTITY.fieldName, quantity);
			this.mProductsValue[i].put(ECommerceTables.ECommercePurchaseHistorical.SOURCE_STORE.fieldName,
					this.mStoreKey);
			
			for (int j = 0; j < options.size(); j++)
			{
				ECommerceProductDetailBaseFragment.Options.Option option = options.get(j);
				String s = option.values.get(ECommerceTables.ECommerceProductOptions.OPTION_ID.fieldName);
				String optName = option.values.get("option_name");
				String optValue = option.values.get(
						ECommerceTables.ECommerceProductOptionsValues.NAME.fieldName);
				String optPrice = option.values.get(
						ECommerceTables.ECommerceProductOptionsValues.PRICE.fieldName).replace("+", "");
				str.append("&order_item_option_name_").append(i + 1)
						.append("_").append(j + 1).append("=").append(encode(optName));
				str.append("&order_item_option_value_").append(i + 1)
						.append("_").append(j + 1).append("=").append(encode(optValue));
				str.append("&order_item_option_price_").append(i + 1)
						.append("_").append(j + 1).append("=").append(encode(optPrice));
			}
			
			str.append("&order_item_id_").append(i + 1).append("=").append(encode(id));
			str.append("&order_item_name_").append(i + 1).append("=").append(encode(name));
			// Price and quantity are numbers, so they are appended without encoding.
			str.append("&order_item_price_").append(i + 1).append("=").append(price);
			str.append("&order_item_quantity_").append(i + 1).append("=").append(quantity);
			// The total adds quantity times base price only, and option prices are not included: 2
			// × 3.5 + 1 × 4.0 gives 11.0.
			total_price += (quantity * price);
		}
		
		str.append("&total_price").append("=").append(total_price);
	}
	
	@SuppressWarnings("unused")
	private String extractImage(String id)
	{
		Cursor c = this.mDB.getProductImages(Objects.parse(id, Integer.class));
		String s = null;
		
		if (c.moveToFirst())
		{
			s = Table.getStringWithNull(c, ECommerceTables.ECommerceProductImages.URL);
		}
		
		c.close();
		return s;
	}
	
	private boolean checkResponse(String response)
	{
		try
		{
			JSONObject json = new JSONObject(response);
			// A missing return_code key or malformed JSON throws into the catch below, so the
			// result is false.
			int return_code = Objects.parse(json.getString("return_code"), Integer.class, -1);
			return (return_code == HAPPY_ENDING);
		}
		catch (Exception e)
		{}
		
		return false;
	}

	@Override
	protected boolean verifyLoad()
	{
		// Returns true only when the store key, the form fields and the products are all non-null.
		return ((this.mStoreKey != null) && (this.mFields != null) && (this.mProducts != null));
	}
}
