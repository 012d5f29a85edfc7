/*
 * Loads the page's entries in two steps. createModuleView builds the pull-to-refresh grid and, for
 * a TWITTER page, a hidden header. moduleViewCreated binds the header views and calls initData.
 * initData shows the stored rows at once and restarts the token loader. When the token arrives,
 * its callback runs loadData, online only when there is a token, and for TWITTER restarts the
 * profile loader that fills the header. getData writes fetched entries in one transaction and then
 * reads them back from the database. refreshData puts each cursor into the adapter.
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
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrofen.utils.Misc;
import com.fenrofen.utils.Objects;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.stream.Net;
import com.oa.client.R;
import com.oa.client.loader.TwitterAuthLoader;
import com.oa.client.loader.profile.ProfileTwitterLoader;
import com.oa.client.model.DBManager;
import com.oa.client.model.Holder;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.helper.TwitterLinkify;
import com.oa.client.model.table.module.TwitterTables.FavTopic;
import com.oa.client.model.table.module.TwitterTables.FavTopicData;
import com.oa.client.model.table.module.TwitterTables.Tweet;
import com.oa.client.model.table.module.TwitterTables.Twitter;
import com.oa.client.model.table.module.TwitterTables.TwitterUser;
import com.oa.client.ui.detail.DetailTwitterFragment;
import com.oa.client.ui.module.base.OAPullableViewFragment;
import com.oa.client.util.Debug;
import com.oa.client.widget.adapter.types.ListTypeAdapter;
import com.oa.client.widget.view.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Module of the TWITTER and MYFAVORITETOPIC pages. A TWITTER page shows the user timeline of its
 * url (TWEET and TWITTER_USER, retweets in the _rt columns) under the account's header; a
 * MYFAVORITETOPIC page shows the search for its hashtag (FAVTOPIC_DATA). The API is called with
 * the app-only bearer token that TwitterAuthLoader gets with the consumer key and secret settings.
 */
public class ModuleTwitterFragment extends OAPullableViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * The %s of the timeline URL takes the encoded screen name and %d takes the count; COUNT_PARAM
	 * adds the count to the hashtag search URL.
	 */
	private static final String TIMELINE_URL = "https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=%s&count=%d";
	private static final String TOKEN_URL = "https://api.twitter.com/oauth2/token";
	private static final String COUNT_PARAM = "&count=%d";

	/**
	 * Format of the API's created_at, e.g. "Wed Aug 27 13:08:45 +0000 2008". Dates are stored as
	 * epoch milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

	private static final int PROFILE_LOADER = 8894630;
	/**
	 * The two loader ids are one apart, so the token and profile loaders never replace each other
	 * in this fragment's LoaderManager.
	 */
	private static final int AUTHENTICATION_LOADER = PROFILE_LOADER + 1;

	/**
	 * The bearer token of the API calls, null until TwitterAuthLoader has got one.
	 */
	protected String accessToken;

	private ListTypeAdapter mAdapter;

	/**
	 * The header's profile row, kept after the profile loader finishes so a click can pass it to
	 * the detail.
	 */
	private DataHelper.RowData mHeaderData;

	private Holder.TwitterHolder mHeaderHolder;

	@Override
	public View createModuleView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState){
		final View v = inflater.inflate(R.layout.pullable_grid_layout, container, false);
		// Only a user's timeline has an account header; a hashtag has none.
		if (getTab() == OATab.TWITTER){
			// mHeaderView is set only here in this class; moduleViewCreated binds the header only
			// when it isn't null.
			final ViewStub header = (ViewStub) v.findViewById(R.id.header_view);
			if (header != null){
				header.setLayoutResource(R.layout.custom_detail_twitter_header);
				mHeaderView = header.inflate();
				// Stays hidden until the profile loader returns a row that processHeader can show.
				mHeaderView.setVisibility(View.GONE);
			}
		}
		mPullableView = (PullToRefreshBase<? extends View>) v.findViewById(R.id.pullableView);
		// BOTH: pulling down refreshes, pulling up loads the next page.
		mPullableView.setMode(PullToRefreshBase.Mode.BOTH);

		return v;
	}

	@Override
	public void moduleViewCreated(final View view, final Bundle savedInstanceState){
		if (mHeaderView != null){
			// The header views take the config's main, heading, text and secondary colors once,
			// when they are bound.
			mHeaderHolder = new Holder.TwitterHolder();
			mHeaderHolder.img = (RoundedImageView) mHeaderView.findViewById(R.id.header_img);
			mHeaderHolder.img.setRoundedCorners(true, true, true, true,
					getResources().getInteger(R.integer.default_rounded_corners_radio));
			mHeaderHolder.name = (TextView) mHeaderView.findViewById(R.id.header_name);
			mHeaderHolder.name.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
			mHeaderHolder.nickname = (TextView) mHeaderView.findViewById(R.id.header_nickname);
			mHeaderHolder.nickname.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
			mHeaderHolder.tweets = (TextView) mHeaderView.findViewById(R.id.header_tweets);
			mHeaderHolder.tweets.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
			mHeaderHolder.follows = (TextView) mHeaderView.findViewById(R.id.header_follows);
			mHeaderHolder.follows.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
			mHeaderHolder.followers = (TextView) mHeaderView.findViewById(R.id.header_followers);
			mHeaderHolder.followers.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
			mHeaderHolder.follow_button = mHeaderView.findViewById(R.id.header_follow_button);
			mHeaderView.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		}
		// Runs after the header is bound, so a quick profile result finds mHeaderHolder ready.
		initData(getArguments());
	}

	/**
	 * Drops the previous cursor, shows the stored rows at once and asks for the token; the online
	 * load and the header follow when the token loader finishes.
	 */
	private void initData(Bundle data){
		if (mAdapter != null){
			// Drops the previous source's rows, so they are not shown under the new one.
			mAdapter.changeCursor(null);
		}
		mSource = obtainSourceFromBundle(data);
		// Without a token yet, only the database is read.
		loadData(false);
		// restartLoader, not initLoader, so each initData asks for a fresh token and its callback
		// fires again.
		getLoaderManager().restartLoader(AUTHENTICATION_LOADER, null, mAuthenticationCallbacks);
	}

	/**
	 * Fetches the newest index * MAX_ITEMS_PER_PAGE entries (the count grows a page at a time),
	 * stores them and returns the stored rows of the source, whether or not the fetch succeeded.
	 */
	@Override
	protected Cursor getData(String source, boolean isOnline){
		if (isOnline){
			try{
				final SQLiteTransaction queryGroup = DBManager.getInstance(getOActivity()).newSQLiteTransaction();
				// With 20 items a page, an index of 2 asks for the 40 newest entries. The database
				// query below uses the same limit.
				final int count = index * MAX_ITEMS_PER_PAGE;
				if (getTab() == OATab.MYFAVORITETOPIC){
					final JSONObject search = new JSONObject(Net.get(String.format(TwitterLinkify.FAV_TOPIC_URL, source)
							+ String.format(COUNT_PARAM, count), createRequestHeaderParams()));
					final JSONArray statuses = search.getJSONArray(FavTopicData.JSON_TAG_STATUSES);
					for (int i = 0; i < statuses.length(); i++){
						// A malformed entry is logged and skipped; the others are still stored.
						try{
							addFavTopicDataFromJson(statuses.getJSONObject(i), source, queryGroup);
						}catch (Exception e){
							Debug.msg("Exception while getting item data, skipping it! " + e);
						}
					}
				}else{
					final JSONArray timeline = new JSONArray(Net.get(String.format(TIMELINE_URL,
							Uri.encode(getScreenName(source)), count), createRequestHeaderParams()));
					for (int i = 0; i < timeline.length(); i++){
						try{
							addTweetFromJson(timeline.getJSONObject(i), source, queryGroup);
						}catch (Exception e){
							Debug.msg("Exception while getting item data, skipping it! " + e);
						}
					}
				}
				// All entries of the response are written in a single commit.
				queryGroup.commit(SQLiteTransaction.FLAG_SILENT);
			}catch (Exception e){
				Debug.msg("Exception during parse! " + e);
			}
		}
		return performQuery(getOActivity(), source, null, index * MAX_ITEMS_PER_PAGE);
	}

	@Override
	protected Cursor getNextData(String source, boolean isOnline){
		// loadNextData has already raised index, so this fetches and reads one page more.
		return getData(source, isOnline);
	}

	/**
	 * One timeline entry: its author into TWITTER_USER with this page's url, then the tweet. For a
	 * retweet the row holds the original tweet (text, pictures, counts, its author in user, its
	 * date and source in the _rt columns) and the page's user, who retweeted it, in user_rt.
	 */
	private void addTweetFromJson(final JSONObject status, final String pageUrl, final SQLiteTransaction queryGroup)
			throws Exception{
		final JSONObject user = status.getJSONObject(Twitter.JSON_TAG_USER);
		// Replacing refreshes the page owner's profile and binds it to this page's url.
		queryGroup.appendInsert("TWITTER_USER", null, getUserValues(user, pageUrl), true);

		final ContentValues values = new ContentValues();
		// id_str is the text form of the id, so a large id keeps all its digits.
		values.put(Tweet.ID.fieldName, status.getString("id_str"));
		values.put(Tweet.DATE.fieldName, parseDate(status.optString("created_at")));
		values.put(Tweet.SOURCE.fieldName, status.optString(Tweet.SOURCE.fieldName));

		// For a retweet, tweet points at the original, so its text, counts and pictures are what
		// is shown.
		JSONObject tweet = status;
		final JSONObject retweeted = status.optJSONObject(Twitter.JSON_TAG_RT_STATUS);
		if (retweeted != null){
			tweet = retweeted;
			final JSONObject author = retweeted.getJSONObject(Twitter.JSON_TAG_USER);
			// Without replacing: the author may be the user of another page, whose url it keeps.
			queryGroup.appendInsert("TWITTER_USER", null, getUserValues(author, null), false);
			values.put(Tweet.USER.fieldName, author.getString("id_str"));
			values.put(Tweet.USER_RT.fieldName, user.getString("id_str"));
			values.put(Tweet.DATE_RT.fieldName, parseDate(retweeted.optString("created_at")));
			values.put(Tweet.SOURCE_RT.fieldName, retweeted.optString(Tweet.SOURCE.fieldName));
		}else{
			values.put(Tweet.USER.fieldName, user.getString("id_str"));
		}
		values.put(Tweet.TEXT.fieldName, tweet.getString(Tweet.TEXT.fieldName));
		// A missing count is stored as "0", not NULL.
		values.put(Tweet.RETWEETS.fieldName, tweet.optString(Tweet.RETWEETS.fieldName, "0"));
		values.put(Tweet.FAVORITES.fieldName, tweet.optString(Tweet.FAVORITES.fieldName, "0"));
		values.put(Tweet.PICTURE.fieldName, getPictures(tweet));

		// Replacing makes a refetched tweet update its counts instead of adding a second row.
		queryGroup.appendInsert("TWEET", null, values, true);
	}

	private ContentValues getUserValues(final JSONObject user, final String pageUrl) throws Exception{
		final ContentValues values = new ContentValues();
		values.put(TwitterUser.ID.fieldName, user.getString("id_str"));
		values.put(TwitterUser.NAME.fieldName, user.getString(TwitterUser.NAME.fieldName));
		values.put(TwitterUser.NICKNAME.fieldName, user.getString(TwitterUser.NICKNAME.fieldName));
		values.put(TwitterUser.LOCATION.fieldName, user.optString(TwitterUser.LOCATION.fieldName));
		values.put(TwitterUser.URL.fieldName, user.optString(TwitterUser.URL.fieldName));
		values.put(TwitterUser.DESCRIPTION.fieldName, user.optString(TwitterUser.DESCRIPTION.fieldName));
		values.put(TwitterUser.IMAGE.fieldName, user.optString(TwitterUser.IMAGE.fieldName));
		// For the author of a retweet, pageUrl is null and the insert does not replace, so an
		// existing row keeps its url.
		values.put(TwitterUser.URL_PAGE.fieldName, pageUrl);
		return values;
	}

	/**
	 * One search result of the hashtag, with its author's columns in the same row.
	 */
	private void addFavTopicDataFromJson(final JSONObject status, final String hashtag, final SQLiteTransaction queryGroup)
			throws Exception{
		final JSONObject user = status.getJSONObject(FavTopicData.JSON_TAG_USER);
		final ContentValues values = new ContentValues();
		values.put(FavTopicData.ID.fieldName, status.getString("id_str"));
		values.put(FavTopicData.DATE.fieldName, parseDate(status.optString("created_at")));
		values.put(FavTopicData.USER_ID.fieldName, user.getString("id_str"));
		values.put(FavTopicData.USER_NAME.fieldName, user.optString(FavTopicData.USER_NAME.fieldName));
		values.put(FavTopicData.USER_NICKNAME.fieldName, user.optString(FavTopicData.USER_NICKNAME.fieldName));
		values.put(FavTopicData.USER_IMAGE.fieldName, user.optString(FavTopicData.USER_IMAGE.fieldName));
		values.put(FavTopicData.RETWEETS.fieldName, status.optString(FavTopicData.RETWEETS.fieldName, "0"));
		values.put(FavTopicData.FAVORITES.fieldName, status.optString(FavTopicData.FAVORITES.fieldName, "0"));
		values.put(FavTopicData.PICTURE.fieldName, getPictures(status));
		values.put(FavTopicData.CONTENT.fieldName, status.optString(FavTopicData.CONTENT.fieldName));
		values.put(FavTopicData.HASHTAG.fieldName, hashtag);

		// Replacing lets each refresh update the counts of results already stored.
		queryGroup.appendInsert("FAVTOPIC_DATA", null, values, true);
	}

	/**
	 * The tweet's media URLs joined with "##", as the rows and the detail split them; null when it
	 * has none.
	 */
	private static String getPictures(final JSONObject tweet){
		JSONObject entities = tweet.optJSONObject("extended_entities");
		if (entities == null){
			// Falls back to entities only when extended_entities is missing.
			entities = tweet.optJSONObject("entities");
		}
		final JSONArray media = entities != null ? entities.optJSONArray("media") : null;
		String pictures = null;
		if (media != null){
			for (int i = 0; i < media.length(); i++){
				final JSONObject item = media.optJSONObject(i);
				final String url = item != null ? item.optString("media_url") : null;
				if (!TextUtils.isEmpty(url)){
					// Media URLs "a" and "b" give "a##b"; empty URLs and non-object items are
					// skipped.
					pictures = pictures == null ? url : pictures + "##" + url;
				}
			}
		}
		return pictures;
	}

	/**
	 * Epoch milliseconds as a string, or null when the date can't be read.
	 */
	private static String parseDate(final String date){
		try{
			synchronized (DATE_FORMAT){
				// "Wed Aug 27 13:08:45 +0000 2008" becomes its epoch milliseconds as text. An
				// empty or unreadable date throws inside the lock and returns null.
				return String.valueOf(DATE_FORMAT.parse(date).getTime());
			}
		}catch (Exception e){
			Log.w("TwitterFragment", "unparseable date " + date);
			return null;
		}
	}

	/**
	 * The screen name of a page's url: its last path segment ("https://twitter.com/name" or
	 * "name" both give "name").
	 */
	private static String getScreenName(final String url){
		// A url with no path, such as a bare host, gives null.
		return Uri.parse(url).getLastPathSegment();
	}

	/**
	 * Headers of the token request: the consumer key and secret as Basic credentials.
	 */
	protected SortedMap<String, String> createAuthenticationHeaderParams(){
		final SortedMap<String, String> params = new TreeMap<String, String>();
		try{
			// The key and secret are URL-encoded, joined with ":" and Base64-encoded. NO_WRAP
			// keeps line breaks out of the header value.
			final String credentials = URLEncoder.encode(getString(R.string.twitter_consumer_key), "UTF-8") + ":"
					+ URLEncoder.encode(getString(R.string.twitter_consumer_secret), "UTF-8");
			params.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
		}catch (Exception e){
			// UTF-8 is always there
		}
		// Added even when the credentials could not be built, so the request still carries its
		// content type.
		params.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		return params;
	}

	/**
	 * Body of the token request: the app-only grant.
	 */
	protected SortedMap<String, Object> createAuthenticationContentParams(){
		final SortedMap<String, Object> params = new TreeMap<String, Object>();
		params.put("grant_type", "client_credentials");
		return params;
	}

	/**
	 * Headers of an API call: the bearer token.
	 */
	private SortedMap<String, String> createRequestHeaderParams(){
		final SortedMap<String, String> params = new TreeMap<String, String>();
		// This class builds these headers for the online fetch and, in onCreateLoader, only when
		// accessToken is set.
		params.put("Authorization", "Bearer " + accessToken);
		return params;
	}

	@Override
	protected void onFinishLoadData(Cursor cursor){
		// getNextData returns the whole list, so a new page replaces the cursor rather than
		// appending to it.
		refreshData(cursor);
	}

	@Override
	protected void onFinishLoadNextData(Cursor cursor){
		refreshData(cursor);
	}

	/**
	 * The url of a TWITTER page, the hashtag of a MYFAVORITETOPIC page.
	 */
	@Override
	public String obtainSourceFromBundle(Bundle bundle){
		// The key depends on the tab, so performQuery receives a url for TWITTER and a hashtag for
		// MYFAVORITETOPIC.
		return bundle.getString(getTab() == OATab.MYFAVORITETOPIC ? FavTopic.HASHTAG.fieldName : Twitter.URL.fieldName);
	}

	@Override
	public Cursor performQuery(Context context, String source, String filter, Integer limit, String... extraArgs){
		// The limit passes straight through, so the list shows at most as many rows as were
		// fetched.
		return getTab() == OATab.MYFAVORITETOPIC ? DBManager.getInstance(context).getFavTopicDataFromHashTag(source, limit)
				: DBManager.getInstance(context).getTweetsFromUrlPage(source, limit);
	}

	/**
	 * An empty result is closed and the current list is kept. The first non-empty result creates
	 * the adapter, and later ones swap cursors through changeCursor.
	 */
	private void refreshData(Cursor cursor){
		if (cursor != null){
			if (cursor.moveToFirst()){
				// A non-empty cursor is handed to the adapter only while isAlive().
				if (isAlive()){
					if (mAdapter == null){
						mAdapter = new ListTypeAdapter(getOActivity(), getTab(), (OAThemes.ListTheme) mTheme, mTabletTheme,
								cursor);
						setAdapter(mAdapter);
					}else{
						// The theme is set again on every swap, so a changed theme applies to the
						// new rows.
						mAdapter.setTheme((OAThemes.ListTheme) mTheme, mTabletTheme);
						mAdapter.changeCursor(cursor);
					}
				}
			}else if (!cursor.isClosed()){
				cursor.close();
			}
		}
	}

	private Bundle createDetailParams(Cursor dataSource){
		final Bundle args = new Bundle();
		args.putSerializable(DetailTwitterFragment.FROM_TAB, getTab());
		// The clicked row's columns are copied into a Bundle, so the detail does not depend on the
		// cursor staying open.
		args.putParcelable(DetailTwitterFragment.DATA_CONTENT, Misc.getBundleFromCursor(dataSource));
		// Null until the profile has loaded, and always for a hashtag: the detail hides its header.
		args.putSerializable(DetailTwitterFragment.DATA_HEADER, mHeaderData);
		return args;
	}

	@Override
	protected void onListElementClick(ViewGroup parent, View view, int position, long id){
		// The adapter's item is its cursor moved to the clicked row.
		showDetail(getTab(), createDetailParams((Cursor) getItemAtPositionFromAdapter(position)), true);
	}

	@Override
	public void onDestroy(){
		// Both loaders are destroyed so that neither callback reaches this fragment after it is
		// gone.
		getLoaderManager().destroyLoader(AUTHENTICATION_LOADER);
		getLoaderManager().destroyLoader(PROFILE_LOADER);
		if (mAdapter != null){
			// The adapter's cursor is let go before the base class tears down.
			mAdapter.changeCursor(null);
			mAdapter = null;
		}
		super.onDestroy();
	}

	/**
	 * The token loader's result is kept in accessToken; then the entries are loaded online when
	 * there is a token (the stored ones otherwise) and, for a TWITTER page, the header's profile.
	 */
	private final LoaderManager.LoaderCallbacks<String> mAuthenticationCallbacks = new LoaderManager.LoaderCallbacks<String>() {
		@Override
		public Loader<String> onCreateLoader(int id, Bundle args){
			return new TwitterAuthLoader(getOActivity(), TOKEN_URL, createAuthenticationHeaderParams(),
					createAuthenticationContentParams());
		}

		@Override
		public void onLoadFinished(Loader<String> loader, String result){
			// A failed token request gives null, which limits loadData to the stored rows.
			accessToken = result;
			loadData(accessToken != null);
			if (getTab() == OATab.TWITTER){
				// The profile loader starts only after the token is known, because onCreateLoader
				// reads accessToken to decide whether to go online. Restarting recreates it with
				// the current token.
				getLoaderManager().restartLoader(PROFILE_LOADER, null, ModuleTwitterFragment.this);
			}
		}

		@Override
		public void onLoaderReset(Loader<String> loader){

		}
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args){
		// Without a token no request is made and the stored profile is read.
		return new ProfileTwitterLoader(getOActivity(), getScreenName(mSource),
				accessToken != null ? createRequestHeaderParams() : null, accessToken != null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor){
		if (cursor != null){
			if (!cursor.isClosed() && cursor.moveToFirst()){
				// The row is copied into mHeaderData, and the header shows only if processHeader
				// returns true.
				if (mHeaderHolder != null) mHeaderView.setVisibility(
						processHeader(mHeaderHolder, mHeaderData = DataHelper.getRowData(cursor, getTab(), true))
								? View.VISIBLE : View.GONE);
				// The cursor is closed once its row has been copied into mHeaderData.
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
	 * Fills the header with the account's picture, names and counts; false (the header hides) on
	 * any failure.
	 */
	private boolean processHeader(Holder.TwitterHolder holder, final DataHelper.RowData data){
		try{
			// Without an image URL, the view keeps what the layout gave it.
			if (!TextUtils.isEmpty(data.image)){
				Picasso.with(getOActivity()).load(data.image).into(holder.img);
			}
			holder.name.setText(data.name);
			holder.nickname.setText("@" + data.nickname);
			// Each count is parsed to an Integer to fill its format string. Any exception while
			// filling the header returns false, which hides it.
			holder.tweets.setText(getString(R.string.tweets, Objects.parse(data.tweets, Integer.class)));
			holder.follows.setText(getString(R.string.follows, Objects.parse(data.follows, Integer.class)));
			holder.followers.setText(getString(R.string.followers, Objects.parse(data.followers, Integer.class)));
			holder.follow_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(String.format(TwitterLinkify.FOLLOW, Uri.encode(data.nickname)))));
				}
			});
			return true;
		}catch (Exception e){
			return false;
		}
	}
}
