/*
 * Declares the tables for a Facebook module, linked in a chain of foreign keys. The Facebook table
 * ties a profile_id to a PAGE row. FacebookData posts and the FacebookProfile row point at that
 * profile_id, and FacebookComment rows point at a post's id. Every table except Facebook is keyed
 * by a text id. The tag constants are plain string keys for data, paging and category-list fields.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

public class FacebookTables {

	public static final class FacebookProfile extends Table {

		public static final String DATA_TAG = "data";
		public static final String CATEGORY_LIST_TAG = "category_list";
		public static final String URL_TAG = "url";

		public static final String _tablename = "FACEBOOK_PROFILE";

		public static final Column ID = new Column("id", ColumnType.TEXT);
		public static final Column NAME = new Column("name", ColumnType.TEXT);
		public static final Column PICTURE = new Column("picture", ColumnType.TEXT);
		public static final Column CATEGORY = new Column("category", ColumnType.TEXT);
		public static final Column LIKES = new Column("likes", ColumnType.TEXT);

		/**
		 * The profile id is both this table's primary key and a foreign key to
		 * FACEBOOK.profile_id, so each profile row must match a Facebook row's profile and there
		 * is at most one row per id.
		 */
		protected static final PrimaryKey pk = new PrimaryKey(ID);

		protected static final ForeignKey fk_user = new ForeignKey(ID).REFERENCES(Facebook._tablename, Facebook.PROFILE_ID);
	}

	public static final class FacebookData extends Table {

		public static final String _tablename = "FACEBOOK_DATA";

		public static final Column LIKES = new Column("likes", ColumnType.TEXT);
		public static final Column COMMENTS = new Column("comments", ColumnType.TEXT);
		public static final Column SHARES = new Column("shares", ColumnType.TEXT);
		public static final Column AUTHOR_ID = new Column("author_id", ColumnType.TEXT);
		public static final Column AUTHOR_NAME = new Column("author_name", ColumnType.TEXT);
		public static final Column AUTHOR_AVATAR = new Column("author_avatar", ColumnType.TEXT);
		public static final Column DATE = new Column("created_time", ColumnType.TEXT);
		public static final Column ID = new Column("id", ColumnType.TEXT);
		public static final Column LINK = new Column("link", ColumnType.TEXT);

		/**
		 * LINK and LINK_PUB are separate link columns on the same post row; both, like the counts
		 * above, are stored as TEXT.
		 */
		public static final Column LINK_PUB = new Column("link_pub", ColumnType.TEXT);
		public static final Column PICTURE = new Column("picture", ColumnType.TEXT);
		public static final Column OBJECT_ID = new Column("object_id", ColumnType.TEXT);
		public static final Column TYPE = new Column("type", ColumnType.TEXT);
		public static final Column TITLE = new Column("title", ColumnType.TEXT);
		public static final Column CONTENT = new Column("content", ColumnType.TEXT);
		public static final Column STORY = new Column("story", ColumnType.TEXT);
		public static final Column MESSAGE = new Column("message", ColumnType.TEXT);

		@ForeignField
		public static final Column PROFILE_ID = new Column("profile_id", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		protected static final PrimaryKey pk = new PrimaryKey(ID);

		/**
		 * Posts link to the owning profile through its profile_id text, not the Facebook table's
		 * integer _id, and the link cannot be null.
		 */
		protected static final ForeignKey fk_user = new ForeignKey(PROFILE_ID).REFERENCES(Facebook._tablename, Facebook.PROFILE_ID);
	}

	public static final class FacebookComment extends Table {

		public static final String NAME_TAG = "name";

		public static final String _tablename = "FACEBOOK_COMMENT";

		public static final Column ID = new Column("id", ColumnType.TEXT);
		public static final Column AUTHOR_NAME = new Column("author_name", ColumnType.TEXT);
		public static final Column AUTHOR_ID = new Column("author_id", ColumnType.TEXT);
		public static final Column AUTHOR_IMAGE = new Column("author_image", ColumnType.TEXT);
		public static final Column MESSAGE = new Column("message", ColumnType.TEXT);
		public static final Column DATE = new Column("created_time", ColumnType.TEXT);
		public static final Column LIKES = new Column("like_count", ColumnType.TEXT);

		/**
		 * Each comment must name its post, since the column is NOTNULL, and the foreign key below
		 * points it at FACEBOOK_DATA.id.
		 */
		public static final Column ENTRY_ID = new Column("entry_id", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		protected static final PrimaryKey pk = new PrimaryKey(ID);

		protected static final ForeignKey fk_user = new ForeignKey(ENTRY_ID).REFERENCES(FacebookData._tablename, FacebookData.ID);
	}

	public static final class Facebook extends Table {

		public static final String JSON_TAG_DATA = "data";
		public static final String JSON_TAG_PAGING = "paging";
		/**
		 * "paging" and "next" are kept as two separate keys, one for the paging object and one for
		 * the next entry inside it.
		 */
		public static final String JSON_TAG_PAGING_NEXT = "next";

		public static final String _tablename = "FACEBOOK";

		@IgnoreField
		public static final Column ID = new Column("_id", ColumnType.INTEGER);
		public static final Column NAME = new Column("name", ColumnType.TEXT);
		public static final Column PROFILE_ID = new Column("profile_id", ColumnType.TEXT);

		@ForeignField
		public static final Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);

		protected static final PrimaryKey pk = new PrimaryKey(ID);

		protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE", Page.PAGE_ID);
	}
}
