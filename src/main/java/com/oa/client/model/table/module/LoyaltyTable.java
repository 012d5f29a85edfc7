/*
 * Defines the LOYALTYCARDS schema. Each row is a card on a page, with text fields for its validity
 * dates, type, icons and award message, and a required page column that references PAGE.PAGE_ID.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public final class LoyaltyTable extends Table {

    public static final String _tablename = "LOYALTYCARDS";

    /**
     * INNER_ID holds the _id column, but it is not the primary key; ID below is.
     */
    public static final @IgnoreField Column INNER_ID = new Column("_id", ColumnType.INTEGER);
    /**
     * Because ID is both UNIQUE and the primary key, two cards with the same id string cannot
     * coexist. DATE_START and DATE_END are plain TEXT, so any ordering by date depends on the
     * stored string format.
     */
    public static final Column ID = new Column("id", ColumnType.TEXT, ColumnConstraint.UNIQUE);
    public static final Column NAME = new Column("name", ColumnType.TEXT);
    public static final Column DESCRIPTION = new Column("description", ColumnType.TEXT);
    public static final Column URL = new Column("url", ColumnType.TEXT);
    public static final Column IMAGE = new Column("image", ColumnType.TEXT);
    public static final Column DATE_START = new Column("date_start", ColumnType.TEXT);
    public static final Column DATE_END = new Column("date_end", ColumnType.TEXT);
    public static final Column TYPE = new Column("type", ColumnType.TEXT);
    public static final Column ICON_SEAL = new Column("icon_seal", ColumnType.TEXT);
    public static final Column ICON_AWARD = new Column("icon_award", ColumnType.TEXT);
    public static final Column MESSAGE_AWARD = new Column("message_award", ColumnType.TEXT);
    public static final @ForeignField Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);

    protected static final PrimaryKey pk = new PrimaryKey(ID);
    protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE", Page.PAGE_ID);
}
