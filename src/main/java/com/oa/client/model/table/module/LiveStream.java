/*
 * Defines the LIVESTREAM schema: one row per stream entry attached to a page, with name, channel,
 * source and url text columns. The required page column ties each row to PAGE.PAGE_ID, and the
 * INTEGER _id, marked @IgnoreField, is the primary key.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public final class LiveStream extends Table {

    public static final String _tablename = "LIVESTREAM";

    public static final @IgnoreField Column ID = new Column("_id", ColumnType.INTEGER);
    public static final Column NAME = new Column("name", ColumnType.TEXT);
    public static final Column CHANNEL = new Column("channel", ColumnType.TEXT);
    public static final Column SOURCE = new Column("source", ColumnType.TEXT);
    public static final Column URL = new Column("url", ColumnType.TEXT);
    public static final @ForeignField Column PAGE = new Column("page", ColumnType.TEXT,
            ColumnConstraint.NOTNULL);

    protected static final PrimaryKey pk = new PrimaryKey(ID);
    protected static final ForeignKey fk_module = new ForeignKey(PAGE)
            .REFERENCES("PAGE", Page.PAGE_ID);
}
