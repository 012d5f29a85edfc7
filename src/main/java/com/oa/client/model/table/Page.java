/*
 * Declares the PAGE table: one row per app page, with an integer _id primary key and, in a
 * separate text column, the page identifier that module tables point their foreign keys at.
 */
package com.oa.client.model.table;

import com.fenrofen.utils.db.Table;

public final class Page extends Table {
	public final static String JSON_TAG_PAGES = "pages";
	public final static String JSON_TAG_PAGE = "page";
	public final static String JSON_TAG_DATA = "data";
	
	public final static String _tablename = "PAGE";
	public final static Column ID = new Column("_id", ColumnType.INTEGER);
	/**
	 * UNIQUE and NOT NULL matter here because module tables reference this column through foreign
	 * keys, and SQLite requires the parent column of a foreign key to be unique.
	 */
	public final static Column PAGE_ID = new Column("page", ColumnType.TEXT, ColumnConstraint.UNIQUE, ColumnConstraint.NOTNULL);
	public final static Column NAME = new Column("name", ColumnType.TEXT);
	public final static Column THEME = new Column("tab_style", ColumnType.TEXT);
	public final static Column TABLET_THEME = new Column("tab_style_tablet", ColumnType.TEXT);
	public final static Column ICON = new Column("tab_icon", ColumnType.TEXT);
	public final static Column TYPE = new Column("data_type", ColumnType.TEXT);
	public final static Column TYPE_CLSID = new Column("data_type_clsid", ColumnType.TEXT);

	protected static final PrimaryKey pk = new PrimaryKey(ID);

	// Aliases are fields retrieved by the Page
	public final static String FK_PAGE = "page";
	public final static String ALIAS_NAME = "name";
	public final static String ALIAS_SOURCE_NAME = "source_name";
	public final static String ALIAS_MODULE_NAME = "page_name";
}
