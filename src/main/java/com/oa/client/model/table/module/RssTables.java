/*
 * Declares RSS, one feed url per page, and RSS_DATA, the items of such feeds. RSS.page references
 * PAGE.PAGE_ID, and RSS_DATA.rss_url references RSS.url, so an item belongs to a feed by its url
 * string. Both tables key their rows on an INTEGER _id.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public class RssTables {

    public static final class Rss extends Table {

        public static final String _tablename = "RSS";

        public static final @IgnoreField Column ID = new Column("_id", ColumnType.INTEGER);
        public static final Column NAME = new Column("name", ColumnType.TEXT);
        public static final Column URL = new Column("url", ColumnType.TEXT);
        /**
         * LASTUPDATED is stored as TEXT, so any check of a feed's age depends on the string format
         * written here.
         */
        public static final @IgnoreField Column LASTUPDATED = new Column("lastupdated", ColumnType.TEXT);
        public static final @ForeignField Column PAGE = new Column("page", ColumnType.TEXT,
                ColumnConstraint.NOTNULL);

        protected static final PrimaryKey pk = new PrimaryKey(ID);
        protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE",
                Page.PAGE_ID);
    }

    public static final class RssData extends Table {

        public static final String _tablename = "RSS_DATA";

        public static final Column ID = new Column("_id", ColumnType.INTEGER);
        public static final Column TITLE = new Column("title", ColumnType.TEXT);
        public static final Column DESCRIPTION = new Column("description", ColumnType.TEXT);
        public static final Column CREATOR = new Column("creator", ColumnType.TEXT);
        public static final Column URL = new Column("url", ColumnType.TEXT);
        public static final Column DATE = new Column("date", ColumnType.TEXT);
        public static final Column MEDIA_TITLE = new Column("media_title", ColumnType.TEXT);
        public static final Column MEDIA_CONTENT = new Column("media_content", ColumnType.TEXT);
        public static final Column MEDIA_THUMBNAIL = new Column("media_thumbnail", ColumnType.TEXT);
        public static final Column MEDIA_VIDEO = new Column("media_video", ColumnType.TEXT);
        public static final Column RSS_URL = new Column("rss_url", ColumnType.TEXT);

        protected static final PrimaryKey pk = new PrimaryKey(ID);
        /**
         * The target table is given as the literal RSS, which must stay equal to Rss._tablename
         * for the reference to resolve.
         */
        protected static final ForeignKey fk_module = new ForeignKey(RSS_URL).REFERENCES("RSS",
                Rss.URL);
    }

}
