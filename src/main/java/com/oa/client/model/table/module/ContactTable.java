/*
 * Declares the CONTACT table. Each row holds a name, image, address, cp, city, state, mobile,
 * mail, twitter, facebook and info, all TEXT, and links to a Page through its page column.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public final class ContactTable extends Table {

	@IgnoreField
	public final static Column ID = new Column("_id", ColumnType.INTEGER);

	public final static Column NAME = new Column("name", ColumnType.TEXT);
	public final static Column IMAGE = new Column("image", ColumnType.TEXT);
	public final static Column ADDRESS = new Column("address", ColumnType.TEXT);
	public final static Column CP = new Column("cp", ColumnType.TEXT);
	public final static Column CITY = new Column("city", ColumnType.TEXT);
	public final static Column STATE = new Column("state", ColumnType.TEXT);
	public final static Column MOBILE = new Column("mobile", ColumnType.TEXT);
	public final static Column MAIL = new Column("mail", ColumnType.TEXT);
	public final static Column TWITTER = new Column("twitter", ColumnType.TEXT);
	public final static Column FACEBOOK = new Column("facebook", ColumnType.TEXT);
	public final static Column INFO = new Column("info", ColumnType.TEXT);

	/**
	 * NOT NULL, so a contact row cannot be stored without a page value.
	 */
	@ForeignField
	public final static Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);

	public final static String _tablename = "CONTACT";
	
	protected final static PrimaryKey pk = new PrimaryKey(ID);

	protected final static ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES(Page._tablename, Page.PAGE_ID);
}
