/*
 * Holds the app's configuration, loaded from the local database's config row, as a lazily created
 * singleton reached through static getters. Each getter first calls assertData, which creates the
 * instance if needed and, when it is new or has no app id, reads the config cursor and fills it
 * through initFromCursor. Colors and GCM settings are stored in enum constants, so they are shared
 * across instances rather than held per instance. On tablets using NAV_MADONNA navigation, loading
 * also preloads per-page menu data from the tab tables.
 */
package com.oa.client.model.helper;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.fenrofen.utils.Misc;
import com.fenrofen.utils.Objects;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.graphics.Graphics;
import com.fenrofen.utils.stream.Net;
import com.oa.client.OctopusApplication;
import com.oa.client.model.DBManager;
import com.oa.client.model.OATab;
import com.oa.client.model.table.AppConfig;
import com.oa.client.model.table.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class OAConfig {
	
	private static final String APP_URL = "https://appbuilder.example/d/%s";
	
	/**
	 * Replaced by initialize and created by checkInstance; both are synchronized on the class.
	 */
	private static OAConfig _INSTANCE = null;
	private Bitmap mNavigationImage;
	private Bitmap mBackgroundImage;
	private String mAppName;
	private String mAppId;
	private Navigation mNavigation;
	private String mAdmobId;
	private long mServerDate;
	private boolean mAdverts;
	private boolean mTakeScreenshots;
	private ArrayList<String> mRtmAppList;
	private HashMap<String, Bundle> mMenuData;
	
	/**
	 * Each style is tagged with the device family it suits, and getNavigation uses that tag to
	 * pick a fallback.
	 */
	public enum Navigation {
		NAV_TOP(Family.SMARTPHONE),
		NAV_BOTTOM(Family.SMARTPHONE),
		NAV_MENU(Family.SMARTPHONE),
		NAV_LATERAL(Family.BOTH),
		NAV_SEROQUEL(Family.TABLET),
		NAV_MADONNA(Family.TABLET);
		
		public enum Family {
			SMARTPHONE,
			TABLET,
			BOTH
		}
		
		public Family family;
		
		private Navigation(Family f) {
			family = f;
		}
		
		/**
		 * Matching ignores case because the name is upper-cased with a fixed locale, so "nav_menu"
		 * gives NAV_MENU; null or an unknown name gives NAV_BOTTOM.
		 */
		public static Navigation byName(String name){
			final String n = name == null ? "" : name.toUpperCase(Locale.ENGLISH);
			for (int i = 0; i < values().length; ++i) {
				Navigation nav = values()[i];
				if (nav.name().equals(n)) return nav;
			}
			return NAV_BOTTOM;
		}
	}
	
	public enum Color {
		BG,
		MAIN,
		SECONDARY,
		HEADING,
		TEXT;
		
		/**
		 * Static per constant, so it survives initialize; parseColor makes it white when the
		 * stored string is missing or unparseable.
		 */
		private int value;
	}
	
	public enum Gcm {
		APPID,
		SENDERID,
		PKEY,
		SERVER_URL;
		
		private String value;
	}
	
	/**
	 * Set only at the end of initFromCursor, after every field has been filled.
	 */
	private boolean dataLoaded = false;
	
	private OAConfig() {}
	
	// Creates the instance if missing; returns true only if it already existed
	private static synchronized boolean checkInstance() {
		final boolean ret = _INSTANCE == null;
		if (ret) _INSTANCE = new OAConfig();
		return !ret;
	}
	
	/**
	 * The fresh instance has no app id, so the next assertData reloads it. Color and Gcm values
	 * are kept from the last load, and so are RTM's app list and screenshot mode, which outlive
	 * the app they load: OARtmActivity starts the splash again for the list's next app.
	 */
	public static synchronized void initialize() {
		final OAConfig old = _INSTANCE;
		_INSTANCE = new OAConfig();
		if (old != null) {
			_INSTANCE.mRtmAppList = old.mRtmAppList;
			_INSTANCE.mTakeScreenshots = old.mTakeScreenshots;
		}
	}
	
	public static int getColor(Color color) {
		assertData();
		return color.value;
	}
	
	public static String getGcm(Gcm gcm) {
		assertData();
		return gcm.value;
	}
	
	public static String getApplicationName() {
		assertData();
		return _INSTANCE.mAppName;
	}
	
	public static String getAppId() {
		assertData();
		return _INSTANCE.mAppId;
	}
	
	public static boolean hasBackground() {
		return _INSTANCE.mBackgroundImage != null;
	}
	
	public static Bitmap getBackgroundBitmap(int width, int height, boolean invalidate) {
		assertData();
		// Graphics.getResizedBitmap may return the same bitmap; only when it returns another one
		// is the old one recycled and replaced.
		Bitmap bmp = _INSTANCE.mBackgroundImage == null ? null : Graphics.getResizedBitmap(_INSTANCE.mBackgroundImage, width, height, invalidate);
		if (bmp != _INSTANCE.mBackgroundImage) {
			_INSTANCE.mBackgroundImage.recycle();
			_INSTANCE.mBackgroundImage = bmp;
		}
		return bmp;
	}
	
	public static Bitmap getNavigationBitmap() {
		assertData();
		return _INSTANCE.mNavigationImage;
	}
	
	public static String getAppUrl() {
		assertData();
		return String.format(APP_URL, _INSTANCE.mAppId);
	}
	
	public static String getAdMobId() {
		assertData();
		return _INSTANCE.mAdmobId;
	}
	
	public static long getServerDate() {
		assertData();
		return _INSTANCE.mServerDate;
	}
	
	public static HashMap<String, Bundle> getMenuData() {
		assertData();
		return _INSTANCE.mMenuData;
	}
	
	private void setNavigationBitmap(String imageUrl) {
		mNavigationImage = Net.getBitmapFromUrl(OctopusApplication.getExternalCacheImageDir(), imageUrl);
	}
	
	private void setBackgroundBitmap(String imageUrl) {
		mBackgroundImage = Net.getBitmapFromUrl(OctopusApplication.getExternalCacheImageDir(), imageUrl);
	}
	
	public static boolean isDataLoaded() {
		assertData();
		return _INSTANCE.dataLoaded;
	}
	
	public static boolean hasAdverts() {
		assertData();
		return _INSTANCE.mAdverts;
	}
	
	public static void setRtmAppList(ArrayList<String> appList) {
		assertData();
		_INSTANCE.mRtmAppList = appList;
	}
	
	public static ArrayList<String> getRtmAppList() {
		assertData();
		return _INSTANCE.mRtmAppList;
	}
	
	public static void setTakeScreenshots(boolean take) {
		assertData();
		_INSTANCE.mTakeScreenshots = take;
	}
	
	public static boolean isTakingScreenshots() {
		assertData();
		return _INSTANCE.mTakeScreenshots;
	}
	
	public static Navigation getNavigation() {
		assertData();
		// Resolution order: no stored style gives NAV_LATERAL; a style for the other device family
		// gives NAV_LATERAL, so NAV_MENU on a tablet becomes NAV_LATERAL; NAV_TOP is shown as
		// NAV_BOTTOM; any other style is returned as stored.
		if (_INSTANCE.mNavigation == null) return Navigation.NAV_LATERAL;
		boolean tCompat = OctopusApplication.getTabletCompat().isTabletCompatible();
		if (tCompat && _INSTANCE.mNavigation.family == Navigation.Family.SMARTPHONE ||
				!tCompat && _INSTANCE.mNavigation.family == Navigation.Family.TABLET)
			return Navigation.NAV_LATERAL;
		else if (_INSTANCE.mNavigation == Navigation.NAV_TOP)
			return Navigation.NAV_BOTTOM;
		return _INSTANCE.mNavigation;
	}
	
	/**
	 * Maps each tab's page name to a bundle built from its page's data; a tab whose page lookup or
	 * read throws is logged and skipped, leaving the others.
	 */
	private HashMap<String, Bundle> preloadPages() {
		DBManager db = DBManager.getInstance(OctopusApplication.getStaticContext());
		Cursor c = db.getTabs();
		
		if (c != null && !c.isClosed()) {
			mMenuData = new HashMap<String, Bundle>();
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				try {
					Bundle data = Misc.getBundleFromCursor(c);
					OATab page = OATab.byName(data.getString(Page.TYPE.fieldName));
					String pageName = data.getString("page");
					// Map and radio pages are read with a limit of one row, while other types pass
					// a null limit.
					Integer limit = page == OATab.MAP || page == OATab.RADIO ? 1 : null;
					Cursor cur = db.getDataFromPage(Table.tableName(page.getReferencedTable()), pageName, limit);
					// A missing or closed data cursor skips only this tab.
					if (cur == null || cur.isClosed()) continue;
					for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
						mMenuData.put(pageName, Misc.getBundleFromCursor(cur, 0));
					}
					if (!cur.isClosed()) cur.close();
				} catch (Exception e) {
					Log.e("OAConfig", "Error while preloading page, skipping...", e);
				}
			}
			if (!c.isClosed()) c.close();
		}
		return mMenuData;
	}
	
	/**
	 * The cursor must already be on the config row. The navigation check below reads the fields
	 * loaded here directly, so it does not reload.
	 */
	public static void initFromCursor(Cursor cursor) {
		checkInstance();
		
		// Chooses tablet variants of the background image, navigation style and AdMob id.
		final boolean isTablet = OctopusApplication.getTabletCompat().isTabletCompatible();
		_INSTANCE.setNavigationBitmap(Table.getStringWithNull(cursor, AppConfig.NAVIGATION_IMAGE));
		_INSTANCE.setBackgroundBitmap(Table.getStringWithNull(cursor, isTablet ? AppConfig.BACKGROUND_TABLET_IMAGE : AppConfig.BACKGROUND_IMAGE));
		_INSTANCE.mAppId = Table.getStringWithNull(cursor, AppConfig.ID);
		_INSTANCE.mNavigation = Navigation.byName(
				Table.getStringWithNull(cursor, OctopusApplication.getTabletCompat().isTabletCompatible() ? AppConfig.NAVIGATION_TABLET : AppConfig.NAVIGATION));
		Color.BG.value = parseColor(Table.getStringWithNull(cursor, AppConfig.COLOR_BG));
		Color.HEADING.value = parseColor(Table.getStringWithNull(cursor, AppConfig.COLOR_HEADING));
		Color.SECONDARY.value = parseColor(Table.getStringWithNull(cursor, AppConfig.COLOR_SECONDARY));
		Color.MAIN.value = parseColor(Table.getStringWithNull(cursor, AppConfig.COLOR_MAIN));
		Color.TEXT.value = parseColor(Table.getStringWithNull(cursor, AppConfig.COLOR_TEXT));
		_INSTANCE.mAppName = Table.getStringWithNull(cursor, AppConfig.NAME);
		// Adverts are on only when the stored value is exactly "1".
		_INSTANCE.mAdverts = "1".equals(Table.getStringWithNull(cursor, AppConfig.ADVERTISING));
		_INSTANCE.mAdmobId = Table.getStringWithNull(cursor, isTablet ? AppConfig.ADMOB_TABLET : AppConfig.ADMOB);
		// Server date is stored in seconds
		_INSTANCE.mServerDate = Objects.parse(Table.getStringWithNull(cursor, AppConfig.SERVER_DATE), Long.class).longValue() * 1000L;
		// A non-positive result falls back to the device clock; a stored "1400000000" becomes
		// 1400000000000 ms.
		_INSTANCE.mServerDate = _INSTANCE.mServerDate <= 0 ? System.currentTimeMillis() : _INSTANCE.mServerDate;
		
		Gcm.APPID.value = Table.getStringWithNull(cursor, AppConfig.GCM_ID);
		Gcm.SENDERID.value = Table.getStringWithNull(cursor, AppConfig.GCM_SENDER_ID);
		Gcm.PKEY.value = Table.getStringWithNull(cursor, AppConfig.GCM_PKEY);
		Gcm.SERVER_URL.value = Table.getStringWithNull(cursor, AppConfig.GCM_SERVER_URL);
		
		// Only the NAV_MADONNA style on a tablet needs the preloaded menu data.
		if (isTablet && _INSTANCE.mNavigation == Navigation.NAV_MADONNA)
			_INSTANCE.mMenuData = _INSTANCE.preloadPages();
		
		_INSTANCE.dataLoaded = true;
	}
	
	/**
	 * Null, or a string that Color.parseColor rejects, gives opaque white; names such as "red" are
	 * passed through to Color.parseColor unchanged.
	 */
	private static int parseColor(final String c) {
		if (c == null) return android.graphics.Color.WHITE;
		int length = c.length();
		String color = new String(c);
		// Expand short forms like "#abc" to "#aabbcc"
		if (color.startsWith("#") && length < 7) {
			color = "#";
			// Each character after "#" is doubled, so "#abcd" becomes "#aabbccdd", an ARGB value.
			for (int i = 1; i < length; ++i) {
				String cur = c.substring(i, i+1);
				color += cur + cur;
			}
		}
		
		int ret;
		try {
			ret = android.graphics.Color.parseColor(color);
		} catch (IllegalArgumentException ex) {
			ret = android.graphics.Color.WHITE;
		}
		return ret;
	}
	
	public static void assertData() {
		// If the config table has no row, nothing is loaded and the app id stays null, so the next
		// call tries again.
		if (!checkInstance() || (_INSTANCE.mAppId == null)) {
			Cursor c = DBManager.getInstance(OctopusApplication.getStaticContext()).getAppConfig();
			if (c.moveToFirst())
				initFromCursor(c);
			c.close();
		}
	}
}
