/*
 * Declares the APPCONFIG table schema as static Column constants, together with JSON tag names,
 * two flag values and a shared date format. The comments below group the columns by where their
 * data comes from: app, advertising, back office, push id and push notifications. Every column is
 * TEXT, including the dates, the version and the colors. The text id column is the primary key.
 */
package com.oa.client.model.table;

import android.annotation.SuppressLint;

import com.fenrofen.utils.db.Table;

import java.text.SimpleDateFormat;

public final class AppConfig extends Table {
	public final static String _tablename = "APPCONFIG";
	/**
	 * Holds the row's key as text. pk at the end of the class makes this column the table's
	 * primary key.
	 */
	public final static Column ID = new Column("id", ColumnType.TEXT);
	public final static Column NAVIGATION = new Column("navigation_android", ColumnType.TEXT);
	public final static Column NAVIGATION_TABLET = new Column("navigation_tablet", ColumnType.TEXT);
	public final static Column BACKGROUND_IMAGE = new Column("background", ColumnType.TEXT);
	public final static Column BACKGROUND_TABLET_IMAGE = new Column("background_tablet", ColumnType.TEXT);
	public final static Column NAVIGATION_IMAGE = new Column("nav_bar_image_url", ColumnType.TEXT);
	public final static Column SPLASH_IMAGE = new Column("splash_image", ColumnType.TEXT);
	public final static Column COLOR_BG = new Column("color_background", ColumnType.TEXT);
	public final static Column COLOR_HEADING = new Column("color_heading", ColumnType.TEXT);
	public final static Column COLOR_SECONDARY = new Column("color_secondary", ColumnType.TEXT);
	public final static Column COLOR_MAIN = new Column("color_main", ColumnType.TEXT);
	public final static Column COLOR_TEXT = new Column("color_text", ColumnType.TEXT);
	// From app :
	public final static Column CLSID = new Column("clsid", ColumnType.TEXT);
	public final static Column NAME = new Column("name", ColumnType.TEXT);
	public final static Column CATEGORY = new Column("category", ColumnType.TEXT);
	/**
	 * Dates are stored as TEXT. DATE_FORMAT below gives a zero-padded yyyy-MM-dd HH:mm:ss pattern,
	 * and when every value follows it, string order matches time order.
	 */
	public final static Column DATE_CREATED = new Column("date_created", ColumnType.TEXT);
	public final static Column DATE_UPDATED = new Column("date_updated", ColumnType.TEXT);
	public final static Column VERSION = new Column("version", ColumnType.TEXT);
	// From advertising :
	public final static Column ADVERTISING = new Column("advertising", ColumnType.TEXT);
	public final static Column ADMOB_TABLET = new Column("admob_tablet", ColumnType.TEXT);
	public final static Column ADMOB = new Column("admob_android", ColumnType.TEXT);
	// From backOffice :	
	public final static Column SERVER_DATE = new Column("date", ColumnType.TEXT);
	// From push id :
	public final static Column GCM_ID = new Column("app_id", ColumnType.TEXT);
	// From push notifications :
	public final static Column GCM_SENDER_ID = new Column("sender_id", ColumnType.TEXT);
	public final static Column GCM_PKEY = new Column("publickey", ColumnType.TEXT);
	public final static Column GCM_SERVER_URL = new Column("gcm_url", ColumnType.TEXT);
	
	// Extra JSon fields
	public	final static String JSON_NAV_BAR_USE_TITLE_INSTEAD = "1";
	/**
	 * JSON_NAV_BAR_USE_TITLE_INSTEAD and this constant both hold the string "1", so comparing a
	 * field against either one matches the same value.
	 */
	public	final static String JSON_ADVERTISING_ENABLED = "1";
	public	final static String JSON_NAV_BAR_IMAGE_TITLE = "nav_bar_image_title";
	
	public	final static String JSON_TAG_APP = "app";
	public	final static String JSON_TAG_NAVIGATIONS = "navigations";
	public	final static String JSON_TAG_ADMOBS = "admobs";
	public	final static String JSON_TAG_NOTIFICATIONS = "notifications";
	
	/**
	 * A single instance is shared by every caller, and SimpleDateFormat keeps mutable state while
	 * parsing and formatting, so calls on it should not overlap across threads. The lint
	 * suppression covers building it without an explicit Locale, which means the device's default
	 * locale applies.
	 */
	@SuppressLint("SimpleDateFormat") public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected static final PrimaryKey pk = new PrimaryKey(ID);
}
