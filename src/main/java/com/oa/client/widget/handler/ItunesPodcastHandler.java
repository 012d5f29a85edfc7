/*
 * Reads a podcast RSS feed through SAX and queues one AUDIO_ARTIST row plus one AUDIO_TRACK row
 * per item, all in a single SQLiteTransaction keyed by the source URL. startElement pushes each
 * element on a stack and grabs attribute values. endElement pops it and peeks at the parent to
 * decide whether a title, description or date belongs to the channel or to an item, and at each
 * item end queues the rows. endDocument clears state and commits, so the database sees nothing
 * until the whole document is parsed; unlike the picture handlers, no delete is queued first.
 */
package com.oa.client.widget.handler;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenrofen.utils.collection.LinkedStack;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.AudioTables.AudioArtist;
import com.oa.client.model.table.module.AudioTables.AudioTrack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class parses all XML from Podcast to the Android DB. 
 */
public class ItunesPodcastHandler extends DefaultHandler {

	private static final String XML_ATTR_MEDIA_URL			= "url";
	private static final String XML_ATTR_MEDIA_LENGTH		= "length";
	private static final String XML_ATTR_MEDIA_HREF			= "href";
	
	private static enum Tag {
		CHANNEL,
		AUTHOR,
		IMAGE,
		ITEM,
		TITLE,
		DESCRIPTION,
		PUBDATE,
		LINK,
		ENCLOSURE,
		DEFAULT;
		
		public static Tag getTag(String name) {
			for (int i = 0; i < values().length; i++) {
				// Matches case-insensitively in the English locale; any unknown element becomes
				// DEFAULT, which endElement ignores.
				if (values()[i].name().equals(name.toUpperCase(Locale.ENGLISH))) {
					return values()[i];
				}
			}
			return DEFAULT;
		}
	}
	
	/**
	 * Expects the standard feed date with weekday and month name, parsed with English names
	 * whatever the device locale.
	 */
	@SuppressLint("SimpleDateFormat") 
	private static final SimpleDateFormat DATE_FORMAT = 
			new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

	private StringBuilder	   sb;
	private LinkedStack<Tag>    stack;
	private SQLiteTransaction mQueryGroup;
	/**
	 * Ensures the artist row is queued once per document, at the first item end.
	 */
	private boolean            artistAdded;
	private String 	       trackTitle,
							   artistImage,
							   trackAlbumTitle,
							   artistName,
							   trackUrl,
							   trackDuration,
							   trackDate,
							   trackDescription;
	private String mSource;

	public ItunesPodcastHandler(Context context, String source) {
		sb = new StringBuilder();
		stack = new LinkedStack<Tag>();
		mQueryGroup = DBManager.getInstance(context).newSQLiteTransaction();
		mSource = source;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Text may arrive in several chunks; startElement empties the buffer, so it holds only the
		// text since the latest element start.
		sb.append(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,	Attributes attrs)
			throws SAXException {
		sb.setLength(0); // Clean temporary StringBuilder to store this tag data
		
		Tag tag = Tag.getTag(localName.toUpperCase(Locale.ENGLISH));
		stack.push(tag);
		
		// Always executed
		switch (tag) {
		case IMAGE:
			// Only an image element with a namespace URI supplies the artist image, read from its
			// href attribute; an image element in no namespace is skipped.
			if (!TextUtils.isEmpty(uri)) {
				artistImage = attrs.getValue(XML_ATTR_MEDIA_HREF);
			}
			break;
		case ENCLOSURE:
			// The enclosure's length attribute is what fills the duration column.
			trackDuration = attrs.getValue(XML_ATTR_MEDIA_LENGTH);
			trackUrl = attrs.getValue(XML_ATTR_MEDIA_URL);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// After the pop, stack.peek() is the parent element, which the checks below rely on.
		Tag tag = stack.pop();
		
		switch (tag) {
		case AUTHOR:
			// No parent check here: any author element, at channel or item level, overwrites
			// artistName, and the latest one before the first item end becomes the artist
			// username.
			artistName = sb.toString();
			break;
		case TITLE:
			if (stack.peek() == Tag.ITEM) {
	    		trackTitle = sb.toString();
	    		
			} else if (stack.peek() == Tag.CHANNEL) {
				// A channel title persists across items and is copied into every following track
				// as its album name.
				trackAlbumTitle = sb.toString();
			}
			break;
		case DESCRIPTION:
			if (stack.peek() == Tag.ITEM) {
	    		trackDescription = sb.toString();
			}
			break;
		case PUBDATE:
			// A pubDate outside an item, such as the channel's, is ignored; an item date is stored
			// as epoch milliseconds in a string, and a failed parse leaves trackDate null.
			if (stack.peek() == Tag.ITEM) {
				try {
					trackDate = String.valueOf(DATE_FORMAT.parse(sb.toString()).getTime());
				} catch (ParseException e) {
	                Log.w(ItunesPodcastHandler.class.getCanonicalName(), "Error while" +
	                		" parsing audio track date");
				}
	    	}
			break;
		case ITEM:
			// Uses whatever author and image were collected by the first item's end; later items
			// never change the artist row.
			if (!artistAdded) {
        		artistAdded = true;
				ContentValues content = new ContentValues();
        		content.put(AudioArtist.ID.fieldName, mSource);
        		content.put(AudioArtist.USERNAME.fieldName, artistName);
        		content.put(AudioArtist.AVATAR.fieldName, artistImage);
        		mQueryGroup.appendInsert("AUDIO_ARTIST", null, content, true);
        	}

        	ContentValues content = new ContentValues();
        	// The episode's stream URL is its id, so a refresh replaces the stored episode.
        	content.put(AudioTrack.ID.fieldName, trackUrl);
        	content.put(AudioTrack.TITLE.fieldName, trackTitle);
    		content.put(AudioTrack.DESCRIPTION.fieldName, trackDescription);
    		content.put(AudioTrack.ALBUM_NAME.fieldName, trackAlbumTitle);
    		content.put(AudioTrack.DATE.fieldName, trackDate);
    		content.put(AudioTrack.DURATION.fieldName, trackDuration);
    		content.put(AudioTrack.URL.fieldName, trackUrl);
    		content.put(AudioTrack.SOURCE_URL.fieldName, mSource);
    		// The source URL also serves as the artist id, tying each track to the artist row
    		// queued above.
    		content.put(AudioTrack.ARTIST_ID.fieldName, mSource);
    		mQueryGroup.appendInsert("AUDIO_TRACK", null, content, true);
    		
    		// Reset track variables after insertion (the channel's title stays the album of
    		// every episode)
	    	trackTitle = artistImage = artistName = trackUrl = 
	    			trackDuration = trackDate = trackDescription = null;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		stack.clear();
		sb.setLength(0);
		sb = null;
		// Releases parse state and re-arms artistAdded before committing every queued insert.
		trackTitle = artistImage = trackAlbumTitle = artistName = trackUrl = 
				trackDuration = trackDate = trackDescription = null;
		artistAdded = false;
		mQueryGroup.commit();
	}
	
}
