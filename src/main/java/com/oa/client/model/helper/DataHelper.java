/*
 * Turns one row of module data into a flat RowData value for display, and turns a contact field
 * into an Android intent. getRowData picks its source once: the cursor when given, otherwise the
 * first extra argument. It reads every field through extractData, which knows how to read a Cursor
 * column or a Bundle string, and treats the pseudo-column "position" as the row index. The extra
 * arguments also steer the mapping: a Boolean first argument switches the social tabs to their
 * profile columns, and the SoundCloud audio source adds an API key to the stream URL.
 * performContactAction reads contact values from a Bundle keyed by the same column field names and
 * starts at most one activity per call.
 */
package com.oa.client.model.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.db.Table;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.OATab;
import com.oa.client.model.table.Page;
import com.oa.client.model.table.module.AudioTables;
import com.oa.client.model.table.module.BiographyTables;
import com.oa.client.model.table.module.ContactTable;
import com.oa.client.model.table.module.EventsTables;
import com.oa.client.model.table.module.FacebookTables;
import com.oa.client.model.table.module.GplusTables;
import com.oa.client.model.table.module.PictureTables;
import com.oa.client.model.table.module.RadioTables;
import com.oa.client.model.table.module.RssTables;
import com.oa.client.model.table.module.TwitterTables;
import com.oa.client.model.table.module.VideoTables;
import com.oa.client.ui.OASplashActivity;
import com.oa.client.ui.module.ModuleAudioFragment;
import com.oa.client.ui.module.ModuleContactFragment;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers only; each method takes all it needs as arguments.
 */
public final class DataHelper {

	/**
	 * Extracts an element from the cursor, or from the first extra argument when there is no cursor.
	 */
	public static RowData getRowData(final Cursor c, final OATab tab, Object... data) {
		RowData row = new RowData();
		// With a cursor present, data[0] is never read as a source, only as a flag further down.
		// Without one, data[0] becomes the source, but extractData can read only a Cursor or a
		// Bundle, so any other type (a Boolean, an enum) makes every field null.
		Object from = c != null ? c : data.length > 0 ? data[0] : null;
		switch (tab) {
		case RSS:
                row.author = extractData(from, RssTables.RssData.CREATOR);
                row.title = extractData(from, RssTables.RssData.TITLE);
                // TextUtils.isEmpty covers both null and "", so a blank title column still falls
                // back to the media title.
                if (TextUtils.isEmpty(row.title)) {
                    row.title = extractData(from, RssTables.RssData.MEDIA_TITLE);
                }
                row.text = extractData(from, RssTables.RssData.DESCRIPTION);
                row.image = extractData(from, RssTables.RssData.MEDIA_CONTENT);
                row.date = extractData(from, RssTables.RssData.DATE);
                row.link = extractData(from, RssTables.RssData.URL);
                break;
            case EVENTS:
                row.title = extractData(from, EventsTables.EventsData.SUMMARY);
                row.text = extractData(from, EventsTables.EventsData.DESCRIPTION);
                row.start = extractData(from, EventsTables.EventsData.START);
                row.end = extractData(from, EventsTables.EventsData.END);
                row.location = extractData(from, EventsTables.EventsData.LOCATION);
                row.link = extractData(from, EventsTables.EventsData.LINK);
                // The event's start value is drawn into a bitmap in the configured theme colours,
                // so the list shows a rendered date badge instead of a remote image. row.start is
                // passed exactly as read and may be null.
                final int baseColor = OAConfig.getColor(OAConfig.Color.BG);
                final int titleColor = OAConfig.getColor(OAConfig.Color.HEADING);
                final int monthBgColor = OAConfig.getColor(OAConfig.Color.SECONDARY);
                final int dayBgColor = OAConfig.getColor(OAConfig.Color.MAIN);
                row.imageBmp = DateManager.getDateAsBitmap(OctopusApplication.getStaticContext(), row.start, baseColor, titleColor, monthBgColor, dayBgColor);
                break;
            case PHOTOS:
                row.title = extractData(from, PictureTables.PictureData.TITLE);
                row.date = extractData(from, PictureTables.PictureData.DATE);
                row.image = extractData(from, PictureTables.PictureData.THUMBNAIL);
                row.altImage = extractData(from, PictureTables.PictureData.PICTURE);
                break;
            case VIDEOS:
                row.title = extractData(from, VideoTables.VideoData.TITLE);
                row.date = extractData(from, VideoTables.VideoData.DATE);
                row.altImage = extractData(from, VideoTables.VideoData.THUMBNAIL);
                row.name = extractData(from, VideoTables.VideoData.AUTHOR);
                break;
            case AUDIO:
                row.title = extractData(from, AudioTables.AudioTrack.TITLE);
                row.album = extractData(from, AudioTables.AudioTrack.ALBUM_NAME);
                row.text = extractData(from, AudioTables.AudioTrack.DESCRIPTION);
                row.image = extractData(from, AudioTables.AudioTrack.IMAGE);
                // Tracks without their own artwork show the artist avatar instead.
                if (TextUtils.isEmpty(row.image)) {
                    row.image = extractData(from, AudioTables.AudioArtist.AVATAR);
                }
                // The cursor position is zero-based, so adding one gives the 1-based track number
                // shown to the user: row 0 becomes 1, row 4 becomes 5.
                row.number = Objects.parse(extractData(from, "position"), Integer.class) + 1;
                row.source = extractData(from, AudioTables.AudioTrack.SOURCE_URL);
                row.name = extractData(from, AudioTables.AudioArtist.USERNAME);
                row.stream = extractData(from, AudioTables.AudioTrack.URL);
                row.buy = extractData(from, AudioTables.AudioTrack.PURCHASE_URL);
                row.duration = extractData(from, AudioTables.AudioTrack.DURATION);
                // The duration column is read as milliseconds and shown as minutes:seconds, for
                // example 215000 becomes "03:35". Only the mm and ss fields are printed, so whole
                // hours are dropped: 3700000 prints "01:40". If the value is null or not a number,
                // parseLong throws, the exception is swallowed, and row.duration keeps the raw
                // column value.
                try {
                	SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                	Date d = new Date(Long.parseLong(row.duration));
                	row.duration = sdf.format(d);
                } catch (Exception e) {	}
                // The source is compared by identity with the enum constant. Only SoundCloud
                // streams get the client_id query parameter, taken from a string resource,
                // appended to the stream URL.
                if (data.length > 0 && data[0] == ModuleAudioFragment.AudioSource.SOUNDCLOUD) {
                    row.stream += String.format("?client_id=%s", OctopusApplication.getResourceString(R.string.soundcloud_api_key));
                }
                break;
            case BIOGRAPHY:
                row.title = extractData(from, BiographyTables.BiographyFields.TITLE);
                row.text = extractData(from, BiographyTables.BiographyFields.VALUE);
                break;
            case FACEBOOK:
                // Only the type of data[0] is checked, not its value, so Boolean.FALSE selects the
                // profile columns just as TRUE does. Any other first argument, or none, reads the
                // post columns.
                if (data.length > 0 && data[0] instanceof Boolean) {
                    row.id = extractData(from, FacebookTables.FacebookProfile.ID);
                    row.title = extractData(from, FacebookTables.FacebookProfile.NAME);
                    row.category = extractData(from, FacebookTables.FacebookProfile.CATEGORY);
                    row.likes = extractData(from, FacebookTables.FacebookProfile.LIKES);
                    row.image = extractData(from, FacebookTables.FacebookProfile.PICTURE);
                } else {
                    row.id = extractData(from, FacebookTables.FacebookData.ID);
                    row.name = extractData(from, FacebookTables.FacebookData.AUTHOR_NAME);
                    row.avatar = extractData(from, FacebookTables.FacebookData.AUTHOR_AVATAR);
                    row.date = extractData(from, FacebookTables.FacebookData.DATE);
                    row.title = extractData(from, FacebookTables.FacebookData.TITLE);
                    row.image = extractData(from, FacebookTables.FacebookData.PICTURE);
                    row.likes = extractData(from, FacebookTables.FacebookData.LIKES);
                    row.link = extractData(from, FacebookTables.FacebookData.LINK);
                    row.link_pub = extractData(from, FacebookTables.FacebookData.LINK_PUB);
                    row.comments = extractData(from, FacebookTables.FacebookData.COMMENTS);
                    row.shares = extractData(from, FacebookTables.FacebookData.SHARES);
                    row.text = extractData(from, FacebookTables.FacebookData.CONTENT);
                    row.story = extractData(from, FacebookTables.FacebookData.STORY);
                    row.message = extractData(from, FacebookTables.FacebookData.MESSAGE);
                    row.type = extractData(from, FacebookTables.FacebookData.TYPE);
                    row.object_id = extractData(from, FacebookTables.FacebookData.OBJECT_ID);
                }
                break;
            case GOOGLE_PLUS:
                // Same Boolean switch as Facebook: profile columns if a Boolean is passed, post
                // columns otherwise.
                if (data.length > 0 && data[0] instanceof Boolean) {
                    row.id = extractData(from, GplusTables.GplusProfile.ID);
                    row.name = extractData(from, GplusTables.GplusProfile.NAME);
                    row.altImage = extractData(from, GplusTables.GplusProfile.COVER);
                    row.image = extractData(from, GplusTables.GplusProfile.IMAGE);
                    row.link = extractData(from, GplusTables.GplusProfile.URL);
                } else {
                    row.id = extractData(from, GplusTables.GplusData.ID);
                    row.author = extractData(from, GplusTables.GplusData.ACTOR_NAME);
                    row.altImage = extractData(from, GplusTables.GplusData.ACTOR_IMAGE);
                    row.date = extractData(from, GplusTables.GplusData.DATE);
                    row.text = extractData(from, GplusTables.GplusData.POST_CONTENT);
                    row.image = extractData(from, GplusTables.GplusData.POST_IMAGE);
                    row.link = extractData(from, GplusTables.GplusData.POST_URL);
                    row.caption = extractData(from, GplusTables.GplusData.CAPTION);
                    row.caption_image = extractData(from, GplusTables.GplusData.CAPTION_IMAGE);
                    row.caption_link = extractData(from, GplusTables.GplusData.CAPTION_LINK);
                    row.plusoners = extractData(from, GplusTables.GplusData.PLUSONERS);
                    row.reshares = extractData(from, GplusTables.GplusData.RESHARERS);
                    row.replies = extractData(from, GplusTables.GplusData.REPLIES);
                }
                break;
            case TWITTER:
                if (data.length > 0 && data[0] instanceof Boolean) {
                    row.name = extractData(from, TwitterTables.TwitterProfile.NAME);
                    row.nickname = extractData(from, TwitterTables.TwitterProfile.NICKNAME);
                    row.image = extractData(from, TwitterTables.TwitterProfile.IMAGE);
                    row.tweets = extractData(from, TwitterTables.TwitterProfile.TWEETS);
                    row.follows = extractData(from, TwitterTables.TwitterProfile.FOLLOWS);
                    row.followers = extractData(from, TwitterTables.TwitterProfile.FOLLOWERS);
                } else {
                    row.name = extractData(from, TwitterTables.TwitterUser.NAME);
                    // Retweet columns are looked up by adding "_rt" to the user column's field
                    // name. The cursor must therefore contain those aliased columns, or the values
                    // come back null.
                    row.name_rt = extractData(from, TwitterTables.TwitterUser.NAME + "_rt");
                    row.nickname = extractData(from, TwitterTables.TwitterUser.NICKNAME);
                    row.nickname_rt = extractData(from, TwitterTables.TwitterUser.NICKNAME + "_rt");
                    row.date = extractData(from, TwitterTables.Tweet.DATE);
                    row.date_rt = extractData(from, TwitterTables.Tweet.DATE_RT);
                    row.text = extractData(from, TwitterTables.Tweet.TEXT);
                    row.image = extractData(from, TwitterTables.TwitterUser.IMAGE);
                    row.image_rt = extractData(from, TwitterTables.TwitterUser.IMAGE + "_rt");
                    final String user = extractData(from, TwitterTables.Tweet.USER);
                    row.tweet = extractData(from, TwitterTables.Tweet.ID);
                    row.link = String.format("http://twitter.com/%s/status/%s", user, row.tweet);
                    row.retweets = extractData(from, TwitterTables.Tweet.RETWEETS);
                    row.favorites = extractData(from, TwitterTables.Tweet.FAVORITES);
                    row.picture = extractData(from, TwitterTables.Tweet.PICTURE);
                }
                break;
            case RADIO:
            	row.image = extractData(from, RadioTables.Radio.IMAGE);
            	row.text = extractData(from, RadioTables.Radio.DESCRIPTION);
            	row.title = extractData(from, RadioTables.RadioTrack.TITLE);
            	row.link = extractData(from, RadioTables.RadioTrack.URL);
            	// Same 1-based numbering from the cursor position as the audio tracks.
            	row.number = Objects.parse(extractData(from, "position"), Integer.class) + 1;
            break;
            case MENU:
            	row.title = extractData(from, Page.NAME);
            	row.image = extractData(from, Page.ICON);
            break;
            case CONTACTS:
                row.name = extractData(from, ContactTable.NAME);
                row.image = extractData(from, ContactTable.IMAGE);
                row.text = extractData(from, ContactTable.INFO);
                row.phone = extractData(from, ContactTable.MOBILE);
                row.mail = extractData(from, ContactTable.MAIL);
                row.fb = extractData(from, ContactTable.FACEBOOK);
                row.tw = extractData(from, ContactTable.TWITTER);
                // A bare handle gets an "@" prefix, so "john" becomes "@john". Values that contain
                // "http" or already start with "@" stay as they are. The isEmpty check runs first,
                // so charAt(0) is never called on an empty string.
                if (!TextUtils.isEmpty(row.tw) && !row.tw.contains("http") && row.tw.charAt(0) != '@') {
                	row.tw = "@" + row.tw;
                }
                String address = extractData(from, ContactTable.ADDRESS);
                String zipcode = extractData(from, ContactTable.CP);
                String city = extractData(from, ContactTable.CITY);
                String country = extractData(from, ContactTable.STATE);
                // The location starts as "" rather than null, so it stays "" when every part is
                // empty.
                row.location = "";
                if(!TextUtils.isEmpty(address)) {
                	// The address adds a trailing space and each later part adds a leading one. So
                	// address "Main 1" and city "Town" give "Main 1  Town", with two spaces
                	// between them.
                	row.location = address + " ";
                }
                if(!TextUtils.isEmpty(zipcode)) {
                	row.location += " " + zipcode;
                }
                if(!TextUtils.isEmpty(city)) {
                	row.location += " " + city;
                }
                if(!TextUtils.isEmpty(country)) {
                	row.location += " " + country;
                }
            break;
            case MYFAVORITETOPIC:
            	 // Favourite-topic rows carry their own user and tweet columns and do not use the
            	 // TwitterUser and Tweet columns.
            	 row.name = extractData(from, TwitterTables.FavTopicData.USER_NAME);
                 row.nickname = extractData(from, TwitterTables.FavTopicData.USER_NICKNAME);
                 row.date = extractData(from, TwitterTables.FavTopicData.DATE);
                 row.text = extractData(from, TwitterTables.FavTopicData.CONTENT);
                 row.image = extractData(from, TwitterTables.FavTopicData.USER_IMAGE);
                 row.hashtag = extractData(from, TwitterTables.FavTopicData.HASHTAG);
                 row.retweets = extractData(from, TwitterTables.FavTopicData.RETWEETS);
                 row.favorites = extractData(from, TwitterTables.FavTopicData.FAVORITES);
                 row.picture = extractData(from, TwitterTables.FavTopicData.PICTURE);
             break;
		} 
		return row;
	}
	
	/**
	 * Builds an intent that matches the chosen contact row and starts it from the given activity.
	 * Nothing happens when args is null, or when a branch leaves intent null: no telephony, or an
	 * empty Twitter or Facebook value.
	 */
	public static void performContactAction(ModuleContactFragment.Row row, Bundle args, Activity context) {
		if (args != null) {
			Intent intent = null;
			String address;
			switch (row) {
			case LOCATION:
	            // The maps query joins address, city and state with "+" and skips any that are
	            // null. The ZIP code is not part of it.
	            address = "";
	            String temp = args.getString(ContactTable.ADDRESS.fieldName);
	            if (temp != null) {
	                address += temp + "+";
	            }
	            temp = args.getString(ContactTable.CITY.fieldName);
	            if (temp != null) {
	                address += temp + "+";
	            }
	            temp = args.getString(ContactTable.STATE.fieldName);
	            if (temp != null) {
	                address += temp;
	            }
	            // Spaces become "+" so the query is safe to put in a URL: "Main 1", "Town", "X"
	            // give "q=Main+1+Town+X".
	            address = "https://maps.google.es/maps?q=" + address.replace(' ', '+');
	            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
				break;
			case MAIL:
				intent = new Intent(Intent.ACTION_SEND);
				// ACTION_SEND with the recipient passed as a one-element EXTRA_EMAIL array. The
				// chooser offers whatever apps accept this type.
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
					args.getString(ContactTable.MAIL.fieldName)
				});
				break;
			case PHONE:
	            // Dialing is offered only on devices that report telephony. On tablets without it,
	            // intent stays null and the tap does nothing.
	            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
	        		intent = new Intent(Intent.ACTION_DIAL);
	                intent.setData(Uri.parse("tel:" + args.getString(ContactTable.MOBILE.fieldName)));
	            }
				break;
			case TWITTER:
				address = args.getString(ContactTable.TWITTER.fieldName);
	    		if (!TextUtils.isEmpty(address)) {
					if (!address.contains("https://")) {
		    			address = "http://twitter.com/" + address;
		    		}
		    		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
	    		}
				break;
			case FACEBOOK:
				address = args.getString(ContactTable.FACEBOOK.fieldName);
				if (!TextUtils.isEmpty(address)) {
					if (!address.contains("https://")) {
						address = "http://facebook.com/" + address;
					}
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
				}
				break;
			}
			if (intent != null) {
				// If no installed app handles the intent, Android throws
				// ActivityNotFoundException, and nothing here catches it.
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * One serializable holder shared by every tab. Each tab fills only its own subset and leaves
	 * the rest at these defaults. title, text, image, date and duration start as "", so views can
	 * bind them without null checks. Most other fields start null.
	 */
	public final static class RowData implements Serializable {
		public String id, title = "", text = "", category, likes, link, caption, caption_image, caption_link,
                shares, comments;
		public String picture;
		public Bitmap imageBmp;
		public String image = "", avatar, date = "", author = null, altImage = null, name = null, name_rt = null, nickname = null, nickname_rt = null, date_rt = null, image_rt = null, tweets = null, follows = null, followers = null, tw;
		/**
		 * -1 marks "no number". Only the AUDIO and RADIO branches assign a position here.
		 */
		public int number = -1;
		public String stream = null, source = null, album = null, buy, duration = "";
		public String message;
		public String story;
		public String hashtag;
		public String retweets;
		public String tweet;
		public String favorites;
		public String type;
		public String object_id;
		public String plusoners;
		public String reshares;
		public String replies;
		public String phone;
		public String mail;
		public String fb;
        public String start = null, end = null, location = null;
        public String link_pub;
	}
	
	private static String extractData(Object src, Table.Column column) {
        // Resolves the column to its field name, so both column objects and plain names share one
        // lookup.
        return extractData(src, column.fieldName);
    }

	private static String extractData(Object src, String columnName) {
        // "position" is not a real column. For a cursor it is the current row index, and for a
        // Bundle it is whatever string was stored under "position".
        if (columnName.equals("position")) {
            if (src instanceof Cursor) {
                return String.valueOf(((Cursor) src).getPosition());
            } else if (src instanceof Bundle) {
            	Bundle b = (Bundle) src;
                return b.getString("position");
            }
        } else {
            // Real columns are read with Table.getStringWithNull for a cursor, or as a Bundle
            // string by the same field name. This is why the Bundle used by performContactAction
            // is keyed by fieldName.
            if (src instanceof Cursor) {
                return Table.getStringWithNull((Cursor) src, columnName);
            } else if (src instanceof Bundle) {
                return ((Bundle) src).getString(columnName);
            }
        }
        // Also the result for a null source or any type other than Cursor or Bundle.
        return null;
    }
	
	/**
	 * Returns true when obj is non-null. Otherwise it opens the splash activity through the
	 * application context and returns false.
	 */
	private static boolean assertObject(Context context, final Object obj) {
		boolean ok = false;
		if (obj == null) {
			context.getApplicationContext().startActivity(new Intent(context, OASplashActivity.class));
		} else {
			ok = true;
		}
		return ok;
	}
}
