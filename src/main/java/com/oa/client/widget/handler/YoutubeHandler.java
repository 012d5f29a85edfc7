/*
 * Parses a YouTube Atom video feed through SAX callbacks and turns each entry into a row for the
 * VIDEO_DATA table. Element names become Tag values on a stack so endElement can tell where it is,
 * while text collects in sb and entry fields fill as their child elements end. The feed's own
 * updated time is compared with the stored one: if newer, the VIDEO row's time is queued for
 * update, otherwise XMLHandlerStopException ends the parse. Each entry end queues an insert and
 * clears the fields, and endDocument commits the queued changes.
 */
package com.oa.client.widget.handler;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.fenrofen.utils.collection.LinkedStack;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.VideoTables;
import com.oa.client.util.Debug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class YoutubeHandler extends DefaultHandler {
	private enum Tag {
		DEFAULT, ENTRY, FEED, THUMBNAIL, UPDATED, ID, TITLE, PUBLISHED, VIDEOID, AUTHOR, NAME;

		public static Tag getTag(String name) {
			name = name.toUpperCase(Locale.ROOT);
			for (int i = 0; i < Tag.values().length; i++) {
				Tag tag = Tag.values()[i];
				if (tag.name().equals(name)) { return tag; }
			}
			return DEFAULT;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat	DATE_FORMAT	= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");

	private StringBuilder			sb							= new StringBuilder();
	private LinkedStack<Tag>		stack						= new LinkedStack<Tag>();

	private String					title;
	private String					date;
	private String					id;
	private String					videoId;
	private String					author;

	private SQLiteTransaction		mQueryGroup;
	private long					mLastUpdated;

	/**
	 * mUrlSource and mPage select the VIDEO row to update; mUrlSource also tags every stored
	 * video.
	 */
	private String					mUrlSource;
	private String					mPage;

	public YoutubeHandler(Context context, String urlSource, long lastUpdated, String page) {
		mQueryGroup = DBManager.getInstance(context).newSQLiteTransaction();
		mUrlSource = urlSource;
		mLastUpdated = lastUpdated;
		mPage = page;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		sb.setLength(0);
		Tag tag = Tag.getTag(localName);
		stack.push(tag);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		Tag tag = stack.pop();
		Tag peek;

		// After the pop, peek is the parent element; an empty stack means the root has ended, and
		// the switch finds nothing to do for it.
		if (!stack.isEmpty()) {
			peek = stack.peek();

			// Only the feed's own updated element is checked; an entry's updated has another
			// parent and falls through the switch unused.
			if (tag == Tag.UPDATED && peek == Tag.FEED) {
				String currentUpdated = sb.toString();
				long currentUpdatedDate = -1;

				try {
					currentUpdatedDate = DATE_FORMAT.parse(currentUpdated).getTime();
				}
				catch (ParseException e) {
					Debug.msg("Unparseable date");
				}

				// An unparseable time leaves -1, so parsing stops whenever the stored time is -1
				// or more.
				if (mLastUpdated < currentUpdatedDate) {
					ContentValues times = new ContentValues();
					times.put(VideoTables.Video.LASTUPDATED.fieldName, currentUpdatedDate);
					mQueryGroup.appendUpdate("VIDEO",
							times,
							VideoTables.Video.PAGE + " = ? AND " + VideoTables.Video.URL + " = ?",
							mPage, mUrlSource);
					return;
				}
				else {
					// Ends the parse before endDocument, so nothing is committed.
					throw new XMLHandlerStopException("No need to update");
				}
			}
			
			// Elements outside an entry, such as the feed's title, are skipped.
			if (tag != Tag.ENTRY && !stack.contains(Tag.ENTRY)) {
				return;
			}
		}

		switch (tag) {
			case ID:
				id = sb.toString();
				// For yt:video:abc123 the split gives abc123; an id without video: becomes null.
				id = id.contains("video:") ? id.split("video:")[1] : null;
				break;
			case TITLE:
				title = sb.toString();
				break;
			case PUBLISHED:
				try {
					// Stored as epoch milliseconds in text; on a parse failure date keeps its
					// previous value.
					date = String.valueOf(DATE_FORMAT.parse(sb.toString()).getTime());
				}
				catch (ParseException e) {
					Debug.msg("Unparseable date");
				}
				break;
			case NAME:
				// Only a name directly inside author is kept.
				if (stack.peek() == Tag.AUTHOR) {
					author = sb.toString();
				}
				break;
			case VIDEOID:
				videoId = sb.toString();
				break;
			case ENTRY:
				// A non-empty videoId wins over the id taken from the ID element.
				id = TextUtils.isEmpty(videoId) ? id : videoId;

				ContentValues videoData = new ContentValues();
				videoData.put(VideoTables.VideoData.ID.fieldName, id);
				videoData.put(VideoTables.VideoData.TITLE.fieldName, title);
				videoData.put(VideoTables.VideoData.DATE.fieldName, date);
				videoData.put(VideoTables.VideoData.AUTHOR.fieldName, author);
				// Thumbnail and embed link are both built from the chosen id.
				videoData.put(VideoTables.VideoData.THUMBNAIL.fieldName, String.format("http://img.youtube.com/vi/%s/mqdefault.jpg", id));
				videoData.put(VideoTables.VideoData.LINK.fieldName, String.format("http://www.youtube.com/embed/%s", id));
				videoData.put(VideoTables.VideoData.SOURCE_URL.fieldName, mUrlSource);
				mQueryGroup.appendInsert("VIDEO_DATA", null, videoData, true);

				// Clearing stops one entry's values from reaching the next.
				title = null;
				date = null;
				id = null;
				videoId = null;
				author = null;
				break;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		stack.clear();
		sb.setLength(0);
		// With sb null, this handler cannot parse another document.
		sb = null;

		title = null;
		date = null;
		id = null;
		videoId = null;
		author = null;

		mQueryGroup.commit();
	}
}
