/*
 * Fills the hooks of OAConfigBaseLoader for the app's own config. The URL hooks turn the json_url
 * or json_url_by_id setting into the address to download. initAppConfig builds one APPCONFIG row
 * from the app, navigations, admobs and notifications nodes. addCustomPageContent writes the
 * page-type rows that need custom handling. Every row goes to appendInsert. The fake-page and
 * builder hooks are left empty.
 */
package com.oa.client.loader.config;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fenrofen.utils.db.Table;
import com.oa.client.R;
import com.oa.client.model.OATab;
import com.oa.client.model.table.AppConfig;
import com.oa.client.model.table.module.BiographyTables.BiographyFields;
import com.oa.client.model.table.module.ECommerceTables.ECommercePageImages;
import com.oa.client.model.table.module.RadioTables.Radio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's config loader: downloads the app's JSON from the json_url setting (or, for RTM, from
 * the json_url_by_id setting with the app id in its place), stores the APPCONFIG row and the rows
 * of each page that {@link com.oa.client.model.table.Tables#insertValuesFromJson} leaves to it.
 */
public class OAConfigLoader extends OAConfigBaseLoader {

	public OAConfigLoader(Context context, Bundle params) {
		super(context, params);
	}

	/**
	 * The json_url setting is the config's URL as it is.
	 */
	@Override
	protected String getJsonUrlFromUrl(String url) {
		return url;
	}

	/**
	 * The json_url_by_id setting with the app id in the place of its %s.
	 */
	@Override
	protected String getJsonUrlFromId(String appId) {
		// Uri.encode keeps the id a single piece of the URL; an id of "a b" goes in as "a%20b".
		return String.format(
			mContext.getResources().getString(R.string.json_url_by_id),
			Uri.encode(appId)
		);
	}

	/**
	 * One APPCONFIG row, each column from the node that holds its key. A key the JSON lacks (or
	 * holds as null) leaves the column NULL.
	 */
	@Override
	protected void initAppConfig(JSONObject app, JSONObject navigations,
		JSONObject admobs, JSONObject notifications) throws JSONException {
		// One ContentValues collects the whole row; a null node makes put skip every column of its
		// group.
		final ContentValues values = new ContentValues();

		//app node
		put(values, app, AppConfig.ID);
		put(values, app, AppConfig.CLSID);
		put(values, app, AppConfig.NAME);
		put(values, app, AppConfig.CATEGORY);
		put(values, app, AppConfig.DATE_CREATED);
		put(values, app, AppConfig.DATE_UPDATED);
		put(values, app, AppConfig.VERSION);
		put(values, app, AppConfig.SERVER_DATE);

		//navigations node
		put(values, navigations, AppConfig.NAVIGATION);
		put(values, navigations, AppConfig.NAVIGATION_TABLET);
		put(values, navigations, AppConfig.BACKGROUND_IMAGE);
		put(values, navigations, AppConfig.BACKGROUND_TABLET_IMAGE);
		put(values, navigations, AppConfig.SPLASH_IMAGE);
		// The nav bar shows the app's title instead of the image when the JSON asks for it.
		if (
			!AppConfig.JSON_NAV_BAR_USE_TITLE_INSTEAD.equals(
				navigations.optString(AppConfig.JSON_NAV_BAR_IMAGE_TITLE)
			)
		) {
			// optString returns "" for a missing key, so the image is stored unless the key holds
			// exactly JSON_NAV_BAR_USE_TITLE_INSTEAD.
			put(values, navigations, AppConfig.NAVIGATION_IMAGE);
		}
		put(values, navigations, AppConfig.COLOR_BG);
		put(values, navigations, AppConfig.COLOR_HEADING);
		put(values, navigations, AppConfig.COLOR_SECONDARY);
		put(values, navigations, AppConfig.COLOR_MAIN);
		put(values, navigations, AppConfig.COLOR_TEXT);

		//admobs node
		put(values, admobs, AppConfig.ADVERTISING);
		put(values, admobs, AppConfig.ADMOB);
		put(values, admobs, AppConfig.ADMOB_TABLET);

		//notifications node
		put(values, notifications, AppConfig.GCM_ID);
		put(values, notifications, AppConfig.GCM_SENDER_ID);
		put(values, notifications, AppConfig.GCM_PKEY);
		put(values, notifications, AppConfig.GCM_SERVER_URL);

		// Only the columns that were put appear in the insert, so every skipped column stays NULL.
		appendInsert(AppConfig._tablename, values);
	}

	/**
	 * The config is the only source of pages: there are no fake pages to add.
	 */
	@Override
	protected void addFakePages() {
	}

	/**
	 * The builder's JSON came in the launch params and is read like a downloaded one: nothing
	 * else to fetch.
	 */
	@Override
	protected void onLoadJsonFromBuilder() {
	}

	/**
	 * Rows of a page's content entry that aren't inserted automatically:
	 * <ul>
	 * <li>RADIO: one row a station, each with the entry's image and description; the entry's url
	 * holds the station's URL, or an array of them.</li>
	 * <li>BIOGRAPHY_FIELDS: the entry's title and text arrays, paired by position, one row a
	 * field.</li>
	 * <li>ECOMMERCE_PAGE_IMAGES: one row a URL of the entry's image array.</li>
	 * </ul>
	 */
	@Override
	protected void addCustomPageContent(OATab tab, JSONObject content,
		JSONObject page, String page_id) throws JSONException {
		switch (tab) {
		case RADIO:
			// optJSONArray gives null when url is a plain string. That string is wrapped in a
			// one-element array, so a single loop handles both shapes. A missing url makes
			// getString throw JSONException out of this method.
			JSONArray urls = content.optJSONArray(Radio.URL.fieldName);
			if (urls == null) {
				urls = new JSONArray().put(content.getString(Radio.URL.fieldName));
			}
			// For a url of ["a","b"] this writes two rows that share the entry's image and
			// description and differ only in URL.
			for (int i = 0; i < urls.length(); i++) {
				ContentValues values = new ContentValues();
				// optString stores "" rather than NULL when the image or description is missing.
				values.put(Radio.IMAGE.fieldName, content.optString(Radio.IMAGE.fieldName));
				values.put(
					Radio.DESCRIPTION.fieldName,
					content.optString(Radio.DESCRIPTION.fieldName)
				);
				values.put(Radio.URL.fieldName, urls.getString(i));
				values.put(Radio.PAGE.fieldName, page_id);
				appendInsert(Radio._tablename, values);
			}
			break;
		case BIOGRAPHY:
			JSONArray titles = content.optJSONArray(BiographyFields.TITLE_TAG);
			JSONArray texts = content.optJSONArray(BiographyFields.TEXT_TAG);
			if (titles != null && texts != null) {
				// The loop stops at the shorter array: 3 titles and 2 texts give two rows, and the
				// third title is dropped. If either array is missing, no rows are written.
				for (int i = 0; i < titles.length() && i < texts.length(); i++) {
					ContentValues values = new ContentValues();
					values.put(BiographyFields.TITLE.fieldName, titles.getString(i));
					values.put(BiographyFields.VALUE.fieldName, texts.getString(i));
					values.put(BiographyFields.PAGE.fieldName, page_id);
					appendInsert(BiographyFields._tablename, values);
				}
			}
			break;
		case ECOMMERCE:
			JSONArray images = content.optJSONArray(ECommercePageImages.IMAGES_TAG);
			// A missing image array writes no rows; an empty one writes none either.
			if (images != null) {
				for (int i = 0; i < images.length(); i++) {
					ContentValues values = new ContentValues();
					values.put(ECommercePageImages.URL.fieldName, images.getString(i));
					values.put(ECommercePageImages.PAGE.fieldName, page_id);
					appendInsert(ECommercePageImages._tablename, values);
				}
			}
			break;
		// Other page types have no extra rows here.
		default:
			break;
		}
	}

	/**
	 * Puts the node's value of the column's key; nothing when the node or the key is missing or
	 * the value is null.
	 */
	private static void put(ContentValues values, JSONObject node, Table.Column column) {
		// isNull is true for an absent key and for JSON null alike. optString gives the text form
		// of any other value, so {"version":3} stores "3".
		if (node != null && !node.isNull(column.fieldName)) {
			values.put(column.fieldName, node.optString(column.fieldName));
		}
	}
}
