/*
 * Declares the COUPONS table. Each coupon has a text id, name, description, url, note, image,
 * start and end dates, and belongs to a Page through its page column.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public final class CouponsTable extends Table {
	@IgnoreField
	public final static Column INNER_ID = new Column("_id", ColumnType.INTEGER);

	public final static Column ID = new Column("id", ColumnType.TEXT, ColumnConstraint.UNIQUE);
	public final static Column NAME = new Column("name", ColumnType.TEXT);
	public final static Column DESCRIPTION = new Column("description", ColumnType.TEXT);
	public final static Column URL = new Column("url", ColumnType.TEXT);
	public final static Column NOTE = new Column("note", ColumnType.TEXT);
	public final static Column IMAGE = new Column("image", ColumnType.TEXT);
	public final static Column DATE_START = new Column("date_start", ColumnType.TEXT);
	public final static Column DATE_END = new Column("date_end", ColumnType.TEXT);

	/**
	 * NOT NULL page ties each coupon to a Page row through fk_module.
	 */
	@ForeignField
	public final static Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);

	public final static String _tablename = "COUPONS";
	
	protected final static PrimaryKey pk = new PrimaryKey(ID);
	
	protected final static ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES(Page._tablename, Page.PAGE_ID);
}
