/*
 * Parses an RSS or Atom feed through SAX callbacks and turns each item or entry into a row for the
 * RSS_DATA table. Element names map to Tag values pushed on a stack, so each callback can tell
 * whether it sits inside an item. Text collects in sb, and the per-item fields fill as child
 * elements end. At an item's end its fields are queued as an insert and cleared, and the first
 * item also queues a delete of the feed's earlier rows. A lastBuildDate no newer than the stored
 * time stops the parse with XMLHandlerStopException; otherwise endDocument commits everything
 * queued in mQueryGroup.
 */
package com.oa.client.widget.handler;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.fenrofen.utils.Strings;
import com.fenrofen.utils.collection.LinkedStack;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.stream.CustomHtml;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.RssTables;
import com.oa.client.util.Debug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {
	private enum Tag {
		ITEM, LASTBUILDDATE, TITLE, DESCRIPTION, LINK, CREATOR, CONTENT, THUMBNAIL, PUBDATE, ENCLOSURE, DEFAULT, SUMMARY, ENCODED, ENTRY, IMAGE, URL;

		/**
		 * Upper-cases the name and compares it with each constant; names with no constant, such as
		 * rss or channel, give DEFAULT, which no switch below handles.
		 */
		public static Tag getTag(String name) {
			name = name.toUpperCase(Locale.ENGLISH);
			for (int i = 0; i < Tag.values().length; i++) {
				if (Tag.values()[i].name().equals(name)) { return Tag.values()[i]; }
			}
			return DEFAULT;
		}
	}

	private static final String		XML_ATTR_MEDIA_URL						= "url";
	private static final String		XML_ATTR_MEDIA_HREF						= "href";
	private static final String		XML_ATTR_MEDIA_MEDIUM					= "medium";

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat	DATE_FORMAT					= new SimpleDateFormat("dd M yyyy HH:mm:ss Z");

	/**
	 * Text of the current element; SAX may deliver it over several characters calls, so they
	 * append here, and each startElement empties it.
	 */
	private StringBuilder					sb								= new StringBuilder();
	/**
	 * Tags of the open elements, innermost on top; endElement pops first, so its checks see only
	 * the enclosing elements.
	 */
	private LinkedStack<Tag>				stack							= new LinkedStack<Tag>();

	/**
	 * Fields of the item being read, set as its child elements end and cleared once the item is
	 * queued.
	 */
	private String							title;
	private String							desc;
	private String							creator;
	private String							url;
	private String							date;
	private String							content;

	/**
	 * Media values of the current item; mediaContent may also come from an image url or an img tag
	 * in the description.
	 */
	private String							mediaTitle;
	private String							mediaDescription;
	private String							mediaContent;
	private String							mediaThumbnail;
	private String							mediaVideo;

	private SQLiteTransaction				mQueryGroup;
	/**
	 * Stored update time in milliseconds; a lastBuildDate not later than this stops parsing.
	 */
	private long							mLastUpdated;
	/**
	 * Whether the delete of this feed's old RSS_DATA rows has been queued.
	 */
	private boolean							mUpdated;
	/**
	 * mRssUrl and mPage select the RSS row whose time is updated; mRssUrl also tags every stored
	 * item.
	 */
	private String							mRssUrl;
	private String							mPage;

	public RssHandler(Context context, String rss_url, long lastUpdated, String page) {
		mQueryGroup = DBManager.getInstance(context).newSQLiteTransaction();
		mLastUpdated = lastUpdated;
		mRssUrl = rss_url;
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

		Tag tag = Tag.getTag(localName.toUpperCase(Locale.ENGLISH));
		stack.push(tag);

		// Attributes are read only inside an item or entry, so channel-level links and images are
		// ignored here.
		if (stack.contains(Tag.ITEM) || stack.contains(Tag.ENTRY)) {
			switch (tag) {
				case LINK:
					// Atom links carry their address in href; the first href found in the item is
					// kept.
					if (TextUtils.isEmpty(url)) {
						url = attrs.getValue(XML_ATTR_MEDIA_HREF);
					}
					break;
				case THUMBNAIL:
					mediaThumbnail = attrs.getValue(XML_ATTR_MEDIA_URL);
					break;
				case ENCLOSURE:
				case CONTENT:
					if (TextUtils.isEmpty(mediaContent)) {
						mediaContent = attrs.getValue(XML_ATTR_MEDIA_URL);
						// A gravatar URL is dropped and the field left empty, so a later
						// enclosure, content element or img tag can still fill it.
						if (mediaContent != null && mediaContent.contains("gravatar")) {
							mediaContent = null;
						}
					}
					break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		Tag tag = stack.pop();

		// Handles the root end, the feed's lastBuildDate, anything inside an item or entry, and the
		// item or entry itself.
		if (stack.isEmpty() || tag == Tag.LASTBUILDDATE || stack.contains(Tag.ITEM) || stack.contains(Tag.ENTRY) || tag == Tag.ITEM || tag == Tag.ENTRY) {
			switch (tag) {
				// A feed without lastBuildDate never reaches this check, so its items are always
				// stored.
				case LASTBUILDDATE:
					// The feed's items still replace its stored ones: the first item queues the
					// delete.
					long currentUpdatedDate = 0;
					try {
						// skip the leading weekday and turn month names into numbers before parsing
						String built = translateDate(sb.toString().trim());
						// For example, Tue, 10 Jun 2003 04:00:00 +0000 becomes Tue, 10 6 2003
						// 04:00:00 +0000, and the part after the comma is parsed with DATE_FORMAT.
						currentUpdatedDate = DATE_FORMAT.parse(built.substring(built.indexOf(',') + 1).trim()).getTime();
					}
					catch (ParseException e) {
						Debug.msg("Unparseable date");
					}

					// An unparseable date leaves currentUpdatedDate at 0, which takes the else
					// branch whenever mLastUpdated is 0 or more.
					if (mLastUpdated < currentUpdatedDate) {
						ContentValues times = new ContentValues();
						times.put(RssTables.Rss.LASTUPDATED.fieldName, currentUpdatedDate);
						mQueryGroup.appendUpdate("RSS", times, RssTables.Rss.PAGE + " = ? AND " + RssTables.Rss.URL + " = ?", mPage,
								mRssUrl);
					}
					else {
						// Thrown out of the parser, this ends parsing before endDocument, so
						// nothing queued is committed.
						throw new XMLHandlerStopException("No need to update");
					}
					break;

				case TITLE:
					String text = CustomHtml.unescapeHtml(sb.toString());
					// A prefixed title, such as a media title, goes to mediaTitle.
					if (TextUtils.isEmpty(uri) || !qName.contains(":")) {
						title = text;
					}
					else {
						mediaTitle = text;
					}
					break;

				case CONTENT:
					// Only non-blank text is kept, so an empty content element that only carries a
					// url attribute does not overwrite content already read.
					if (!TextUtils.isEmpty(sb.toString().trim())) {
						content = sb.toString();
					}
					break;

				case DESCRIPTION:
					// A description with no namespace is the item's own; a namespaced one goes to
					// mediaDescription.
					if (TextUtils.isEmpty(uri)) {
						desc = sb.toString();
					}
					else {
						mediaDescription = sb.toString();
					}
					break;
				case SUMMARY:
					// A summary fills desc only while it is empty; a description ending later
					// still replaces it.
					if (TextUtils.isEmpty(desc)) {
						desc = sb.toString();
					}
					break;
				case LINK:
					// RSS links have no namespace and carry the address as text; namespaced Atom
					// links were handled through href in startElement.
					if (TextUtils.isEmpty(uri)) {
						url = sb.toString();
					}
					break;
				case PUBDATE:
					date = sb.toString();
					break;
				case CREATOR:
					creator = sb.toString();
					break;
				case ENCODED:
					// Only an encoded element whose qualified name contains content, such as
					// content:encoded, is taken as the content.
					if (qName.contains("content")) {
						content = sb.toString();
					}
					break;
				case URL:
					// After the pop, peek is the url's parent, so only an image's url inside an
					// item sets mediaContent.
					if (!stack.isEmpty() && stack.peek() == Tag.IMAGE) {
						mediaContent = sb.toString();
					}
					break;
				case ITEM:
				case ENTRY:
					// mUpdated keeps the delete to one per parse, queued before this feed's first
					// insert.
					if (!mUpdated) {
						mQueryGroup.appendDelete("RSS_DATA", RssTables.RssData.RSS_URL.fieldName + "= ?", mRssUrl);
						mUpdated = true;
					}

					// Strings.longString picks the stored description from desc, mediaDescription
					// and content; if no media URL was found, an img src in it becomes
					// mediaContent.
					String description = Strings.longString(desc, mediaDescription, content);
					if (!TextUtils.isEmpty(description) && TextUtils.isEmpty(mediaContent)) {
						extractMedia(description);
					}

					ContentValues rssData = new ContentValues();
					rssData.put(RssTables.RssData.TITLE.fieldName, title);
					rssData.put(RssTables.RssData.DESCRIPTION.fieldName, description);
					rssData.put(RssTables.RssData.CREATOR.fieldName, creator);
					rssData.put(RssTables.RssData.URL.fieldName, url);
					rssData.put(RssTables.RssData.DATE.fieldName, date);
					rssData.put(RssTables.RssData.MEDIA_TITLE.fieldName, mediaTitle);
					rssData.put(RssTables.RssData.MEDIA_CONTENT.fieldName, mediaContent);
					rssData.put(RssTables.RssData.MEDIA_THUMBNAIL.fieldName, mediaThumbnail);
					rssData.put(RssTables.RssData.MEDIA_VIDEO.fieldName, mediaVideo);
					rssData.put(RssTables.RssData.RSS_URL.fieldName, mRssUrl);
					mQueryGroup.appendInsert("RSS_DATA", null, rssData, true);

					// Clearing every field keeps this item's values from carrying into a next item
					// that lacks those elements.
					title = null;
					desc = null;
					creator = null;
					url = null;
					date = null;
					content = null;
					mediaTitle = null;
					mediaDescription = null;
					mediaContent = null;
					mediaThumbnail = null;
					mediaVideo = null;
					break;
			}
		}
	}

	/**
	 * Stores the quoted src of the first img tag with a non-empty src in mediaContent; with no
	 * match mediaContent is left as it was. For example, <img alt="a" src="x.jpg"> gives x.jpg.
	 */
	public void extractMedia(String source) {
		Pattern regImage = Pattern.compile("img.*?src=(\"|')(.*?)(\"|')");
		Matcher ts = regImage.matcher(source);
		String find = "";
		// Matches with an empty src, such as src="", are passed over.
		while (ts.find() && TextUtils.isEmpty(find)) {
			find = ts.group(2);
		}
		if (!TextUtils.isEmpty(find)) {
			mediaContent = find;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		// With sb set to null below, this handler cannot parse another document.
		stack.clear();
		sb.setLength(0);
		sb = null;

		title = null;
		desc = null;
		creator = null;
		url = null;
		date = null;
		mediaTitle = null;
		mediaDescription = null;
		mediaContent = null;
		mediaThumbnail = null;
		mediaVideo = null;

		mUpdated = false;

		// Reached only when the parse runs to the end; a thrown XMLHandlerStopException skips it.
		mQueryGroup.commit();
	}

	/**
	 * Replaces each English month abbreviation with its number, Jan with 1 through Dec with 12;
	 * other text passes unchanged.
	 */
	private static String translateDate(String date) {
		String[][] trans = { { "Jan", "1" }, { "Feb", "2" }, { "Mar", "3" }, { "Apr", "4" }, { "May", "5" }, { "Jun", "6" }, { "Jul", "7" },
				{ "Aug", "8" }, { "Sep", "9" }, { "Oct", "10" }, { "Nov", "11" }, { "Dec", "12" } };
		for (int i = 0; i < trans.length; i++) {
			date = date.replace(trans[i][0], trans[i][1]);
		}
		return date;
	}

}
