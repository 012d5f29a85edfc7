/*
 * Turns a photo album feed into PICTURE_DATA rows for one album URL through SAX, all queued in one
 * SQLiteTransaction. The constructor queues a delete of the album's existing rows. startElement
 * and endElement push and pop elements on a stack and gather fields while inside an entry, and
 * each closing entry queues an insert with everything gathered. endDocument commits the whole
 * batch.
 */
package com.oa.client.widget.handler;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.fenrofen.utils.collection.LinkedStack;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.PictureTables.PictureData;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class parses all XML from Picasa widget to the Android DB. 
 */
public class PicasaHandler extends DefaultHandler {
	
	private static final String XML_ATTR_URL	= "url";
	
	private static enum Tag {
		DEFAULT, CONTENT, GROUP, CREDIT, TITLE, ID, ENTRY, TIMESTAMP, POS, KEYWORDS, THUMBNAIL;
		
		public static Tag getTag(String name) {
			for (int i = 0; i < values().length; i++) {
				// Case-insensitive match in the English locale; names not listed become DEFAULT.
				if (values()[i].name().equals(name.toUpperCase(Locale.ENGLISH))) {
					return values()[i];
				}
			}
			return DEFAULT;
		}
	}
	
	private StringBuilder   sb;
	private LinkedStack<Tag> stack;
	private SQLiteTransaction mQueryGroup;
	private String 			mUrl;
	private String 	id,
								picture,
								thumbnail,
								author,
								date,
								title,
								keywords,
								gml;

	public PicasaHandler(Context context, String url) {
		sb = new StringBuilder();
		stack = new LinkedStack<Tag>();
		mQueryGroup = DBManager.getInstance(context).newSQLiteTransaction();
		mUrl = url;
		// Queued before the inserts so the committed result replaces the album's rows instead of
		// adding duplicates.
		mQueryGroup.appendDelete("PICTURE_DATA", 
				PictureData.ALBUM_URL + "= ?",
				mUrl);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Text may be delivered in pieces; the buffer is emptied at each element start, so at an
		// end it holds only the text since the latest start.
		sb.append(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs)
			throws SAXException {
		sb.setLength(0); // Clean temporary StringBuilder to store this tag data
		Tag tag = Tag.getTag(localName.toUpperCase(Locale.ENGLISH));
		stack.push(tag);
		
		if (stack.contains(Tag.ENTRY)) {
			switch (tag) {
			case CONTENT:
				// Only take the picture URL from a <content> tag inside a group
				if (stack.contains(Tag.GROUP)) {
					picture = attrs.getValue(XML_ATTR_URL);
				}
				break;
			case THUMBNAIL:
				// Any thumbnail inside an entry overwrites the previous one, so with several the
				// last one wins.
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
		// Reacts to the entry end, the root end, or elements nested in an entry; anything else is
		// ignored.
		if (tag == Tag.ENTRY ||
				stack.isEmpty() ||
				stack.contains(Tag.ENTRY)) {
			switch (tag) {
			case ID:
				// An id element with no namespace URI is skipped, so only a namespaced id sets the
				// row id.
				if (!TextUtils.isEmpty(uri))
					id = sb.toString();
				break;
			case TITLE:
				// After the pop, peek is the parent: only a title directly inside a group is kept,
				// and entry-level titles are ignored.
				if (stack.peek() == Tag.GROUP) {
					title = sb.toString();
				}
				break;
			case TIMESTAMP:
				// The timestamp text is stored as-is, with no date parsing.
				date = sb.toString();
				break;
			case CREDIT:
				author = sb.toString();
				break;
			case KEYWORDS:
				keywords = sb.toString();
				break;
			case POS:
				// The position element's text goes into the GML column unchanged.
				gml = sb.toString();
				break;
			case ENTRY:
				ContentValues content = new ContentValues();
				content.put(PictureData.ID.fieldName, id);
				content.put(PictureData.PICTURE.fieldName, picture);
				content.put(PictureData.THUMBNAIL.fieldName, thumbnail);
				content.put(PictureData.AUTHOR.fieldName, author);
				content.put(PictureData.DATE.fieldName, date);
				content.put(PictureData.TITLE.fieldName, title);
				content.put(PictureData.KEYWORDS.fieldName, keywords);
				content.put(PictureData.GML.fieldName, gml);
				content.put(PictureData.ALBUM_URL.fieldName, mUrl);
				mQueryGroup.appendInsert("PICTURE_DATA", null, content, true);
				// Reset so each entry starts empty; an element missing from an entry leaves its
				// column null.
				id = picture = thumbnail = author = date = title = keywords = gml = null;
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
		// Clears parse state, then commits the queued delete and inserts together.
		sb.setLength(0);
		sb = null;
		id = picture = thumbnail = author = date = title = keywords = gml = null;
		mQueryGroup.commit();
	}

}
