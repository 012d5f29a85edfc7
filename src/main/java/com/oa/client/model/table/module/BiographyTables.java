/*
 * Declares the two biography tables. Biography rows hold a name, image, birthday and city, and
 * BiographyFields rows hold title and value pairs. Both kinds of row link to a Page through a NOT
 * NULL page column.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public class BiographyTables {
	public final static class Biography extends Table {

		@IgnoreField
		public final static Column ID = new Column("_id", ColumnType.INTEGER);

		public final static Column NAME = new Column("name", ColumnType.TEXT);
		public final static Column IMAGE = new Column("image", ColumnType.TEXT);
		public final static Column BIRTHDAY = new Column("birthday", ColumnType.TEXT);
		public final static Column CITY = new Column("city", ColumnType.TEXT);

		@ForeignField
		public final static Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		public final static String _tablename = "BIOGRAPHY";

		
		protected final static PrimaryKey pk = new PrimaryKey(ID);

		protected final static ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES(Page._tablename, Page.PAGE_ID);
	}

	/**
	 * Unlike Biography, this table's _id and page columns carry no annotations. pk and fk still
	 * declare the primary key and the link to Page.page.
	 */
	public final static class BiographyFields extends Table {

		public final static Column ID = new Column("_id", ColumnType.INTEGER);
		public final static Column TITLE = new Column("title", ColumnType.TEXT);
		public final static Column VALUE = new Column("value", ColumnType.TEXT);

		public final static Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		public final static String _tablename = "BIOGRAPHY_FIELDS";

		protected final static PrimaryKey pk = new PrimaryKey(ID);
		protected final static ForeignKey fk = new ForeignKey(PAGE).REFERENCES(Page._tablename, Page.PAGE_ID);

		/**
		 * JSON key names. TEXT_TAG is "text" while the matching column is named "value", so the
		 * column name cannot stand in for the key.
		 */
		public static final String TITLE_TAG = "title";
		public static final String TEXT_TAG = "text";
	}
}
