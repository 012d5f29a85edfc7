/*
 * Declares the database schemas for Twitter content as nested Table subclasses. Each one gives a
 * table name, Column constants, and its primary and foreign keys. FavTopicData rows link by
 * hashtag text to FavTopic. FavTopic and Twitter rows link to the PAGE table through Page.PAGE_ID.
 * Tweet points to TwitterUser twice, once for the author and once for the retweeted author. String
 * constants beside the columns hold JSON key names.
 */
package com.oa.client.model.table.module;

import com.fenrofen.utils.db.Table;
import com.oa.client.model.table.Page;

/**
 * Holds no state or methods of its own; it only groups the table classes.
 */
public class TwitterTables {

    //#################################################################################################
    // Fav Topic Data

    public static final class FavTopicData extends Table {
	
	// TABLE
	public static final String _tablename = "FAVTOPIC_DATA";
	
	// COLUMNS
	public static final Column ID = new Column("id", ColumnType.TEXT);
	/**
	 * Every column here is TEXT, including the retweet and favorite counts, so any numeric use
	 * needs a conversion when the value is read.
	 */
	public static final Column DATE = new Column("created_at", ColumnType.TEXT);
	public static final Column USER_ID = new Column("user_id", ColumnType.TEXT);
	public static final Column USER_NAME = new Column("name", ColumnType.TEXT);
	public static final Column USER_NICKNAME = new Column("screen_name", ColumnType.TEXT);
	public static final Column USER_IMAGE = new Column("profile_image_url", ColumnType.TEXT);
	public static final Column RETWEETS = new Column("retweet_count", ColumnType.TEXT);
	public static final Column FAVORITES = new Column("favorite_count", ColumnType.TEXT);
	public static final Column PICTURE = new Column("picture", ColumnType.TEXT);
	public static final Column CONTENT = new Column("text", ColumnType.TEXT);
	/**
	 * HASHTAG is NOT NULL, so a FavTopicData row cannot be stored without naming the topic it
	 * belongs to.
	 */
	@ForeignField
	public static final Column HASHTAG = new Column("hashtag", ColumnType.TEXT, ColumnConstraint.NOTNULL);
	
	// JSON Tags
	public static final String JSON_TAG_STATUSES = "statuses";
	/**
	 * These are plain string constants; nothing in this class reads them.
	 */
	public static final String JSON_TAG_USER = "user";
	
	// CONSTRAINTS
	protected static final PrimaryKey pk = new PrimaryKey(ID);
	/**
	 * Links each fetched item to its topic by the hashtag text, not by the topic's integer _id.
	 */
	protected static final ForeignKey fk_id = new ForeignKey(HASHTAG).REFERENCES(FavTopic._tablename, FavTopic.HASHTAG);
    }
    
    //#################################################################################################
    // Fav Topic

    public static final class FavTopic extends Table {
	
	// TABLE
	public static final String _tablename = "FAVTOPIC";
	
	// COLUMNS
	@IgnoreField
	public static final Column ID = new Column("_id", ColumnType.INTEGER);
	public static final Column NAME = new Column("name", ColumnType.TEXT);
	public static final Column DESCRIPTION = new Column("description", ColumnType.TEXT);
	public static final Column HASHTAG = new Column("hashtag", ColumnType.TEXT);
	/**
	 * Each topic must name its page, because PAGE is NOT NULL and is checked by fk_module against
	 * Page.PAGE_ID.
	 */
	@ForeignField
	public static final Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);
	
	// CONSTRAINTS
	protected static final PrimaryKey pk = new PrimaryKey(ID);
	/**
	 * The referenced table is written as the literal "PAGE", not taken from a constant.
	 */
	protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE", Page.PAGE_ID);
    }
    
    //#########################################################################################################v
    // Tweeter Tables
    
    public static final class Tweet extends Table {
	
	// TABLE
	public static final String _tablename = "TWEET";
	
	// COLUMNS
	public static final Column ID = new Column("id", ColumnType.TEXT);
	/**
	 * TEXT is the only column besides the key that has a NOT NULL constraint in this table.
	 */
	public static final Column TEXT = new Column("text", ColumnType.TEXT, ColumnConstraint.NOTNULL);
	public static final Column SOURCE = new Column("source", ColumnType.TEXT);
	/**
	 * Each _rt column pairs with the column of the same base name and holds the retweeted
	 * original's value.
	 */
	public static final Column SOURCE_RT = new Column("source_rt", ColumnType.TEXT);
	public static final Column DATE = new Column("created_at", ColumnType.TEXT);
	public static final Column DATE_RT = new Column("created_at_rt", ColumnType.TEXT);
	public static final Column USER = new Column("user", ColumnType.TEXT);
	public static final Column USER_RT = new Column("user_rt", ColumnType.TEXT);
	public static final Column RETWEETS = new Column("retweet_count", ColumnType.TEXT);
	public static final Column FAVORITES = new Column("favorite_count", ColumnType.TEXT);
	public static final Column PICTURE = new Column("picture", ColumnType.TEXT);
	
	// CONSTRAINTS
	protected static final PrimaryKey pk = new PrimaryKey(ID);
	/**
	 * USER and USER_RT both reference TwitterUser.ID, so the author and the retweeted author are
	 * both rows of TWITTER_USER; TwitterUser.ALIAS_RT is the same "_rt" suffix these columns use.
	 */
	protected static final ForeignKey fk_user = new ForeignKey(USER).REFERENCES(TwitterUser._tablename, TwitterUser.ID);
	protected static final ForeignKey fk_user_rt = new ForeignKey(USER_RT).REFERENCES(TwitterUser._tablename, TwitterUser.ID);
    }
    
    /**
     * Keyed by the text id, with name and screen_name both required to be non-null.
     */
    public static final class TwitterUser extends Table {
	
	// TABLE
	public static final String _tablename = "TWITTER_USER";
	
	// COLUMNS
	public static final Column ID = new Column("id", ColumnType.TEXT);
	public static final Column NAME = new Column("name", ColumnType.TEXT, ColumnConstraint.NOTNULL);
	public static final Column NICKNAME = new Column("screen_name", ColumnType.TEXT, ColumnConstraint.NOTNULL);
	public static final Column LOCATION = new Column("location", ColumnType.TEXT);
	public static final Column URL = new Column("url", ColumnType.TEXT);
	public static final Column DESCRIPTION = new Column("description", ColumnType.TEXT);
	public static final Column IMAGE = new Column("profile_image_url", ColumnType.TEXT);
	@ForeignField
	public static final Column URL_PAGE = new Column("url_page", ColumnType.TEXT);
	
	// CONSTRAINTS
	protected static final PrimaryKey pk = new PrimaryKey(ID);
	
	// ALIASES
	public static final String ALIAS_RT = "_rt";
    }
    
    
    //#################################################################################################
    // Profile Info
    
    public static final class TwitterProfile extends Table {
	
	// TABLE
	public static final String _tablename = "TWITTER_PROFILE";
	
	// COLUMNS
	public static final Column NAME = new Column("name", ColumnType.TEXT);
	/**
	 * TwitterProfile has no id column; its primary key is screen_name, so each screen name has at
	 * most one row.
	 */
	public static final Column NICKNAME = new Column("screen_name", ColumnType.TEXT);
	/**
	 * The three counts are stored as TEXT, like the rest of the columns.
	 */
	public static final Column TWEETS = new Column("statuses_count", ColumnType.TEXT);
	public static final Column FOLLOWS = new Column("friends_count", ColumnType.TEXT);
	public static final Column FOLLOWERS = new Column("followers_count", ColumnType.TEXT);
	public static final Column IMAGE = new Column("profile_image_url", ColumnType.TEXT);
	
	// CONSTRAINTS
	protected static final PrimaryKey pk = new PrimaryKey(NICKNAME);
    }
    
    //#################################################################################################
    // Twitter

    public static final class Twitter extends Table {
	
	// TABLE
	public static final String _tablename = "TWITTER";
	
	// COLUMNS
	@IgnoreField
	public static final Column ID = new Column("_id", ColumnType.INTEGER);
	/**
	 * Unlike the data tables, this row is keyed by an integer _id and tied to a page.
	 */
	public static final Column NAME = new Column("name", ColumnType.TEXT);
	public static final Column URL = new Column("url", ColumnType.TEXT);
	@ForeignField
	public static final Column PAGE = new Column("page", ColumnType.TEXT, ColumnConstraint.NOTNULL);
	
	// JSON Tags
	public static final String JSON_TAG_RT_STATUS = "retweeted_status";
	/**
	 * JSON key names, "retweeted_status" for the nested original status and "user" for its author
	 * object.
	 */
	public static final String JSON_TAG_USER = "user";
	
	// CONSTRAINTS
	protected static final PrimaryKey pk = new PrimaryKey(ID);
	/**
	 * Same page link as FavTopic: the page column must match a Page.PAGE_ID row.
	 */
	protected static final ForeignKey fk_module = new ForeignKey(PAGE).REFERENCES("PAGE", Page.PAGE_ID);
    }
        
}
