/*
 * Declares two table schemas: PICTURE, one row per album source on a page, and PICTURE_DATA, one
 * row per picture in such an album. PICTURE.page references PAGE.PAGE_ID, and
 * PICTURE_DATA.album_url references PICTURE.url. The link between the two tables is therefore the
 * album's url string, not its numeric _id, so changing a stored album url detaches its pictures.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public class PictureTables {

    public static final class Picture extends Table {
        
        public static final String _tablename = "PICTURE";

        public static final @IgnoreField Column ID = new Column("_id", ColumnType.INTEGER);
        /**
         * USER_ID maps to the column named id, which is distinct from the _id primary key above it
         * and is an INTEGER, not TEXT.
         */
        public static final Column USER_ID = new Column("id", ColumnType.INTEGER);
        public static final Column NAME = new Column("name", ColumnType.TEXT);
        public static final Column ALBUM = new Column("album", ColumnType.TEXT);
        public static final Column SOURCE = new Column("source", ColumnType.TEXT);
        public static final Column URL = new Column("url", ColumnType.TEXT);
        public static final @IgnoreField Column LASTUPDATED = new Column("lastupdated", ColumnType.TEXT);
        public static final @ForeignField Column PAGE = new Column("page", ColumnType.TEXT,
                ColumnConstraint.NOTNULL);

        protected static final PrimaryKey pk = new PrimaryKey(ID);
        protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE",
                Page.PAGE_ID);
    }

    public static final class PictureData extends Table {

        /**
         * The JSON_TAG_TWITPIC_ strings are kept with this table, but none of them is used by a
         * column definition here. Changing one has no effect on the PICTURE_DATA schema.
         */
        public static final String JSON_TAG_TWITPIC_TYPE = "type";

        public static final String JSON_TAG_TWITPIC_USERNAME = "username";

        public static final String JSON_TAG_TWITPIC_NAME = "name";

        public static final String JSON_TAG_TWITPIC_MESSAGE = "message";

        public static final String JSON_TAG_TWITPIC_IMAGES = "images";

        public static final String JSON_TAG_TWITPIC_ID = "id";

        public static final String JSON_TAG_TWITPIC_TIMESTAMP = "timestamp";

        public static final String _tablename = "PICTURE_DATA";

        /**
         * The _id column is TEXT here, unlike PICTURE's INTEGER _id, so each picture row needs its
         * string id supplied.
         */
        public static final Column ID = new Column("_id", ColumnType.TEXT);
        public static final Column PICTURE = new Column("picture", ColumnType.TEXT);
        public static final Column THUMBNAIL = new Column("thumbnail", ColumnType.TEXT);
        public static final Column AUTHOR = new Column("author", ColumnType.TEXT);
        public static final Column DATE = new Column("date", ColumnType.TEXT);
        public static final Column TITLE = new Column("title", ColumnType.TEXT);
        public static final Column KEYWORDS = new Column("keywords", ColumnType.TEXT);
        public static final Column GML = new Column("gml_point", ColumnType.TEXT);
        public static final @ForeignField Column ALBUM_URL = new Column("album_url", ColumnType.TEXT,
                ColumnConstraint.NOTNULL);

        protected static final PrimaryKey pk = new PrimaryKey(ID);
        /**
         * The target table is named by the literal PICTURE instead of Picture._tablename, so a
         * rename must touch both. ALBUM_URL is NOTNULL, so a picture row needs its album url set.
         */
        protected static final ForeignKey fk_user = new ForeignKey(ALBUM_URL).REFERENCES("PICTURE",
                Picture.URL);
    }
}
