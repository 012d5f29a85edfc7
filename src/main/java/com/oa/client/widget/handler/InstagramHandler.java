/*
 * Parses a picture feed with SAX into PICTURE_DATA rows for one album URL, all queued in a single
 * SQLiteTransaction. The constructor queues a delete of that album's rows. startElement and
 * endElement then track element nesting on a stack and collect fields while inside an item, and
 * each closing item queues one insert. endDocument commits, so nothing is written until the parse
 * reaches its end.
 */
package com.oa.client.widget.handler;

import android.content.ContentValues;
import android.content.Context;

import com.fenrofen.utils.collection.LinkedStack;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.PictureTables.PictureData;
import com.oa.client.util.Debug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class parses all XML from Insta widget to the Android DB. 
 */
@Deprecated
public class InstagramHandler extends DefaultHandler {
	
	private static final String XML_ATTR_URL	= "url";
	
	private static enum Tag {
		DEFAULT, ITEM, TITLE, PUBDATE, CONTENT, THUMBNAIL, CREDIT;
		
		public static Tag getTag(String name) {
			for (int i = 0; i < values().length; i++) {
				// The name is upper-cased in the English locale so element names match regardless
				// of case; unknown names map to DEFAULT.
				if (values()[i].name().equals(name.toUpperCase(Locale.ENGLISH))) {
					return values()[i];
				}
			}
			return DEFAULT;
		}
	}
	
	/**
	 * Parses with English day and month names whatever the device locale.
	 */
	private static final SimpleDateFormat DATE_FORMAT = 
			new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	
	private StringBuilder   sb;
	private LinkedStack<Tag> stack;
	private SQLiteTransaction mQueryGroup;
	private String 			mUrl;
	private String 		id,
								title,
								picture,
								thumbnail,
								date,
								author;

	public InstagramHandler(Context context, String url) {
		sb = new StringBuilder();
		stack = new LinkedStack<Tag>();
		mQueryGroup = DBManager.getInstance(context).newSQLiteTransaction();
		mUrl = url;
		// Queued before any insert so a reparse replaces the album's rows rather than adding to
		// them.
		mQueryGroup.appendDelete("PICTURE_DATA",
				PictureData.ALBUM_URL + "= ?",
				mUrl);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split an element's text across several calls, so pieces are appended; the buffer
		// holds only the text since the latest startElement.
		sb.append(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {
		sb.setLength(0); // Clean temporary StringBuilder to store this tag data
		Tag tag = Tag.getTag(localName.toUpperCase(Locale.ENGLISH));
		stack.push(tag);
		
		// Attributes are read only inside an item; content and thumbnail URLs outside one are
		// ignored.
		if (stack.contains(Tag.ITEM)) {
			switch (tag) {
			case CONTENT:
				picture = attrs.getValue(XML_ATTR_URL);
				break;
			case THUMBNAIL:
				thumbnail = attrs.getValue(XML_ATTR_URL);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		Tag tag = stack.pop();
		// Handles the item end itself, the root end, or any element nested in an item; other
		// elements are ignored.
		if (tag == Tag.ITEM ||
				stack.isEmpty() ||
				stack.contains(Tag.ITEM)) {
			switch (tag) {
			case TITLE:
				title = sb.toString();
				break;
			case PUBDATE:
				try {
					// Stored as epoch milliseconds in a string; on a parse failure date keeps its
					// earlier value, which is null after each item's reset.
					date = String.valueOf(DATE_FORMAT.parse(sb.toString()).getTime());
				} catch (ParseException e) {
					Debug.msg("Unparseable date");
				}
				break;
			case CREDIT:
				author = sb.toString();
				break;
			case ITEM:
				// The id is derived from the picture URL's hash, so the same picture URL gives the
				// same id on every parse.
				id = String.valueOf(Math.abs(picture.hashCode()));
				ContentValues content = new ContentValues();
				content.put(PictureData.ID.fieldName, id);
				content.put(PictureData.PICTURE.fieldName, picture);
				content.put(PictureData.THUMBNAIL.fieldName, thumbnail);
				content.put(PictureData.AUTHOR.fieldName, author);
				content.put(PictureData.DATE.fieldName, date);
				content.put(PictureData.TITLE.fieldName, title);
				content.put(PictureData.ALBUM_URL.fieldName, mUrl);
				mQueryGroup.appendInsert("PICTURE_DATA", null, content, true);
				// Cleared so no field carries over into the next item.
				id = picture = thumbnail = author = date = title = null;
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		stack.clear();
		// Buffer and fields are released before committing the queued delete and inserts.
		sb.setLength(0);
		sb = null;
		id = picture = thumbnail = author = date = title = null;
		mQueryGroup.commit();
	}

}
