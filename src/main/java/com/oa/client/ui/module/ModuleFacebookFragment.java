/*
 * Shows a Facebook profile's feed as a pull-to-refresh list under a profile header, caching feed
 * items in the local database and always reading the list back from there. createModuleView must
 * inflate the header before moduleViewCreated, which sets the source through initData and restarts
 * two profile loaders whose results fill the header through processHeader. getData clears the
 * shared nextPage and defers to getNextData, which, when online, fetches either a fresh token and
 * feed page or the stored paging URL. It turns each item into a row through
 * addFacebookDataFromJson, commits them in one transaction and queries the database. refreshData
 * hands each non-empty cursor to the adapter, and a click passes the header row and the clicked
 * row to the detail screen.
 */
package com.oa.client.ui.module;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.stream.Net;
import com.oa.client.R;
import com.oa.client.loader.profile.ProfileFacebookLoader;
import com.oa.client.model.DBManager;
import com.oa.client.model.Holder;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.FacebookTables.Facebook;
import com.oa.client.model.table.module.FacebookTables.FacebookData;
import com.oa.client.ui.module.base.OAPullableViewFragment;
import com.oa.client.util.Debug;
import com.oa.client.widget.adapter.types.ListTypeAdapter;
import com.oa.client.widget.picasso.BorderTransformation;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleFacebookFragment extends OAPullableViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static String APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
	/**
	 * The response body of this request is placed as-is into the second %s of FEED_URL, so its
	 * text becomes the query string that carries the token.
	 */
	public static final String ACCESS_TOKEN_URL = "https://graph.facebook.com/oauth/access_token?" +
			"type=client_cred&client_id=%s&client_secret=%s";
	public static final String COMMENTS_URL = "https://graph.facebook.com/%s/comments?&%s";
	public static final String FACEBOOK_AVATAR = "https://graph.facebook.com/%s/picture";
	public static final String FACEBOOK_DIRECT_URL ="http://www.facebook.com/%s";
	public static final String FACEBOOK_POST_URL ="http://www.facebook.com/%s/posts/%s";

	/**
	 * The first %s is the profile id and the second the token response; likes and comments are
	 * limited to one entry with a summary because only their total_count is read.
	 */
	private static final String FEED_URL = "https://graph.facebook.com/%s/feed?fields=id,status_type,type,created_time,message,from,story,name,picture,object_id,description,link,likes.limit(1).summary(true).filter(toplevel),comments.limit(1).summary(true).filter(toplevel),shares&%s";
	/**
	 * Youtube thumbnail image url
	 */
	public static final String IMAGE_URL_YOUTUBE = "http://img.youtube.com/vi/%s/0.jpg";
	/**
	 * The Z pattern expects a numeric offset such as +0000 at the end; the parsed value is stored
	 * as epoch milliseconds in string form.
	 */
	public static final SimpleDateFormat DATE_FORMAT;

	static {
		DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	}

	/**
	 * Created lazily by the first non-empty cursor in refreshData and released in onDestroy.
	 */
	private ListTypeAdapter mAdapter;

	/**
	 * Two loader ids are used, this one and the next; onCreateLoader tells them apart by comparing
	 * against PROFILE_LOADER + 1.
	 */
	private static final int PROFILE_LOADER = 233792049;

	/**
	 * Null until a profile loader delivers a row; it is serialized into the detail arguments on
	 * each click.
	 */
	private DataHelper.RowData mHeaderData;

	private Holder.FacebookHolder mHeaderHolder;
	/**
	 * Paging URL from the last online fetch; null makes the next online fetch request a new token
	 * and start from the first feed page.
	 */
	private String nextPage;

	@Override
	public View createModuleView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState){
		final View v = inflater.inflate(R.layout.pullable_grid_layout, container, false);
		final ViewStub header = (ViewStub) v.findViewById(R.id.header_view);
		// The header stays hidden until a profile loader result is processed without error.
		if (header != null){
			header.setLayoutResource(R.layout.custom_module_header_facebook);
			mHeaderView = header.inflate();
			mHeaderView.setVisibility(View.GONE);
		}
		mPullableView = (PullToRefreshBase<? extends View>) v.findViewById(R.id.pullableView);
		// BOTH lets the list be pulled from either end.
		mPullableView.setMode(PullToRefreshBase.Mode.BOTH);
		
		return v;
	}

	@Override
	public void moduleViewCreated(final View view, final Bundle savedInstanceState){
		// Must run before the loaders restart, since onCreateLoader reads the mSource it sets.
		initData(getArguments());
		mHeaderHolder = new Holder.FacebookHolder();
		mHeaderHolder.image = (ImageView) mHeaderView.findViewById(R.id.header_img);
		mHeaderHolder.title = (TextView) mHeaderView.findViewById(R.id.header_title);
		mHeaderHolder.title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
		mHeaderHolder.subtitle = (TextView) mHeaderView.findViewById(R.id.header_subtitle);
		mHeaderHolder.subtitle.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
		mHeaderHolder.likes = (TextView) mHeaderView.findViewById(R.id.header_likes);
		mHeaderHolder.likes.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		mHeaderHolder.like_button = (ImageView) mHeaderView.findViewById(R.id.header_like_button);
		mHeaderView.setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));

		// restartLoader replaces any earlier loaders with these ids, so they are rebuilt with the
		// current mSource.
		getLoaderManager().restartLoader(PROFILE_LOADER, null, this);
		getLoaderManager().restartLoader(PROFILE_LOADER + 1, null, this);
	}


	private void initData(Bundle data){
		if (mAdapter != null){
			// Detaches the old source's rows before the source changes.
			mAdapter.changeCursor(null);
		}
		mSource = obtainSourceFromBundle(data);
		nextPage = null;
		// The two calls pass the online flag off and then on; in getNextData that flag decides
		// whether the network is contacted before the database query.
		loadData(false);
		loadData(true);
	}

	@Override
	protected Cursor getData(String source, boolean isOnline){
		// Pull to refresh starts again from the newest posts.
		nextPage = null;
		return getNextData(source, isOnline);
	}

	@Override
	protected Cursor getNextData(String source, boolean isOnline){
		if (isOnline){
			try{
				// One transaction collects the inserts for every item in the page and is committed
				// once after the loop.
				final SQLiteTransaction queryGroup = DBManager.getInstance(getOActivity()).newSQLiteTransaction();
				String urlFetch;
				if (nextPage != null){
					urlFetch = Net.get(nextPage);
				}else{
					String access_token =
							Net.get(String.format(ACCESS_TOKEN_URL, getString(R.string.fb_app_id), APP_SECRET));
					String request = String.format(FEED_URL, source, access_token);
					urlFetch = Net.get(request);
				}

				// A network or parse failure here skips the whole page, but the database query at
				// the end still runs.
				final JSONObject feed = new JSONObject(urlFetch);
				final JSONArray items = feed.getJSONArray("data");
				JSONObject paging = feed.optJSONObject("paging");
				// Without a paging object, nextPage keeps its previous value.
				if (paging != null){
					// A stored paging URL makes the next getNextData call fetch it directly instead
					// of requesting a token and building the feed URL.
					nextPage = paging.optString("next");
				}
				for (int i = 0; i < items.length(); i++)
				{
					JSONObject data = items.getJSONObject(i);
					// A failing item is logged and skipped so the rest of the page is still saved.
					try{
						addFacebookDataFromJson(data, source, queryGroup);
					}catch (Exception e){
						Debug.msg("Exception while getting item data, skipping it! " + e);
					}
				}

				queryGroup.commit(1);
			}catch (Exception e){
				Debug.msg("Exception during parse! " + e);
				e.printStackTrace();
			}
		}
		// Always answers from the database, online or not; with index at 2 the query is limited to
		// 40 rows.
		return performQuery(getOActivity(), source, null, index * 20);
	}

	@SuppressLint("SimpleDateFormat")
	private void addFacebookDataFromJson(final JSONObject data, final String fbId, SQLiteTransaction queryGroup)
			throws Exception{

		final ContentValues values = new ContentValues();
		// We receive the user name and its id
		String author = "";
		// Falls back to the profile id when the item has no from object, so LINK_PUB can still be
		// built.
		String authorId = fbId;
		JSONObject from = data.optJSONObject("from");
		if (from != null){
			values.put(FacebookData.AUTHOR_NAME.fieldName, author = from.optString("name"));
			final String id = from.optString("id");
			authorId = id;
			values.put(FacebookData.AUTHOR_ID.fieldName, id);
			// Also saving the author avatar url
			values.put(FacebookData.AUTHOR_AVATAR.fieldName, String.format(FACEBOOK_AVATAR, id));
		}

		// now we parse the facebook date
		try{
			// On a missing or unparseable date the DATE column is simply left out of this row.
			String tstamp = String.valueOf(DATE_FORMAT.parse(data.getString(FacebookData.DATE.fieldName)).getTime());
			values.put(FacebookData.DATE.fieldName, tstamp);
		}catch (Exception ex){
			Log.w("FacebookFragment", "unparseable date", ex);
		}

		String coverImageUrl = "";
		// We have the type of the facebook element
		final String type = data.optString(FacebookData.TYPE.fieldName);
		// We put it into the values
		values.put(FacebookData.TYPE.fieldName, type);
		// We validate this element
		if (!validateItemType(type, data.optString("status_type"))){
			// we don't want to save this item
			return;
		}
		// Setting values to parse
		String title;
		String content;

        /*
         * The element has only one photo.
         * */
		if (type.equals("photo")){
			// Setting the values for the photo
			// title: the story first
			title = data.optString("story");
			if (TextUtils.isEmpty(title)){
				// then the name
				title = data.optString("name");
			}
			content = data.optString("message");
			coverImageUrl = data.optString("picture");

		}
        /*
         * The element is a video
         * */
		else if (type.equals("video")){
			// Setting the values to the video element
			// title
			title = data.optString("name");
			// content
			content = data.optString("message");
			// Videos fall back to the description when there is no message.
			if (TextUtils.isEmpty(content)){
				// then the description
				content = data.optString("description");
			}
			// Picture: the youtube video key follows "v=" in the link
			try{
				String picture = data.optString("link");
				// Takes the text after the first v= and keeps its first 11 characters, so a link
				// ending in v=abcdefghijkXYZ gives key abcdefghijk; a link without v= or with a
				// shorter key throws, the cover stays empty and the picture fallback below
				// applies.
				picture = picture.split("v=")[1];
				String videoKey = picture.substring(0, 11);
				coverImageUrl = String.format(IMAGE_URL_YOUTUBE,videoKey);
			}catch (Exception e){
				/*
					We don't have pictures...
				*/
			}

		}else{
			// Other types try name, then story, for the title, try description, then message, for
			// the content, and finally use the author name when no title is found.
			title = data.optString("name");
			// Check the story
			if (TextUtils.isEmpty(title)){
				title = data.optString("story");
			}

			// content
			content = data.optString("description");
			if (TextUtils.isEmpty(content)){
				content = data.optString("message");
			}

			if (TextUtils.isEmpty(title)) title = author;
		}

        /* Parsing the information from the JSON regardless of the type. */

		// For the comments and the likes we receive an object
		// which contains the amount of likes/comments
		JSONObject field;

		field = data.optJSONObject(FacebookData.COMMENTS.fieldName);
		// Comments default to an empty string, while likes and shares default to "0".
		String comments = "";
		if (field != null){
			try{
				// Getting the summary information
				field = field.getJSONObject("summary");
				// And the total count
				comments = field.getString("total_count");
			}catch (Exception e){
				// then we have no comments... see you later
			}

		}
		// Likes
		field = data.optJSONObject(FacebookData.LIKES.fieldName);
		String likes = "0";
		if (field != null){
			try{
				// Getting the summary information
				field = field.getJSONObject("summary");
				// And the total count
				likes = field.getString("total_count");

			}catch (Exception e){
				// then we have no likes... see you later
			}
		}

		// Shares
		field = data.optJSONObject(FacebookData.SHARES.fieldName);
		String shares = "0";
		if (field != null){
			try{
				// Getting the share count
				shares = field.getString("count");
			}catch (Exception e){
				// then we have no shares... see you later
			}
		}

		/**
		 * We get from the json an image
		 *
		 */
		if (TextUtils.isEmpty(coverImageUrl)){
			// Used for any type that produced no cover so far, including videos whose link held no
			// key.
			coverImageUrl = data.optString("picture");
		}

		// Swap the _s suffix of the image url for _n, the normal size image.
		if (!TextUtils.isEmpty(coverImageUrl)){
			// replace changes every occurrence of _s in the URL, so abc_s.jpg becomes abc_n.jpg.
			coverImageUrl = coverImageUrl.replace("_s", "_n");
		}
		final String id = data.getString(FacebookData.ID.fieldName);
		values.put(FacebookData.ID.fieldName, id);
		// Facebook.com link
		values.put(FacebookData.LINK.fieldName, data.optString(FacebookData.LINK.fieldName));
		// Built from the author's id, or the profile id when the item has no "from" object.
		values.put(FacebookData.LINK_PUB.fieldName, String.format(FACEBOOK_POST_URL, authorId, id));
		// title
		values.put(FacebookData.TITLE.fieldName, title);
		// content
		values.put(FacebookData.CONTENT.fieldName, content);
		// story
		values.put(FacebookData.STORY.fieldName, data.optString("story"));
		// message
		values.put(FacebookData.MESSAGE.fieldName, data.optString("message"));
		// picture
		values.put(FacebookData.PICTURE.fieldName, coverImageUrl);
		// likes
		values.put(FacebookData.LIKES.fieldName, likes);
		// comments
		values.put(FacebookData.COMMENTS.fieldName, comments);
		// shares
		values.put(FacebookData.SHARES.fieldName, shares);

		values.put(FacebookData.OBJECT_ID.fieldName, data.optString(FacebookData.OBJECT_ID.fieldName));
		values.put(FacebookData.PROFILE_ID.fieldName, fbId);

		queryGroup.appendInsert("FACEBOOK_DATA", null, values, true);

	}

	/**
	 * Rejects items of type like, items with status_type approved_friend, and status items without
	 * a status_type; everything else is accepted, including an empty type.
	 */
	private boolean validateItemType(final String itemType, final String itemStatusType){

		if (!TextUtils.isEmpty(itemType)){
			if (itemType.equals("like")) return false;
		}

		// we now validate the status_type we don't want these blocked items types
		if (!TextUtils.isEmpty(itemStatusType)){
			if (itemStatusType.equals("approved_friend")) return false;
		}

		if (TextUtils.isEmpty(itemStatusType) && !TextUtils.isEmpty(itemType) &&
				itemType.equals("status")) return false;

		// itemType validated
		return true;
	}

	@Override
	protected void onFinishLoadData(Cursor cursor){
		refreshData(cursor);
	}

	@Override
	protected void onFinishLoadNextData(Cursor cursor){
		refreshData(cursor);
	}

	@Override
	public String obtainSourceFromBundle(Bundle bundle){
		// The source is the profile id stored under the PROFILE_ID field name in the fragment
		// arguments.
		return bundle.getString(Facebook.PROFILE_ID.fieldName);
	}


	@Override
	public Cursor performQuery(Context context, String source, String filter, Integer limit, String... extraArgs){
		// filter and extraArgs are ignored; only the profile id and the row limit reach the
		// database.
		return DBManager.getInstance(context).getFacebookDataFromId(source, limit);
	}

	/**
	 * A non-empty cursor either creates the adapter or refreshes its theme and swaps in the
	 * cursor; an empty cursor that is still open is closed here.
	 */
	private void refreshData(Cursor cursor){
		if (cursor != null){
			if (cursor.moveToFirst()){
				if (isAlive()){
					if (mAdapter == null){
						mAdapter = new ListTypeAdapter(getOActivity(), OATab.FACEBOOK, (OAThemes.ListTheme) mTheme, mTabletTheme,
								cursor);
						setAdapter(mAdapter);
					}else{
						mAdapter.setTheme((OAThemes.ListTheme) mTheme, mTabletTheme);
						mAdapter.changeCursor(cursor);
					}
				}
			}else if (!cursor.isClosed()){
				cursor.close();
			}
		}
	}

	/**
	 * Packs the profile header row and the clicked row as serializable extras under two fixed
	 * keys.
	 */
	private Bundle createDetailParams(Cursor dataSource){
		Bundle args = new Bundle();
		args.putSerializable("com.octopusapps_FacebookDetailFragment.data_header_key", mHeaderData);
		args.putSerializable("com.octopusapps_FacebookDetailFragment.data_content_key",
				DataHelper.getRowData(dataSource, OATab.FACEBOOK));
		return args;
	}

	@Override
	protected void onListElementClick(ViewGroup parent, View view, int position, long id){
		// The adapter item is cast to a Cursor, which is read as the row for the clicked position.
		showDetail(getTab(), createDetailParams((Cursor) getItemAtPositionFromAdapter(position)), true);
	}

	@Override
	public void onDestroy(){
		// Both loader ids are destroyed before the adapter's cursor is released and the base class
		// is torn down.
		getLoaderManager().destroyLoader(PROFILE_LOADER);
		getLoaderManager().destroyLoader(PROFILE_LOADER + 1);
		if (mAdapter != null){
			mAdapter.changeCursor(null);
			mAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args){
		// mSource is read when the loader is created; the boolean is true only for the second id.
		return new ProfileFacebookLoader(getOActivity(), mSource, id == PROFILE_LOADER + 1);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor){
		if (cursor != null){
			if (!cursor.isClosed() && cursor.moveToFirst()){
				// The assignment inside the call updates mHeaderData for later clicks; the header
				// is shown only if processHeader returns true, and with two loaders the last
				// result to arrive wins.
				if (mHeaderHolder != null) mHeaderView.setVisibility(
						processHeader(getOActivity(), mHeaderHolder,
								mHeaderData = DataHelper.getRowData(cursor, getTab(),true)) ? View.VISIBLE : View.GONE);
				// The cursor can be closed here because its row has already been copied into
				// mHeaderData.
				cursor.close();
			}else if (!cursor.isClosed()){
				cursor.close();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader){

	}

	/**
	 * Fills the header views from a profile row and returns false if any step throws, which hides
	 * the header. The image gets a 1-unit border in the main color. A category shows the subtitle;
	 * without one, a like button opens the profile page in a new task.
	 */
	public static boolean processHeader(final Context context, Holder.FacebookHolder holder, final DataHelper.RowData data){
		try{
			holder.title.setText(data.title);
			if (!TextUtils.isEmpty(data.image)){
				Picasso.with(context).load(data.image).transform(
						new BorderTransformation(OAConfig.getColor(OAConfig.Color.MAIN), 1)).into(holder.image);
			}
			if (!TextUtils.isEmpty(data.category)){
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(data.category);
				holder.like_button.setVisibility(View.GONE);
			}else{
				holder.subtitle.setVisibility(View.GONE);
				holder.like_button.setVisibility(View.VISIBLE);
				holder.like_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(String.format(FACEBOOK_DIRECT_URL, data.id))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				});
			}
			// Prints the raw likes value after the Likes label, so a null value would appear as
			// null.
			holder.likes.setText(String.format("Likes %s", data.likes));
			return true;
		}catch (Exception e){
			return false;
		}
	}

}
