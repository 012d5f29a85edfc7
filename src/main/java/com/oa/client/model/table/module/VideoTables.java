/*
 * Declares two table schemas for video content. Video holds one row per configured source, tied to
 * a page. VideoData holds the individual videos, each linked to its source through source_url,
 * which must match a Video url. The JSON tag constants name Vimeo keys.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public class VideoTables {

    //#################################################################################################
    // Video data

    public static final class VideoData extends Table {
	
	// TABLE
	public static final String _tablename = "VIDEO_DATA";
	
	// COLUMNS
	public static final Column ID = new Column("_id", ColumnType.TEXT);
	/**
	 * The _id above is TEXT here, unlike Video's integer _id, so the video's own id string is the
	 * primary key.
	 */
	public static final Column TITLE = new Column("title", ColumnType.TEXT);
	public static final Column DATE = new Column("date", ColumnType.TEXT);
	public static final Column AUTHOR = new Column("author", ColumnType.TEXT);
	public static final Column THUMBNAIL = new Column("thumbnail", ColumnType.TEXT);
	public static final Column LINK = new Column("link", ColumnType.TEXT);
	@ForeignField
	public static final Column SOURCE_URL = new Column("source_url", ColumnType.TEXT, ColumnConstraint.NOTNULL);
	
	// JSON Tags
	public static final String JSON_TAG_VIMEO_ID = "id";
	public static final String JSON_TAG_VIMEO_THUMBNAIL = "thumbnail_large";
	/**
	 * Key names for Vimeo JSON: id, thumbnail_large and upload_date.
	 */
	public static final String JSON_TAG_VIMEO_UPLOAD_DATE = "upload_date";

	// CONSTRAINTS
	protected static final PrimaryKey pk = new PrimaryKey(ID);
	/**
	 * Links each video to its source by the url text, not by Video's integer _id.
	 */
	protected static final ForeignKey fk_id = new ForeignKey(SOURCE_URL).REFERENCES(Video._tablename, Video.URL);
    }
	
    //#################################################################################################
    // Video Modules

    public static final class Video extends Table {
	
	// TABLE
	public static final String _tablename = "VIDEO";
	
	// COLUMNS
	@IgnoreField
	public static final Column ID = new Column("_id", ColumnType.INTEGER);
	/**
	 * The text id is a separate column from the integer _id primary key.
	 */
	public static final Column VIDEO_ID = new Column("id", ColumnType.TEXT);
	public static final Column NAME = new Column("name", ColumnType.TEXT);
	public static final Column URL = new Column("url", ColumnType.TEXT);
	public static final Column SOURCE = new Column("source", ColumnType.TEXT);
	@IgnoreField
	public static final Column LASTUPDATED = new Column("lastupdated", ColumnType.TEXT);
	@ForeignField
	public static final Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);
	
	// CONSTRAINTS
	protected static final PrimaryKey pk = new PrimaryKey(ID);
	/**
	 * Each video source must belong to a page, since page is NOT NULL and references Page.PAGE_ID.
	 */
	protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE", Page.PAGE_ID);
    }
}
