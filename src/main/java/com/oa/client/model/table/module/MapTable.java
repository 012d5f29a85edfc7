/*
 * Defines the MAP schema: named, described points attached to a page. LATITUDE and LONGITUDE are
 * TEXT columns, so numeric comparison or distance math needs the values parsed first. The required
 * page column references PAGE.PAGE_ID, and the INTEGER _id is the primary key.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public final class MapTable extends Table {

    public static final String _tablename = "MAP";

    public static final @IgnoreField Column ID = new Column("_id", ColumnType.INTEGER);
    public static final Column NAME = new Column("name", ColumnType.TEXT);
    public static final Column LATITUDE = new Column("latitude", ColumnType.TEXT);
    public static final Column LONGITUDE = new Column("longitude", ColumnType.TEXT);
    public static final Column DESCRIPTION = new Column("description", ColumnType.TEXT);
    public static final @ForeignField Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);

    protected static final PrimaryKey pk = new PrimaryKey(ID);
    protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE", Page.PAGE_ID);
}
