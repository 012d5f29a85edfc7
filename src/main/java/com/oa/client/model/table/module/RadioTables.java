/*
 * Declares RADIO, a station entry per page with image, description and url, and RADIO_TRACK,
 * individual titled tracks. Each table references PAGE.PAGE_ID through its own required page
 * column. Tracks are tied to a page, not to a RADIO row, so a track's station is found through the
 * shared page value.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.NotAutoInsertable;
import com.oa.client.model.table.Page;

public class RadioTables {

    /**
     * Radio carries the NotAutoInsertable marker and RadioTrack does not, so code that checks for
     * that type can treat the two tables differently.
     */
    public static final class Radio extends Table implements NotAutoInsertable {

        public static final String _tablename = "RADIO";

        public static final @IgnoreField Column ID = new Column("_id", ColumnType.INTEGER);
        public static final Column IMAGE = new Column("image", ColumnType.TEXT);
        public static final Column DESCRIPTION = new Column("description", ColumnType.TEXT);
        public static final Column URL = new Column("url", ColumnType.TEXT);
        public static final @ForeignField Column PAGE = new Column("page", ColumnType.TEXT,
                ColumnConstraint.NOTNULL);

        protected static final PrimaryKey pk = new PrimaryKey(ID);
        protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE",
                Page.PAGE_ID);
    }

    public static final class RadioTrack extends Table {

        public static final String _tablename = "RADIO_TRACK";

        public static final Column ID = new Column("_id", ColumnType.INTEGER);
        public static final Column TITLE = new Column("title", ColumnType.TEXT);
        public static final Column URL = new Column("url", ColumnType.TEXT);
        public static final @ForeignField Column PAGE = new Column("page", ColumnType.TEXT,
                ColumnConstraint.NOTNULL);

        /**
         * Tracks use the same page foreign key shape as RADIO, so deleting or renaming a page
         * affects both tables alike.
         */
        protected static final PrimaryKey pk = new PrimaryKey(ID);
        protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE",
                Page.PAGE_ID);
    }
}
