package com.oa.client.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.AppConfig;
import com.oa.client.model.table.Page;
import com.oa.client.model.table.Tables;
import com.oa.client.model.table.module.AudioTables;
import com.oa.client.model.table.module.BiographyTables;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.model.table.module.EventsTables;
import com.oa.client.model.table.module.FacebookTables;
import com.oa.client.model.table.module.GplusTables;
import com.oa.client.model.table.module.PictureTables;
import com.oa.client.model.table.module.RssTables;
import com.oa.client.model.table.module.TwitterTables;
import com.oa.client.model.table.module.VideoTables;
import com.oa.client.util.Debug;

public final class DBManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Cache";
    /**
     * Appended to a table name in query(), this puts a constant _id column of 1 on every row.
     * Android's CursorAdapter requires a column named _id, and here every row carries the same
     * value.
     */
    private static final String LEFT_JOIN_ID = " LEFT JOIN (SELECT 1 AS _id) ON 1=1";
    /**
     * Raising this number triggers onUpgrade, which discards all cached data.
     */
    private static final int DATABASE_VERSION = 77;
    private static DBManager INSTANCE;
	/**
	 * Static, but assigned only in the constructor, which the singleton runs once. onCreate and
	 * onUpgrade depend on it being set.
	 */
	private static Tables mTableManager;

    public static final String OCTOPUS_OUTPUT_DB_FILE = "Octopus.sqlite";

    private DBManager(Context context) {
        // Holds the application context, because the singleton outlives any Activity passed in.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		mTableManager = new Tables();
    }

	/**
	 * Each call wraps the writable database in a new SQLiteTransaction.
	 */
	public SQLiteTransaction newSQLiteTransaction() {
		return new SQLiteTransaction(getWritableDatabase());
	}

    public static DBManager getInstance(Context c) {
        createInstance(c);
        return INSTANCE;
    }

    /**
     * Only the first call creates the instance. The Context given to later calls is ignored.
     */
    private static void createInstance(Context c) {
        if (INSTANCE == null) {
            synchronized (DBManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DBManager(c);
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
		mTableManager.createTables(db);
    }

    /**
     * No migration: any version change drops every table and recreates the schema, losing all
     * cached rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Debug.msg("Upgrading DB version from " + oldVersion + " to " + newVersion);
		mTableManager.dropTables(db);
        onCreate(db);
    }

    public Cursor getAppConfig() {
        return getReadableDatabase().query("APPCONFIG", null, null, null, null, null, null);
    }

    public Cursor getTabs() {
        return getReadableDatabase().query("PAGE", null, null, null, null, null, null);
    }

    /**
     * Joins every page with the table referenced by its tab type.
     *
     * @return full details of all the tabs, or null if a referenced table lacks the expected fields
     */
    public Cursor getFullTabs() {
        Cursor cursor = null;
        try {
            boolean firstField = true;
            String query = "";
            // Builds one SELECT per tab type that has a referenced table and joins them with
            // UNION. With tables A and B this gives "SELECT … JOIN A … UNION SELECT … JOIN B …
            // ORDER BY …". Every branch must list the same columns in the same order.
            for (OATab tab : OATab.values()) {
                Class<? extends Table> table = tab.getReferencedTable();
                if (table != null) {
                    // The referenced table class must declare a static _tablename field. If it
                    // does not, the exception is caught and the method returns null.
                    String tableName = (String) table.getDeclaredField("_tablename").get(null);
                    if (!firstField)
                        query += " UNION ";
                    firstField = false;
                    // Tables without a NAME field get the empty literal '' as source_name, so
                    // every UNION branch keeps the same column count.
                    String name = "''";
                    try {
                        name = tableName + "." + table.getDeclaredField("NAME").get(null);
                    } catch (NoSuchFieldException e) {
                        // No name field
                    }
                    query += "SELECT " + Page.ID.qNameAs("PAGE", Page.ID.fieldName) + ", " +
                            Page.NAME.qNameAs("PAGE", Page.NAME.fieldName) + ", " +
                            Page.PAGE_ID.qNameAs("PAGE", Page.PAGE_ID.fieldName) + ", " +
                            Page.TYPE.qNameAs("PAGE", Page.TYPE.fieldName) + ", " +
                            Page.THEME.qNameAs("PAGE", Page.THEME.fieldName) + ", " +
                            Page.TABLET_THEME.qNameAs("PAGE", Page.TABLET_THEME.fieldName) + ", " + Page.ICON + ", "
                            + name + " AS source_name, " + tableName + "._id AS _order FROM PAGE INNER JOIN " + tableName
                            + " ON " + Page.PAGE_ID.qName("PAGE") + " == " + tableName + ".page";
                }
            }
            // The ORDER BY applies to the whole union, so it uses the result aliases (page id,
            // then the referenced row's _id) rather than qualified names.
            query += " ORDER BY " + Page.ID.fieldName + ", _order";
            cursor = getReadableDatabase().rawQuery(query, null);
        } catch (IllegalAccessException | NoSuchFieldException e) {
        }
        return cursor;
    }

    /**
     * Returns some rows based on the arguments provided
     *
     * @param pageId Page to load the objects
     * @param limit  Max number of results
     * @return A Cursor with results, may be empty
     */
    public Cursor getDataFromPage(String tablename, String pageId, Integer limit) {
        // tablename is concatenated, not bound, because SQL placeholders cannot stand for
        // identifiers. The LEFT JOIN keeps rows with no matching page; page_name and icon are null
        // for them.
        String q = "SELECT " + tablename + ".*, " + Page.NAME.qNameAs("PAGE", "page_name") +
                ", " + Page.ICON.qName("PAGE") +
                " FROM " + tablename + " LEFT JOIN " + "PAGE" + " ON "
                + tablename + ".page == " + "PAGE" + "." + "page" +
                (pageId != null ? " WHERE " + tablename + ".page = ? " : "") +
                (limit != null ? " LIMIT ?" : "");
        String[] args = null;
        // Arguments must follow the order of the placeholders: page before limit. For example,
        // pageId "p1" and limit 10 give {"p1", "10"}.
        if (pageId != null && limit != null)
            args = new String[]{pageId, String.valueOf(limit)};
        else if (pageId != null)
            args = new String[]{pageId};
        else if (limit != null)
            args = new String[]{String.valueOf(limit)};
        return getReadableDatabase().rawQuery(q, args);
    }

    /**
     * Returns some rss entries for the url provided
     *
     * @param url   RSS feed Url
     * @param limit Max number of results
     * @return A Cursor with results, may be empty
     */
    public Cursor getRssDataFromUrl(String url, Integer limit) {
        // A null limit means no LIMIT clause.
        return getReadableDatabase().query("RSS_DATA", null, RssTables.RssData.RSS_URL + " = ?", new String[]{url}, null, null, null, limit != null ? String.valueOf(limit) : null);
    }

    /**
     * Returns the Facebook comments for the entry id provided - no limit
     *
     * @param id Entry id
     * @return A Cursor with results, may be empty
     */
    public Cursor getFacebookComments(String id) {
        return getReadableDatabase().query("FACEBOOK_COMMENT", null, FacebookTables.FacebookComment.ENTRY_ID + " = ?", new String[]{id}, null, null, null, null);
    }

    /**
     * Returns the Google+ comments for the entry id provided, newest first - no limit
     *
     * @param id Entry id
     * @return A Cursor with results, may be empty
     */
    public Cursor getGplusComments(String id) {
        return getReadableDatabase().query("GPLUS_COMMENT", null, GplusTables.GplusComment.ENTRY_ID + " = ?", new String[]{id}, null, null, GplusTables.GplusComment.DATE + " DESC", null);
    }

    public Cursor getProfile(String tablename, String key, String value) {
        // tablename and key are concatenated into the SQL; only value is bound, so both must be
        // column and table names taken from code.
        return getReadableDatabase().query(tablename, null, key + " = ?", new String[]{value}, null, null, null, null);
    }

    public Cursor getBiographyFields(String page) {
        return getReadableDatabase().query("BIOGRAPHY_FIELDS", null, BiographyTables.BiographyFields.PAGE + " = ? ", new String[]{page}, null, null, null);
    }

    /**
     * Returns some entries from specified profile, newest first
     *
     * @param id    Facebook Profile id
     * @param limit Number of entries limit
     * @return a Cursor with results, may be empty
     */
    public Cursor getFacebookDataFromId(String id, Integer limit) {
        return getReadableDatabase().query("FACEBOOK_DATA" + LEFT_JOIN_ID, null, FacebookTables.FacebookData.PROFILE_ID + " = ?", new String[]{id}, null, null, FacebookTables.FacebookData.DATE + " DESC", limit != null ? String.valueOf(limit) : null);
    }

    /**
     * Returns some results from the specified album
     *
     * @param url   Album Url
     * @param limit Number of entries limit
     * @return a Cursor with results, may be empty
     */
    public synchronized Cursor getPictureDataFromUrl(String url, Integer limit) {
        return getReadableDatabase().query("PICTURE_DATA", null, PictureTables.PictureData.ALBUM_URL + " = ?", new String[]{url}, null, null, PictureTables.PictureData.DATE + " DESC", limit != null ? String.valueOf(limit) : null);
    }

    /**
     * Returns some plusPosts from specified profile
     *
     * @param id    Gplus Profile id
     * @param limit Number of entries limit
     * @return a Cursor with results, may be empty
     */
    public synchronized Cursor getGplusDataFromId(String id, Integer limit) {
        return getReadableDatabase().query("GPLUS_DATA", null, GplusTables.GplusData.GOOGLE_ID + " = ?", new String[]{id}, null, null, GplusTables.GplusData.DATE + " DESC", limit != null ? String.valueOf(limit) : null);
    }

    /**
     * Returns some entries for the specified hashtag
     *
     * @param ht    Hashtag used as a search keyword
     * @param limit Number of entries limit
     * @return a Cursor with results, may be empty
     */
    public Cursor getFavTopicDataFromHashTag(String ht, Integer limit) {
        return getReadableDatabase().query("FAVTOPIC_DATA" + LEFT_JOIN_ID, null, TwitterTables.FavTopicData.HASHTAG + " = ?", new String[]{ht}, null, null, TwitterTables.FavTopicData.DATE + " DESC", limit != null ? String.valueOf(limit) : null);
    }

    /**
     * Returns some videos from the specified source.
     *
     * @param url   Video source url
     * @param limit Number of entries limit
     * @return a cursor with results, may be empty.
     */
    public Cursor getVideoDataFromUrl(String url, Integer limit) {
        return getReadableDatabase().query("VIDEO_DATA", null, VideoTables.VideoData.SOURCE_URL + " = ?", new String[]{url}, null, null, VideoTables.VideoData.DATE + " DESC", limit != null ? String.valueOf(limit) : null);
    }

    /**
     * Returns some events from the specified source
     *
     * @param url    Source url of the events
     * @param filter Text or date range to filter events
     * @param limit  Number of entries limit
     * @return a Cursor with results, may be empty
     */
    public Cursor getEventsDataFromUrl(String url, String filter, Integer limit) {
        String where = EventsTables.EventsData.SOURCE_URL + " = ?";
        String[] whereArgs;
        if (filter != null)
            try {
                // Filtering by dates
                String[] dates = filter.split("_##_");
                // A filter holding "_##_" is a date range: "x_##_y" binds start "x" and end "y",
                // and any parts after the second are ignored. A filter without the separator
                // splits to one element, so dates[1] throws before whereArgs or where is touched,
                // and the catch falls back to a text search.
                whereArgs = new String[]{url, dates[0], dates[1]};
                where += " AND " + EventsTables.EventsData.START + " BETWEEN  ? AND ?";
            } catch (Exception e) {
                Log.e("OPT", getClass().getCanonicalName() + " - getEventsDataFromUrl: Gotta catch 'em all!");
                // Fallback text search: "rock" becomes the pattern "%rock%", bound twice to match
                // either the description or the summary.
                whereArgs = new String[]{url, "%" + filter + "%", "%" + filter + "%"};
                where += " AND (" + EventsTables.EventsData.DESCRIPTION + " LIKE ? OR " + EventsTables.EventsData.SUMMARY + " LIKE ?)";
            }
        else
            whereArgs = new String[]{url};
        return getReadableDatabase().query("EVENTS_DATA" + LEFT_JOIN_ID, null, where, whereArgs, null, null, EventsTables.EventsData.START + " ASC", limit != null ? String.valueOf(limit) : null);
    }

    /**
     * Returns all categories for the specified store.
     *
     * @param storeKey Store key
     * @param filter   Text to filter categories
     * @return a Cursor with results, may be empty
     */
    public Cursor getCategoriesDataFromStore(String storeKey, String filter) {
        String where = ECommerceTables.ECommerceCategoriesData.SOURCE_STORE + " = ?";
        String[] whereArgs;
        if (filter != null) {
            where += " AND (" + ECommerceTables.ECommerceCategoriesData.NAME + " LIKE ? OR " + ECommerceTables.ECommerceCategoriesData.ID + "=(SELECT " + ECommerceTables.ECommerceCategoriesData.PARENT + " FROM " + "ECOMMERCE_CATEGORIES" + " WHERE "
                    + ECommerceTables.ECommerceCategoriesData.SOURCE_STORE + " =? AND " + ECommerceTables.ECommerceCategoriesData.NAME + " LIKE ?))";
            whereArgs = new String[]{storeKey, "%" + filter + "%", storeKey, "%" + filter + "%"};
        } else {
            whereArgs = new String[]{storeKey};
        }
        return getReadableDatabase().query("ECOMMERCE_CATEGORIES" + LEFT_JOIN_ID, null, where, whereArgs, null, null, ECommerceTables.ECommerceCategoriesData.DEFAULT_ORDER, null);
    }

    /**
     * Returns products from specified category
     *
     * @param key      Category id
     * @param keyStore Store db id
     * @param filter   Text to filter products
     * @return A cursor with results, may be empty
     */
    public Cursor getProductsDataFromStore(String key, String keyStore, String filter) {
        // The where clause starts with " WHERE " because it is pasted into the raw SQL below, not
        // passed to query().
        String where = " WHERE " + ECommerceTables.ECommerceProductsData.CATEGORY + " LIKE ? AND " + ECommerceTables.ECommerceProductsData.SOURCE_STORE + "=?";
        // CATEGORY holds ids wrapped in pipes, so key "3" searches for "%|3|%". The pipes keep it
        // from matching "13" or "31".
        String keySearch = "%" + String.format("|%s|", key) + "%";
        String[] whereArgs;
        if (filter != null) {
            where += " AND " + ECommerceTables.ECommerceProductsData.NAME + " LIKE ? ";
            whereArgs = new String[]{keySearch, keyStore, "%" + filter + "%"};
        } else {
            whereArgs = new String[]{keySearch, keyStore};
        }

        // The inner select yields one row per product and image pair, with null image columns for
        // products that have no image. The outer GROUP BY then collapses these to one row per
        // product id.
        String query = "SELECT * FROM (SELECT " + ECommerceTables.ECommerceProductsData.ID.qNameAs("ECOMMERCE_PRODUCTS", ECommerceTables.ECommerceProductsData.ID.fieldName)
                + "," + ECommerceTables.ECommerceProductsData.CATEGORY.qNameAs("ECOMMERCE_PRODUCTS", ECommerceTables.ECommerceProductsData.CATEGORY.fieldName)
                + "," + ECommerceTables.ECommerceProductsData.DESCRIPTION.qNameAs("ECOMMERCE_PRODUCTS", ECommerceTables.ECommerceProductsData.DESCRIPTION.fieldName)
                + "," + ECommerceTables.ECommerceProductsData.NAME.qNameAs("ECOMMERCE_PRODUCTS", ECommerceTables.ECommerceProductsData.NAME.fieldName)
                + "," + ECommerceTables.ECommerceProductsData.PRICE.qNameAs("ECOMMERCE_PRODUCTS", ECommerceTables.ECommerceProductsData.PRICE.fieldName)
                + "," + ECommerceTables.ECommerceProductImages.ID.qNameAs("ECOMMERCE_PRODUCT_IMAGES", ECommerceTables.ECommerceProductImages.ID.fieldName)
                + "," + ECommerceTables.ECommerceProductImages.URL.qNameAs("ECOMMERCE_PRODUCT_IMAGES", ECommerceTables.ECommerceProductImages.URL.fieldName)
                + " FROM " + "ECOMMERCE_PRODUCTS"
                + " LEFT JOIN " + "ECOMMERCE_PRODUCT_IMAGES" + " ON " + ECommerceTables.ECommerceProductImages.PID.qName("ECOMMERCE_PRODUCT_IMAGES")
                + "=" + ECommerceTables.ECommerceProductsData.ID.qName("ECOMMERCE_PRODUCTS") + where + " ORDER BY " + ECommerceTables.ECommerceProductImages.ID + " DESC)"
                + " GROUP BY " + ECommerceTables.ECommerceProductsData.ID + " ORDER BY " + ECommerceTables.ECommerceProductsData.DEFAULT_ORDER;
        return getReadableDatabase().rawQuery(query, whereArgs);
    }

    /**
     * Returns product options together with their values
     *
     * @param productId Id of the product
     * @return A cursor with all the information, may be empty
     */
    public Cursor getProductOptions(int productId) {
        String where = ECommerceTables.ECommerceProductOptions.PRODUCT_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(productId)};
        String leftJoin = " LEFT JOIN " + "ECOMMERCE_PRODUCT_OPTIONS_VALUES" + " ON " + ECommerceTables.ECommerceProductOptions.ID.qName("ECOMMERCE_PRODUCT_OPTIONS") + "=" + ECommerceTables.ECommerceProductOptionsValues.OPTION_ID.qName("ECOMMERCE_PRODUCT_OPTIONS_VALUES");
        // Columns are qualified because both tables define ID and NAME; the option's name comes
        // as "option_name", as both would be "name". Options without values still appear, with
        // null value columns, and an option repeats once per value.
        return getReadableDatabase().query("ECOMMERCE_PRODUCT_OPTIONS" + leftJoin, new String[]{ECommerceTables.ECommerceProductOptions.ID.qName("ECOMMERCE_PRODUCT_OPTIONS"),
            ECommerceTables.ECommerceProductOptions.OPTION_ID.qName("ECOMMERCE_PRODUCT_OPTIONS"),
            ECommerceTables.ECommerceProductOptions.NAME.qNameAs("ECOMMERCE_PRODUCT_OPTIONS", "option_name"),
            ECommerceTables.ECommerceProductOptions.TYPE.qName("ECOMMERCE_PRODUCT_OPTIONS"),
            ECommerceTables.ECommerceProductOptionsValues.ID.qName("ECOMMERCE_PRODUCT_OPTIONS_VALUES"),
            ECommerceTables.ECommerceProductOptionsValues.PRICE.qName("ECOMMERCE_PRODUCT_OPTIONS_VALUES"),
            ECommerceTables.ECommerceProductOptionsValues.PRICE_TYPE.qName("ECOMMERCE_PRODUCT_OPTIONS_VALUES"),
            ECommerceTables.ECommerceProductOptionsValues.NAME.qName("ECOMMERCE_PRODUCT_OPTIONS_VALUES"),
            ECommerceTables.ECommerceProductOptionsValues.VALUE_ID.qName("ECOMMERCE_PRODUCT_OPTIONS_VALUES")}, where, whereArgs, null, null, null, null);
    }

    /**
     * Returns all the images for the specified product
     *
     * @param productId Int with product id
     * @return A cursor with results, may be empty
     */
    public Cursor getProductImages(int productId) {
        String where = ECommerceTables.ECommerceProductImages.PID + "=?";
        String[] whereArgs = new String[]{String.valueOf(productId)};
        return getReadableDatabase().query("ECOMMERCE_PRODUCT_IMAGES", null, where, whereArgs, null, null, null, null);
    }

    /**
     * Returns the purchase history for the specified store
     *
     * @param key Store id to retrieve the history
     * @return A cursor with results, may be empty
     */
    public Cursor getECommerceHistorical(String key) {
        String where = ECommerceTables.ECommercePurchaseHistorical.SOURCE_STORE + "=?";
        String[] whereArgs = new String[]{key};
        return getReadableDatabase().query("ECOMMERCE_HISTORICAL", null, where, whereArgs, null, null, null);
    }

    /**
     * Returns all images for the specified page
     *
     * @param page Identifier for the page
     * @return A cursor with results, may be empty
     */
    public Cursor getECommerceImages(String page) {
        String where = ECommerceTables.ECommercePageImages.PAGE + "=?";
        String[] whereArgs = new String[]{page};
        return getReadableDatabase().query("ECOMMERCE_PAGE_IMAGES", null, where, whereArgs, null, null, null);
    }

    /*
     * Returns the rows of the specified radio table for the given page id
     */
    public Cursor getRadioData(String table, String pageId) {
        String where = "page=?";
        String[] whereArgs = new String[]{pageId};
        // The table name is concatenated; the table must have a column named page.
        return getReadableDatabase().query(table, null, where, whereArgs, null, null, null, null);
    }

    public Cursor getTweetsFromUrlPage(String pageUrl, Integer limit) {
        return getReadableDatabase().rawQuery("SELECT 1 as _id, " + TwitterTables.Tweet.ID.qName("TWEET") + ", " + TwitterTables.Tweet.USER.qName("TWEET") + ", " + TwitterTables.Tweet.DATE + ", " +
                TwitterTables.Tweet.DATE_RT + ", " + TwitterTables.Tweet.RETWEETS + ", " + TwitterTables.Tweet.FAVORITES + ", " + TwitterTables.Tweet.PICTURE + ", " + TwitterTables.Tweet.SOURCE + ", " + TwitterTables.Tweet.SOURCE_RT + ", " +
                TwitterTables.Tweet.TEXT + ", " + TwitterTables.TwitterUser.DESCRIPTION.qName("TWITTER_USER") + ", " + TwitterTables.TwitterUser.IMAGE.qName("TWITTER_USER") + ", " + TwitterTables.TwitterUser.LOCATION.qName("TWITTER_USER") + ", " + TwitterTables.TwitterUser.NAME.qName("TWITTER_USER") + ", " +
                TwitterTables.TwitterUser.NICKNAME.qName("TWITTER_USER") + ", " + TwitterTables.TwitterUser.URL.qName("TWITTER_USER") + ", " + TwitterTables.TwitterUser.DESCRIPTION.qNameAs("_rt", TwitterTables.TwitterUser.DESCRIPTION + "_rt") + ", " + TwitterTables.TwitterUser.IMAGE.qNameAs("_rt", TwitterTables.TwitterUser.IMAGE + "_rt") + ", " +
                TwitterTables.TwitterUser.LOCATION.qNameAs("_rt", TwitterTables.TwitterUser.LOCATION + "_rt") + ", " + TwitterTables.TwitterUser.NAME.qNameAs("_rt", TwitterTables.TwitterUser.NAME + "_rt") + ", " + TwitterTables.TwitterUser.NICKNAME.qNameAs("_rt", TwitterTables.TwitterUser.NICKNAME + "_rt") + ", " +
                TwitterTables.TwitterUser.URL.qNameAs("_rt", TwitterTables.TwitterUser.URL + "_rt") + " FROM " + "TWEET" + " JOIN " + "TWITTER_USER" + " ON " + TwitterTables.Tweet.USER + " = " + TwitterTables.TwitterUser.ID.qName("TWITTER_USER") +
                " OR " + TwitterTables.Tweet.USER_RT + " = " + TwitterTables.TwitterUser.ID.qName("TWITTER_USER") + " LEFT JOIN " + "TWITTER_USER" + " AS " + "_rt" + " ON " + TwitterTables.Tweet.USER + " = " + TwitterTables.TwitterUser.ID.qName("_rt") + " AND " + TwitterTables.Tweet.SOURCE_RT + " NOT NULL "
                + "WHERE " + TwitterTables.TwitterUser.URL_PAGE.qName("TWITTER_USER")
                + " = ? ORDER BY CASE WHEN " + TwitterTables.TwitterUser.NAME + "_rt" + " NOT NULL THEN " + TwitterTables.Tweet.DATE_RT + " ELSE " + TwitterTables.Tweet.DATE + " END DESC" +
                (limit != null ? " LIMIT " + limit : ""), new String[]{pageUrl});
    }

    public Cursor getAudioDataFromUrl(String url, Integer limit) {
        // Uses the artist avatar when a track has no image. Tracks with no matching artist are
        // dropped by the inner join.
        return getReadableDatabase().rawQuery("SELECT *, CASE WHEN " + AudioTables.AudioTrack.IMAGE + " IS NULL THEN " + AudioTables.AudioArtist.AVATAR
                + " ELSE " + AudioTables.AudioTrack.IMAGE + " END as " + AudioTables.AudioTrack.IMAGE + " FROM " + "AUDIO_TRACK"
                + " JOIN " + "AUDIO_ARTIST" + " ON " + AudioTables.AudioTrack.ARTIST_ID + " = " + AudioTables.AudioArtist.ID
                + " WHERE " + AudioTables.AudioTrack.SOURCE_URL + " = ?" + (limit != null ? " LIMIT " + limit : ""), new String[]{url});
    }

    /**
     * Reads the metadata stored in the app config table
     *
     * @return the CLSID and the update date, entries are null if no config is stored
     */
    public String[] getAppMetadata() {
        Cursor c = getReadableDatabase().query("APPCONFIG", null, null, null, null, null, null);
        String appVersion[] = new String[2];
        // Only the first row is read. On an empty table both entries stay null.
        if (c.getCount() > 0 && c.moveToFirst()) {
            appVersion[0] = Table.getStringWithNull(c, AppConfig.CLSID);
            appVersion[1] = Table.getStringWithNull(c, AppConfig.DATE_UPDATED);
        }
        // The cursor is closed here, so the caller receives only the copied strings.
        c.close();
        return appVersion;
    }

	/**
	 * Remove all tables content
	 * keeps structure intact
	 */
    public void clearPreviousData() {
		// Empties the rows but keeps the schema, unlike onUpgrade, which drops the tables.
		mTableManager.truncateTables(getWritableDatabase());
	}
}
