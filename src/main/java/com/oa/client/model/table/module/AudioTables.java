/*
 * Groups the three audio tables as nested Table subclasses, along with the JSON key names used to
 * read SoundCloud and iTunes results. Audio rows hold a name, url and source and link to Page
 * through their page column. AudioArtist rows are keyed by a text id. AudioTrack rows carry two
 * foreign keys: one to an Audio row's url and one to an AudioArtist id. The SoundCloud and iTunes
 * key sets map onto the same track columns, so results from both services share one schema.
 */
package com.oa.client.model.table.module;

import android.annotation.SuppressLint;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

import java.text.SimpleDateFormat;

public class AudioTables {
	public final static class Audio extends Table {

		@IgnoreField
		public final static Column ID = new Column("_id", ColumnType.INTEGER);
		
		/**
		 * NOT NULL, so each audio row must name a page. fk_module ties this value to Page.page.
		 */
		@ForeignField
		public final static Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);
		
		public final static Column NAME = new Column("name", ColumnType.TEXT);
		/**
		 * AudioTrack.source_url references this column, which ties each track to the Audio row
		 * that has the same url.
		 */
		public final static Column URL = new Column("url", ColumnType.TEXT);
		public final static Column SOURCE = new Column("source", ColumnType.TEXT);
		
		public final static String _tablename = "AUDIO";
		public final static String JSON_TAG_RESULTS = "results";
		
		protected final static PrimaryKey pk = new PrimaryKey(ID);
		protected final static ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES(Page._tablename, Page.PAGE_ID);
	}

	public final static class AudioArtist extends Table {

		/**
		 * Text id that receives the user_id or artistId value read with the keys below.
		 * AudioTrack.artist_id references it.
		 */
		public final static Column ID = new Column("id", ColumnType.TEXT);
		public final static Column USERNAME = new Column("username", ColumnType.TEXT);
		public final static Column AVATAR = new Column("avatar", ColumnType.TEXT);
		public final static Column LINK = new Column("link", ColumnType.TEXT);
		
		public final static String _tablename = "AUDIO_ARTIST";
		protected final static PrimaryKey pk = new PrimaryKey(ID);
		
		// JSon fields :
		public final static String JSON_SOUNDCLOUD_USER_TAG = "user";
		public final static String JSON_SOUNDCLOUD_ARTIST_ID = "user_id";
		public final static String JSON_SOUNDCLOUD_ARTIST_NAME = "username";
		public final static String JSON_SOUNDCLOUD_ARTIST_AVATAR = "avatar_url";
		public final static String JSON_SOUNDCLOUD_ARTIST_URL = "permalink_url";

		/**
		 * iTunes key names. artworkUrl100 is also the AudioTrack image key, so one iTunes field
		 * feeds both tables.
		 */
		public final static String JSON_ITUNES_ARTIST_ID = "artistId";
		public final static String JSON_ITUNES_ARTIST_NAME = "artistName";
		public final static String JSON_ITUNES_ARTIST_AVATAR = "artworkUrl100";
		public final static String JSON_ITUNES_ARTIST_URL = "artistViewUrl";
	}

	/**
	 * The suppression covers the two SimpleDateFormat fields at the end of the class, which are
	 * built without an explicit Locale.
	 */
	@SuppressLint("SimpleDateFormat")
	public final static class AudioTrack extends Table {

		/**
		 * A text primary key that holds either a SoundCloud id or an iTunes trackId, as read with
		 * the keys below.
		 */
		public final static Column ID = new Column("_id", ColumnType.TEXT);

		public final static Column ARTIST_ID = new Column("artist_id", ColumnType.TEXT);
		public final static Column ALBUM_NAME = new Column("album_name", ColumnType.TEXT);

		public final static Column IMAGE = new Column("image", ColumnType.TEXT);
		public final static Column DURATION = new Column("duration", ColumnType.TEXT);
		public final static Column DATE = new Column("date", ColumnType.TEXT);
		public final static Column TAG_LIST = new Column("tag_list", ColumnType.TEXT);
		public final static Column TITLE = new Column("title", ColumnType.TEXT);
		public final static Column DESCRIPTION = new Column("description", ColumnType.TEXT);
		public final static Column URL = new Column("url", ColumnType.TEXT);
		public final static Column PURCHASE_URL = new Column("purchase_url", ColumnType.TEXT);
		
		/**
		 * NOT NULL: every track needs the source url that fk_source matches against Audio.url.
		 */
		@ForeignField
		public final static Column SOURCE_URL = new Column("source_url", ColumnType.TEXT, ColumnConstraint.NOTNULL);
		
		protected final static PrimaryKey pk = new PrimaryKey(ID);
		protected final static ForeignKey fk_source = new ForeignKey(SOURCE_URL).REFERENCES(Audio._tablename, Audio.URL);
		protected final static ForeignKey fk_user = new ForeignKey(ARTIST_ID).REFERENCES(AudioArtist._tablename, AudioArtist.ID);
		
		public final static String _tablename = "AUDIO_TRACK";
		
		// JSon fields :
		// From SoundCloud
		public final static String JSON_SOUNDCLOUD_TRACK_ID = "id";
		public final static String JSON_SOUNDCLOUD_TRACK_DATE = "created_at";
		public final static String JSON_SOUNDCLOUD_TRACK_NAME = "title";
		public final static String JSON_SOUNDCLOUD_TRACK_IMAGE = "artwork_url";
		public final static String JSON_SOUNDCLOUD_STREAM_URL = "stream_url";
		public final static String JSON_SOUNDCLOUD_TRACK_PURCHASE_URL = "purchase_url";
		
		// From iTunes :
		public final static String JSON_ITUNES_WRAPPER = "wrapperType";
		/**
		 * Values of wrapperType that tell iTunes track entries apart from collection entries.
		 */
		public final static String JSON_ITUNES_WRAPPER_TRACK = "track";
		public final static String JSON_ITUNES_WRAPPER_COLLECTION = "collection";
		public final static String JSON_ITUNES_TRACK_ID = "trackId";
		public final static String JSON_ITUNES_ALBUM_NAME = "collectionName";
		public final static String JSON_ITUNES_TRACK_NAME = "trackName";
		public final static String JSON_ITUNES_STREAM_URL = "previewUrl";
		public final static String JSON_ITUNES_TRACK_DURATION = "trackTimeMillis";
		public final static String JSON_ITUNES_TRACK_IMAGE = "artworkUrl100";
		public final static String JSON_ITUNES_TRACK_DATE = "releaseDate";
		public final static String JSON_ITUNES_TRACK_PURCHASE_URL = "collectionViewUrl";
		
		/**
		 * Z parses a numeric zone offset such as +0000, so SoundCloud times keep their offset. In
		 * ITUNES_DATE_FORMAT the Z is quoted: it is matched as a literal letter, and the time is
		 * read in the formatter's default time zone. Both formatters are shared statics, so they
		 * should not be used from several threads at once.
		 */
		public final static SimpleDateFormat SOUNDCLOUD_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
		public final static SimpleDateFormat ITUNES_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	}
}
