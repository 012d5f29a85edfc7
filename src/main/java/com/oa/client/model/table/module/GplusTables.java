/*
 * Declares four table schemas as static Column, PrimaryKey and ForeignKey constants on Table
 * subclasses, holding posts, their comments and a profile. Rows chain through foreign keys:
 * GPLUS_COMMENT.entry_id points to GPLUS_DATA._id, GPLUS_DATA.google_id points to GPLUS.google_id,
 * and GPLUS.page points to PAGE.PAGE_ID. Where the database enforces these keys, a parent row has
 * to exist before a child row refers to it. GPLUS_PROFILE stands apart with no foreign key. All
 * definitions are static and final, so every user sees the same schema.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public class GplusTables {

    /**
     * One row per account on a page. GOOGLE_ID is what GPLUS_DATA rows join on, so it has to be
     * filled in before any post row points at it, even though the column itself has no NOTNULL or
     * UNIQUE constraint.
     */
    public static final class Gplus extends Table {

        public static final String _tablename = "GPLUS";

        public static final @IgnoreField Column ID = new Column("_id", ColumnType.INTEGER);
        public static final Column NAME = new Column("name", ColumnType.TEXT);
        public static final Column GOOGLE_ID = new Column("google_id", ColumnType.TEXT);
        public static final @ForeignField Column PAGE = new Column("page", ColumnType.TEXT,
                ColumnConstraint.NOTNULL);

        protected static final PrimaryKey pk = new PrimaryKey(ID);
        protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE",
                Page.PAGE_ID);
    }
    
    /**
     * The JSON_TAG_ strings below are kept with this table, but no column definition in this file
     * uses them. Their values are independent of the column names: JSON_TAG_NAME is displayName,
     * while the column below is actor_name.
     */
    public static final class GplusData extends Table {
        
        public static final String JSON_TAG_IMAGE = "image";
        public static final String JSON_TAG_URL = "url";
        public static final String JSON_TAG_ID = "id";
        public static final String JSON_TAG_UPDATED = "updated";
        public static final String JSON_TAG_NEXT_PAGE_TOKEN = "nextPageToken";
        public static final String JSON_TAG_ITEMS = "items";
        public static final String JSON_TAG_ACTOR = "actor";
        public static final String JSON_TAG_NAME = "displayName";
        public static final String JSON_TAG_OBJECT = "object";
        public static final String JSON_TAG_ATTACHMENTS = "attachments";
        public static final String JSON_TAG_FULL_IMAGE = "fullImage";
        public static final String JSON_TAG_THUMBNAILS = "thumbnails";
        
        public static final String _tablename = "GPLUS_DATA";

        /**
         * The _id column is TEXT rather than INTEGER, so each row needs its string id given
         * explicitly. It is also the column that GPLUS_COMMENT.entry_id refers to.
         */
        public static final Column ID = new Column("_id", ColumnType.TEXT);
        public static final Column DATE = new Column("date", ColumnType.TEXT);
        public static final Column POST_URL = new Column("url", ColumnType.TEXT);
        public static final Column POST_CONTENT = new Column("content", ColumnType.TEXT);
        public static final Column POST_IMAGE = new Column("image", ColumnType.TEXT);
        public static final Column CAPTION = new Column("caption", ColumnType.TEXT);
        public static final Column CAPTION_IMAGE = new Column("caption_image", ColumnType.TEXT);
        public static final Column CAPTION_LINK = new Column("caption_link", ColumnType.TEXT);
        public static final Column ACTOR_ID = new Column("actor_id", ColumnType.TEXT);
        public static final Column ACTOR_NAME = new Column("actor_name", ColumnType.TEXT);
        public static final Column ACTOR_IMAGE = new Column("actor_image", ColumnType.TEXT);
        public static final Column PLUSONERS = new Column("plusoners", ColumnType.TEXT);
        public static final Column RESHARERS = new Column("resharers", ColumnType.TEXT);
        public static final Column REPLIES = new Column("replies", ColumnType.TEXT);
        public static final Column GOOGLE_ID = new Column("google_id", ColumnType.TEXT, ColumnConstraint.NOTNULL);

        protected static final PrimaryKey pk = new PrimaryKey(ID);
        /**
         * The target table is named by the literal GPLUS rather than by Gplus._tablename, so
         * renaming that table means editing this string too.
         */
        protected static final ForeignKey fk_id = new ForeignKey(GOOGLE_ID).REFERENCES("GPLUS",
                Gplus.GOOGLE_ID);
    }

    public static final class GplusComment extends Table {

        public static final String _tablename = "GPLUS_COMMENT";

        public static final Column ID = new Column("id", ColumnType.TEXT);
        public static final Column AUTHOR_NAME = new Column("author_name", ColumnType.TEXT);
        public static final Column AUTHOR_ID = new Column("author_id", ColumnType.TEXT);
        public static final Column AUTHOR_IMAGE = new Column("author_image", ColumnType.TEXT);
        public static final Column MESSAGE = new Column("message", ColumnType.TEXT);
        public static final Column DATE = new Column("published", ColumnType.TEXT);
        public static final Column ENTRY_ID = new Column("entry_id", ColumnType.TEXT, ColumnConstraint.NOTNULL);

        protected static final PrimaryKey pk = new PrimaryKey(ID);
        /**
         * Links each comment to its post through GplusData.ID. Because ENTRY_ID is NOTNULL, a
         * comment row cannot be stored without a post id.
         */
        protected static final ForeignKey fk_user = new ForeignKey(ENTRY_ID).REFERENCES("GPLUS_DATA",
                GplusData.ID);
    }

    public static final class GplusProfile extends Table {

        public static final String _tablename = "GPLUS_PROFILE";

        public static final Column ID = new Column("_id", ColumnType.TEXT);
        public static final Column NAME = new Column("displayName", ColumnType.TEXT);
        public static final Column COVER = new Column("coverPhoto", ColumnType.TEXT);
        public static final Column IMAGE = new Column("image", ColumnType.TEXT);
        public static final Column URL = new Column("url", ColumnType.TEXT);

        /**
         * The primary key is NAME (the displayName column), not ID. Two profiles with the same
         * display name therefore collide, while a repeated _id does not.
         */
        protected static final PrimaryKey pk = new PrimaryKey(NAME);
    }
}
