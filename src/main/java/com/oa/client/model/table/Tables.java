/*
 * Lists the table classes the database manager works with, and inserts a tab's table row built
 * from JSON. The constructor fills a fixed list, and getDeclaredTables hands that list to the
 * TableManager base. In the list, Page comes before the module tables whose page columns reference
 * it. insertValuesFromJson is static and does not use the list: it looks up the table an OATab
 * refers to, converts the JSON into column values through the inherited getValuesFromJson, and
 * appends a single insert to the caller's transaction.
 */
package com.oa.client.model.table;

import android.content.ContentValues;

import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.db.TableManager;
import com.oa.client.model.OATab;
import com.oa.client.model.table.module.AudioTables;
import com.oa.client.model.table.module.BiographyTables;
import com.oa.client.model.table.module.ContactTable;
import com.oa.client.model.table.module.CouponsTable;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.model.table.module.EventsTables;
import com.oa.client.model.table.module.FacebookTables;
import com.oa.client.model.table.module.GplusTables;
import com.oa.client.model.table.module.LiveStream;
import com.oa.client.model.table.module.LoyaltyTable;
import com.oa.client.model.table.module.MapTable;
import com.oa.client.model.table.module.PdfTable;
import com.oa.client.model.table.module.PictureTables;
import com.oa.client.model.table.module.RadioTables;
import com.oa.client.model.table.module.RssTables;
import com.oa.client.model.table.module.TwitterTables;
import com.oa.client.model.table.module.VideoTables;
import com.oa.client.model.table.module.WebTable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class Tables extends TableManager {
	/**
	 * Returns the list filled in the constructor itself, not a copy, so callers iterate in the
	 * constructor's insertion order.
	 */
	@Override
	public Iterable<Class<? extends Table>> getDeclaredTables() {
		return tables;
	}

	/**
	 * Filled once per instance. Field initializers run before the constructor body, so the list
	 * already exists when the adds execute.
	 */
	private final ArrayList<Class<? extends Table>> tables = new ArrayList<Class<? extends Table>>();

	public Tables() {
		// AppConfig and Page come first, so Page is registered before the module tables below
		// whose page columns declare foreign keys to Page.page.
		tables.add(AppConfig.class);
		tables.add(Page.class);

		// Module tables follow. Within a module, the main table comes before its detail tables;
		// for example, AudioTrack comes after both Audio and AudioArtist, the two tables its
		// foreign keys reference.
		tables.add(AudioTables.Audio.class);
		tables.add(AudioTables.AudioArtist.class);
		tables.add(AudioTables.AudioTrack.class);
		tables.add(BiographyTables.Biography.class);
		tables.add(BiographyTables.BiographyFields.class);
		tables.add(ContactTable.class);
		tables.add(EventsTables.Events.class);
		tables.add(EventsTables.EventsData.class);
		tables.add(FacebookTables.Facebook.class);
		tables.add(FacebookTables.FacebookComment.class);
		tables.add(FacebookTables.FacebookData.class);
		tables.add(FacebookTables.FacebookProfile.class);
		tables.add(GplusTables.Gplus.class);
		tables.add(GplusTables.GplusComment.class);
		tables.add(GplusTables.GplusData.class);
		tables.add(GplusTables.GplusProfile.class);
		tables.add(LiveStream.class);
		tables.add(MapTable.class);
		tables.add(ECommerceTables.ECommerce.class);
		tables.add(ECommerceTables.ECommercePageImages.class);
		tables.add(ECommerceTables.ECommerceCategoriesData.class);
		tables.add(ECommerceTables.ECommerceProductsData.class);
		tables.add(ECommerceTables.ECommerceProductImages.class);
		tables.add(ECommerceTables.ECommerceProductOptions.class);
		tables.add(ECommerceTables.ECommerceProductOptionsValues.class);
		tables.add(ECommerceTables.ECommercePurchaseHistorical.class);
		tables.add(PdfTable.class);
		tables.add(PictureTables.Picture.class);
		tables.add(PictureTables.PictureData.class);
		tables.add(RadioTables.Radio.class);
		tables.add(RadioTables.RadioTrack.class);
		tables.add(RssTables.Rss.class);
		tables.add(RssTables.RssData.class);
		tables.add(TwitterTables.Twitter.class);
		tables.add(TwitterTables.TwitterProfile.class);
		tables.add(TwitterTables.TwitterUser.class);
		tables.add(TwitterTables.Tweet.class);
		tables.add(TwitterTables.FavTopic.class);
		tables.add(TwitterTables.FavTopicData.class);
		tables.add(VideoTables.Video.class);
		tables.add(VideoTables.VideoData.class);
		tables.add(WebTable.class);
		tables.add(LoyaltyTable.class);
		tables.add(CouponsTable.class);
	}

	/**
	 * tab is always dereferenced, but queryGroup is only used when a row is actually inserted. If
	 * building the values throws a JSONException, it propagates to the caller and nothing is
	 * appended for that call.
	 */
	public static void insertValuesFromJson(final OATab tab, final JSONObject data, final String fk, SQLiteTransaction queryGroup)
			throws JSONException {
		final Class<? extends Table> table = tab.getReferencedTable();
		// Does nothing when the tab refers to no table, or when the table class implements
		// NotAutoInsertable. isAssignableFrom is true for the interface's implementers and their
		// subclasses.
		if(table != null && !NotAutoInsertable.class.isAssignableFrom(table)) {
			// The fk string and the two flags pass unchanged into the inherited getValuesFromJson.
			// The resulting ContentValues go to queryGroup.appendInsert under the name that
			// Table.tableName gives for the class.
			final ContentValues content = getValuesFromJson(table, data, fk, false, true);
			queryGroup.appendInsert(Table.tableName(table), null, content, true);
		}
	}
}
