package com.oa.client.loader.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenrofen.utils.OpenUDID.OpenUDID_manager;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.prefs.SharedHelper;
import com.fenrofen.utils.stream.Net;
import com.fenrofen.utils.task.GenericLoader;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.AppConfig;
import com.oa.client.model.table.Page;
import com.oa.client.model.table.Tables;
import com.oa.client.util.Debug;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader for the app configuration
 *
 */
public abstract class OAConfigBaseLoader extends GenericLoader<Boolean> {

	private String mAppId;

	private String mJsonApp;

	protected DBManager mDatabase;

	private SQLiteTransaction mQueryGroup;

	/**
	 * Max time to wait for udid retrieval
	 */
	private static final int UDID_RETRY_TIMEOUT = 10000;

	public OAConfigBaseLoader(Context context, Bundle params) {
		super(context);
		//get database
		mDatabase = DBManager.getInstance(context);
		if (params != null) {
			// Builder JSON takes priority over the app id, which takes priority over the URL from
			// resources.
			mJsonApp = params.getString("com.octopusapps.jotasondata");
			mAppId = params.getString("com.octopusapps.app_id_from_rtm_app");
		}
	}

	@Override
	public Boolean loadInBackground() {
		// Must be initialised before any preference access further down.
		SharedHelper.init(mContext);
		mQueryGroup = mDatabase.newSQLiteTransaction();
		try {
			//wait for the udid to be retrieved
			OpenUDID_manager.sync(mContext);
			// Polls for up to UDID_RETRY_TIMEOUT (10 s) and continues even if the UDID never
			// becomes ready.
			boolean done = OpenUDID_manager.isInitialized();
			long cTime = System.currentTimeMillis();
			while(
				!done && System.currentTimeMillis() - cTime < UDID_RETRY_TIMEOUT
			) {
				done = OpenUDID_manager.isInitialized();
			}
			final boolean fromBuilder = !TextUtils.isEmpty(mJsonApp);
			//we have data from builder
			if (fromBuilder) {
				log("Loading app from json (builder)");
				onLoadJsonFromBuilder();
			//we have app id, do the regular url thing -> this
			//is used when RTM requests for an specific app
			} else if (!TextUtils.isEmpty(mAppId)) {
				log("Loading app by id: " + mAppId);
				//get url for json using app_id
				mJsonApp = Net.get(
					getJsonUrlFromId(mAppId)
				);
			//load json config url given the url on strings.xml
			} else {
				log("Loading app from url");
				//we have a defined json url, let's
				//regular mechanism happen
				mJsonApp = Net.get(
					getJsonUrlFromUrl(
						mContext
							.getResources()
							.getString(R.string.json_url)
					)
				);
			}

			//final json that will be stored in db
			JSONObject config = new JSONObject(mJsonApp);

			//get pages
			JSONArray pages = config.getJSONArray("pages");
			//get app node
			JSONObject app = config.getJSONObject("app");
			//get navigation node
			JSONObject navigations = config.getJSONObject("navigations");
			//get admobs node
			JSONObject admobs = config.optJSONObject("admobs");
			//get notification node
			JSONObject notifications = config.optJSONObject("notifications");

			String clsid = app.getString(AppConfig.CLSID.fieldName);
			// Empty when absent; an empty date then fails to parse in checkToUpdate.
			String date_updated =
				app.optString(AppConfig.DATE_UPDATED.fieldName);

			// Old data is cleared before the new pages are queued, so nothing is merged.
			if (
				checkToUpdate(
					fromBuilder,
					clsid,
					date_updated
				)
			) {
				//save app configuration
				initAppConfig(
					app,
					navigations,
					admobs,
					notifications
				);
				//let's start clean
				clearData();
				//add fake page
				if (OctopusApplication.isDebug()) {
					// Debug fake pages are queued before the real ones.
					addFakePages();
				}
				//run over all the received pages
				for (int i = 0; i < pages.length(); i++) {
					// addPageData catches its own JSON errors, so one bad page does not stop the
					// others.
					addPageData(pages.getJSONObject(i));
				}
				//commit all the pages
				mQueryGroup.commit();
			}

		} catch (JSONException jsone) {
			// On JSON or IO errors nothing is committed and the result comes from whatever
			// configuration is already stored.
			Log.e("OAConfigLoader", "Unexpected JSON format", jsone);
		} catch (IOException ioe) {
			Log.e(
				"OAConfigLoader",
				"Error while retrieving app config data",
				ioe
			);
		}

		//get result
		Boolean b = null;
		// True whenever a stored configuration row exists, including after a failed refresh.
		Cursor c = mDatabase.getAppConfig();
		if (c.moveToFirst()) {
			OAConfig.initFromCursor(c);
			// The cursor is closed in both branches.
			c.close();
			//all is ok
			b = true;
		} else {
			//no configuration available
			c.close();
			b = false;
		}

		return b;
	}

	/**
	 * Returns whether to update the data or not
	 */
	private boolean checkToUpdate(boolean forceUpdate,
		String clsid, String date_updated) {
		//we update all data
		boolean needToUpdate = true;
		//get current clsid && date_updated
		String[] meta = mDatabase.getAppMetadata();
		String currentClsid = meta[0];
		String currentDate = meta[1];
		//check if we need to redo the update
		if (
			//update is not forced
			!forceUpdate && currentClsid != null &&
			//clsid of the current app, and clsid of the new data match
			clsid.equals(currentClsid) &&
			//we have an update date
			!TextUtils.isEmpty(currentDate)
		) {
			try {
				long curDate = 
					AppConfig.DATE_FORMAT.parse(currentDate).getTime();
				long newDate =
					AppConfig.DATE_FORMAT.parse(date_updated).getTime();
				//this version isn't newer than the current one,
				//don't do anything
				if (
					curDate >= newDate
				) {
					needToUpdate = false;
				}
			//something happened while parsing the date,
			//don't update
			} catch (ParseException e) {
				// An unparseable stored or new date also keeps the current data.
				needToUpdate = false;
			}
		}

		if (needToUpdate) {
			log(String.format("App (%s) needs to be updated...", clsid));
		} else {
			log(String.format("App (%s) is up to date", clsid));
		}
		return needToUpdate;
	}

	/**
	 * Adds page content using the json object sent
	 */
	protected void addPageData(JSONObject page) {
		final ContentValues tcontent = new ContentValues();
		//get page content
		try {
			String page_id = page.getString("page");

			// page id is required; without it nothing from this page is inserted.
			tcontent.put(Page.PAGE_ID.fieldName, page_id);
			tcontent.put(
				Page.NAME.fieldName,
				page.optString(Page.NAME.fieldName)
			);
			tcontent.put(
				Page.ICON.fieldName,
				page.optString(Page.ICON.fieldName)
			);
			tcontent.put(
				Page.THEME.fieldName,
				page.optString(Page.THEME.fieldName)
			);
			tcontent.put(
				Page.TABLET_THEME.fieldName,
				page.optString(Page.TABLET_THEME.fieldName)
			);
			tcontent.put(
				Page.TYPE.fieldName,
				page.getString(Page.TYPE.fieldName)
			);
			tcontent.put(
				Page.TYPE_CLSID.fieldName,
				page.getString(Page.TYPE_CLSID.fieldName)
			);

			//app config page
			mQueryGroup.appendInsert("PAGE", null, tcontent, true);

			//retrieve page type
			String type = page.getString(Page.TYPE.fieldName);

			//retrieve data array
			JSONArray data = page.getJSONArray("data");

			JSONObject content;

			//get the OATab for the current page
			OATab tab = OATab.byName(type);

			//for each content entry, we populate the proper content
			for (int i = 0; i < data.length(); i++) {
				content = data.getJSONObject(i);

				// Content for the page is queued on the same transaction as the PAGE row.
				Tables.insertValuesFromJson(tab, content, page_id, mQueryGroup);

				try {
					addCustomPageContent(tab, content, page, page_id);
				} catch (JSONException je) {
					log(
						"Unexpected JSON format in custom page content " +
						"for page: " + page_id
					);
					// Rethrown to the outer catch, which stops the remaining entries of this page;
					// entries already queued stay.
					throw je;
				}
			}
		} catch (JSONException e) {
			Debug.msg("Unexpected page JSON format");
		}
	}

	/**
	 * Clear all the stored data from the app
	 */
	protected void clearData() {
		log("Deleting previous stored data...");
		mDatabase.clearPreviousData();
	}

	/**
	 * Inserts into the given table
	 */
	protected void appendInsert(String table, ContentValues values) {
		// Uses the shared transaction so subclass inserts are committed together with the pages.
		mQueryGroup.appendInsert(table, null, values, true);
	}

	@SuppressWarnings("UnusedDeclaration")
	protected abstract String getJsonUrlFromUrl(String url) throws IOException;

	@SuppressWarnings("UnusedDeclaration")
	protected abstract String getJsonUrlFromId(String appId) throws IOException;

	protected abstract void initAppConfig(
		JSONObject app,
		JSONObject navigations,
		JSONObject admobs,
		JSONObject notifications
	) throws JSONException;

	protected abstract void addFakePages();

	protected abstract void addCustomPageContent(
		OATab tab,
		JSONObject content,
		JSONObject page,
		String page_id
	) throws JSONException;

	protected abstract void onLoadJsonFromBuilder();

	/**
	 * Convenience log method
	 */
	protected void log(String msg) {
		Log.d("OAConfigLoader", msg);
	}
}
