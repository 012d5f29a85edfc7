/*
 * Declares two linked tables for an events module. The Events table ties a named feed, with its
 * url and source, to a PAGE row. EventsData holds one row per event, keyed by a text id, and links
 * back to its feed through that url.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public class EventsTables {

	public static final class EventsData extends Table {

		public static final String JSON_TAG_ITEMS = "items";
		public static final String JSON_TAG_DATE_SHORT = "date";
		/**
		 * Two separate keys, "date" and "dateTime", both correspond to the TEXT start and end
		 * columns.
		 */
		public static final String JSON_TAG_DATE_LONG = "dateTime";

		public static final String _tablename = "EVENTS_DATA";

		public static final Column ID = new Column("id", ColumnType.TEXT);
		public static final Column SUMMARY = new Column("summary", ColumnType.TEXT);
		public static final Column DESCRIPTION = new Column("description", ColumnType.TEXT);
		public static final Column LOCATION = new Column("location", ColumnType.TEXT);
		public static final Column START = new Column("start", ColumnType.TEXT);
		public static final Column END = new Column("end", ColumnType.TEXT);
		public static final Column LINK = new Column("htmlLink", ColumnType.TEXT);

		@ForeignField
		public static final Column SOURCE_URL = new Column("source_url", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		protected static final PrimaryKey pk = new PrimaryKey(ID);

		/**
		 * Event rows join to their feed through the url string, not through the feed's integer
		 * _id, so a feed's url has to match exactly.
		 */
		protected static final ForeignKey fk_id = new ForeignKey(SOURCE_URL).REFERENCES(Events._tablename, Events.URL);
	}

	public static final class Events extends Table {

		public static final String _tablename = "EVENTS";

		@IgnoreField
		public static final Column ID = new Column("_id", ColumnType.INTEGER);
		public static final Column NAME = new Column("name", ColumnType.TEXT);
		public static final Column URL = new Column("url", ColumnType.TEXT);
		public static final Column SOURCE = new Column("source", ColumnType.TEXT);

		@ForeignField
		public static final Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		protected static final PrimaryKey pk = new PrimaryKey(ID);

		protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE", Page.PAGE_ID);
	}
}
