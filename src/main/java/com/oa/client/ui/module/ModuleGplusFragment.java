/*
 * Shows a public activity feed for one profile id as a pull-to-refresh list, with a profile header
 * above it. Posts are fetched as JSON from the activities endpoint and flattened into the
 * GPLUS_DATA table, one row per post, inside one transaction. The list is then read back from the
 * local database, so cached rows are still shown when the network call fails. A page token from
 * each response is kept in a field so the next fetch asks for the following page, and getData
 * clears it to start again. Two loaders fill the header separately from the feed.
 */
package com.oa.client.ui.module;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.stream.Net;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.loader.profile.ProfileGplusLoader;
import com.oa.client.model.DBManager;
import com.oa.client.model.Holder;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.GplusTables;
import com.oa.client.ui.module.base.OAPullableViewFragment;
import com.oa.client.widget.adapter.types.ListTypeAdapter;
import com.oa.client.widget.picasso.CircleTransformation;
import com.oa.client.widget.view.scrollables.VerticalScrollableImage;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleGplusFragment extends OAPullableViewFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Parses the posts' "updated" timestamps; the static block sets it to UTC so the stored
	 * millisecond values do not depend on the device time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.S");
	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	public static final String GPLUS_PAGE_TOKEN = "&pageToken=";
	/**
	 * String.format fills in the profile id and then the API key; a page token may be appended
	 * after it.
	 */
	public static final String GPLUS_URL = "https://www.googleapis.com/plus/v1/people/%s/activities/public?key=%s";
	/**
	 * Id of the first header loader; the second uses PROFILE_LOADER + 1, and onCreateLoader tells
	 * them apart by that value.
	 */
	private static final int PROFILE_LOADER = 14188389;

	private ListTypeAdapter mAdapter;
	private Holder.GplusHeaderHolder mHeaderHolder;
	private View mListHeader;
	/**
	 * Token returned by the last online fetch; null or empty means the next fetch asks for the
	 * first page.
	 */
	private String nextPageToken;

	@Override
	public View createModuleView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.pullable_layout, container,
				false);
		mPullableView = (PullToRefreshBase<ListView>) v
				.findViewById(R.id.pullableView);
		((PullToRefreshBase<ListView>) mPullableView).setMode(PullToRefreshBase.Mode.BOTH);
		mListHeader = inflater.inflate(R.layout.google_header,
				(ViewGroup) mPullableView.getRefreshableView(), false);
		final ListView list = (ListView) mPullableView.getRefreshableView();
		// Added before any adapter is set, as ListView requires for header views; the header is
		// not selectable.
		list.addHeaderView(mListHeader, null, false);
		return v;
	}

	@Override
	public void moduleViewCreated(final View view,
			final Bundle savedInstanceState) {
		// Must run before the loaders start, because it sets mSource, which onCreateLoader passes
		// to each loader.
		initData(getArguments());
		// The holder's views come from mListHeader, which createModuleView inflates, so that
		// method must have run first.
		mHeaderHolder = new Holder.GplusHeaderHolder();
		mHeaderHolder.header = (VerticalScrollableImage) mListHeader
				.findViewById(R.id.gplus_header_image);
		mHeaderHolder.profile = (ImageView) mListHeader
				.findViewById(R.id.gplus_header_profile_image);
		mHeaderHolder.name = (TextView) mListHeader
				.findViewById(R.id.gplus_header_title);

		// restartLoader drops any earlier loader with the same id, so the header is loaded again
		// for the current source.
		getLoaderManager().restartLoader(PROFILE_LOADER, null, this);
		getLoaderManager().restartLoader(PROFILE_LOADER + 1, null, this);
	}

	protected void initData(final Bundle data) {
		// Detaches the old cursor and resets paging before the source changes, so rows and tokens
		// from an earlier profile are not mixed with the new one.
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
		}
		nextPageToken = null;
		mSource = obtainSourceFromBundle(data);
		// The feed is requested once without online mode and then once with it.
		loadData(false);
		loadData(true);
	}

	@Override
	protected Cursor getData(final String id, final boolean onlineMode) {
		// Pull to refresh starts again from the newest posts.
		nextPageToken = null;
		return getNextData(id, onlineMode);
	}

	@Override
	protected Cursor getNextData(final String id, final boolean onlineMode) {
		// Paging relies on nextPageToken, which was left by the previous online fetch. Any
		// failure here, whether network, bad JSON or no "items" array, is only printed and the
		// method falls through to the local query. The cached rows are still returned.
		if (onlineMode) {
			final SQLiteTransaction queryGroup = DBManager.getInstance(
					getOActivity()).newSQLiteTransaction();
			try {
				String gplusUrl = String.format(GPLUS_URL, id,
						OctopusApplication.getResourceString(R.string.google_api_key));
				// Example: with token "abc", the URL ends in "&pageToken=abc".
				if (!TextUtils.isEmpty(nextPageToken)) {
					gplusUrl += GPLUS_PAGE_TOKEN + nextPageToken;
				}
				final JSONObject data = new JSONObject(Net.get(gplusUrl));
				// optString yields "" when the response has no token, so the next call starts
				// again from the first page.
				nextPageToken = data.optString("nextPageToken");
				// getJSONArray throws when "items" is absent, which skips both the inserts and the
				// commit.
				final JSONArray items = data.getJSONArray("items");
				addGplusItemsFromJSON(items, queryGroup, id);
				// Reached only when the request and parsing both complete; it writes the inserts
				// appended above.
				queryGroup.commit(1);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// Reads back at most index * 20 rows for this profile, so the limit grows by 20 rows per
		// page.
		return performQuery(getOActivity(), id, null, index * 20);
	}

	/**
	 * Creates content values for the google table, it parses the json passed by
	 * argument, iterating over it and that way adds all posts as rows in the
	 * table
	 * 
	 * @param jsonarray
	 *            the json array with all the data
	 * @param sourcesGroup
	 *            A {@code SQLiteTransaction} that is used to perform the table
	 *            operations
	 */
	private void addGplusItemsFromJSON(final JSONArray jsonarray,
			final SQLiteTransaction sourcesGroup, final String source)
			throws JSONException {
		// Each post is parsed in its own try block, so a malformed post is logged and skipped
		// while the others are still inserted.
		for (int i = 0; i < jsonarray.length(); i++) {
			try {
				final ContentValues values = new ContentValues();
				final JSONObject jsonObject = jsonarray.getJSONObject(i);
				final JSONObject actor = jsonObject.getJSONObject("actor");
				values.put(GplusTables.GplusData.ACTOR_ID.fieldName, actor.getString("id"));
				values.put(GplusTables.GplusData.ACTOR_NAME.fieldName,
						actor.getString("displayName"));
				// Example: an avatar URL ending "?sz=50" is stored ending "?sz=200"; a URL without
				// "sz=" is stored unchanged.
				values.put(GplusTables.GplusData.ACTOR_IMAGE.fieldName,
						actor.getJSONObject("image").getString("url")
								.replaceAll("sz=\\d+", "sz=200"));

				final JSONObject object = jsonObject.getJSONObject("object");
				String content = object.optString("content");
				final JSONArray attachments = object
						.optJSONArray("attachments");
				String postImage = null;
				String caption = null;
				String captionImage = null;
				String captionLink = null;

				// Only the first attachment is used, and its content replaces the post text only
				// when the post has none.
				if (attachments != null) {
					final JSONObject sObject = attachments.getJSONObject(0);
					if (TextUtils.isEmpty(content)) {
						content = sObject.optString("content");
					}
					final JSONObject fullImage = sObject
							.optJSONObject("fullImage");
					// The post image comes from fullImage when present, otherwise from the first
					// thumbnail that carries an image object.
					if (fullImage != null) {
						postImage = fullImage.optString("url");
					} else {
						final JSONArray thumbnails = sObject
								.optJSONArray("thumbnails");
						if (thumbnails != null) {
							int k = 0;
							while ((k < thumbnails.length())
									&& TextUtils.isEmpty(postImage)) {
								final JSONObject imageObject = thumbnails
										.getJSONObject(k)
										.optJSONObject("image");
								if (imageObject != null) {
									postImage = imageObject.getString("url");
								}
								k++;
							}
						}
					}
					// getString throws if objectType is missing, which drops the whole post
					// through the outer catch.
					final String type = sObject.getString("objectType");

					// Only video and article attachments get a caption. The link falls back to
					// embed.url, and the caption image prefers fullImage over image.
					if (type.equals("video") || type.equals("article")) {
						caption = sObject.getString("displayName");
						captionLink = sObject.optString("url");
						if (TextUtils.isEmpty(captionLink)) {
							final JSONObject embed = sObject
									.optJSONObject("embed");
							if (embed != null) {
								captionLink = embed.getString("url");
							}
						}
						if (fullImage == null) {
							captionImage = sObject.optJSONObject("image")
									.getString("url");
						} else {
							captionImage = fullImage.getString("url");
						}
					}
				}
				// These counters keep their defaults when the post lacks the matching object.
				String plusones = "0";
				String reshares = "0 ";
				String replies = "0";

				// The table field names double as the JSON keys here, so these column names must
				// match the keys in the response.
				JSONObject plusoners = object.optJSONObject(GplusTables.GplusData.PLUSONERS
						.fieldName);
				if (plusoners != null) {
					plusones = plusoners.getString("totalItems");
				}
				JSONObject reshasrs = object.optJSONObject(GplusTables.GplusData.RESHARERS
						.fieldName);
				if (reshasrs != null) {
					reshares = reshasrs.getString("totalItems");
				}
				JSONObject repes = object.optJSONObject(GplusTables.GplusData.REPLIES
						.fieldName);
				if (repes != null) {
					replies = repes.getString("totalItems");
				}
				values.put(GplusTables.GplusData.PLUSONERS.fieldName,
						plusones);
				values.put(GplusTables.GplusData.RESHARERS.fieldName,
						reshares);
				values.put(GplusTables.GplusData.REPLIES.fieldName, replies);
				String date = jsonObject.getString("updated");
				// Stores epoch milliseconds as text. If parsing fails, the raw "updated" string is
				// stored instead. Parsing reads from the start of the text, so characters after
				// the pattern are ignored.
				try {
					date = String.valueOf(DATE_FORMAT.parse(date).getTime());
				} catch (final ParseException e) {
					Log.e("DEBUG", "", e);
				}

				values.put(GplusTables.GplusData.DATE.fieldName, date);
				values.put(GplusTables.GplusData.ID.fieldName,
						jsonObject.getString("id"));
				values.put(GplusTables.GplusData.POST_URL.fieldName,
						jsonObject.getString("url"));
				values.put(GplusTables.GplusData.POST_CONTENT.fieldName, content);
				values.put(GplusTables.GplusData.POST_IMAGE.fieldName, postImage);
				values.put(GplusTables.GplusData.CAPTION.fieldName, caption);
				values.put(GplusTables.GplusData.CAPTION_IMAGE.fieldName,
						captionImage);
				values.put(GplusTables.GplusData.CAPTION_LINK.fieldName,
						captionLink);
				// Every row is tagged with the profile id so performQuery can select only this
				// profile's posts.
				values.put(GplusTables.GplusData.GOOGLE_ID.fieldName, source);
				sourcesGroup.appendInsert("GPLUS_DATA", null, values, true);
			} catch (final Exception e) {
				Log.d("GplusModule",
						"Error while parsing gplus data, ignoring field");
			}

		}
	}

	@Override
	protected void onFinishLoadData(final Cursor data) {
		refreshData(data);
	}

	@Override
	protected void onFinishLoadNextData(final Cursor data) {
		refreshData(data);
	}

	/**
	 * An empty cursor is closed and ignored, so an empty result leaves the current list in place.
	 * A non-empty result is shown only while the fragment is alive. The adapter is built once, and
	 * later results reapply the theme and swap its cursor.
	 */
	private void refreshData(final Cursor data) {
		if (data != null) {
			if (data.moveToFirst()) {
				if (isAlive()) {
					if (mAdapter == null) {
						mAdapter = new ListTypeAdapter(getOActivity(),
								OATab.GOOGLE_PLUS, (OAThemes.ListTheme) mTheme,
								mTabletTheme, data);
						setAdapter(mAdapter);
					} else {
						// Otherwise, just change the old cursor.
						mAdapter.setTheme((OAThemes.ListTheme) mTheme, mTabletTheme);
						mAdapter.changeCursor(data);
					}
				}
			} else if (!data.isClosed()) {
				data.close();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
			mAdapter = null;
		}
		super.onDestroy();
	}

	private Bundle createDetailParams(final Cursor cur) {
		final Bundle params = new Bundle();
		// Copies the current cursor row through DataHelper into the bundle under a fixed key.
		params.putSerializable("com.octopusapps_GplusDetailFragment.data_content_key",
				DataHelper.getRowData(cur, getTab()));
		return params;
	}

	@Override
	protected void onListElementClick(final ViewGroup parent, final View view,
			final int position, final long id) {
		// The adapter item at the clicked position is the feed cursor moved to that row, which
		// createDetailParams then reads.
		showDetail(getTab(), createDetailParams((Cursor) getItemAtPositionFromAdapter(position)), true);
	}

	/**
	 * Get the google Id from the arguments bundle.
	 * 
	 * @param data
	 *            the argument of the activity or fragment
	 * @return the google id
	 */
	@Override
	public String obtainSourceFromBundle(final Bundle data) {
		// Bundle.getString returns null when the key is absent.
		return data.getString(GplusTables.Gplus.GOOGLE_ID.fieldName);
	}

	@Override
	public Cursor performQuery(final Context context, final String id,
			final String query, final Integer limit, final String... args) {
		// query and args are ignored; rows are selected only by profile id, up to the limit.
		return DBManager.getInstance(getOActivity()).getGplusDataFromId(id,
				limit);
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// Both loaders read the same profile; the flag is true only for the second id.
		return new ProfileGplusLoader(getOActivity(), mSource,
				id == PROFILE_LOADER + 1);
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {

	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		// The header is filled from the first row only when the holder exists, and the cursor is
		// closed after use. An empty cursor is closed right away.
		if (cursor != null) {
			if (!cursor.isClosed()) {
				if (cursor.moveToFirst()) {
					if (mHeaderHolder != null) {
						final DataHelper.RowData rowData = DataHelper.getRowData(cursor,
								getTab(), Boolean.TRUE);
						if (!TextUtils.isEmpty(rowData.image)) {
							Picasso.with(getOActivity()).load(rowData.image)
									.transform(new CircleTransformation())
									.into(mHeaderHolder.profile);
						}
						if (!TextUtils.isEmpty(rowData.altImage)) {
							Picasso.with(getOActivity()).load(rowData.altImage)
									.into(mHeaderHolder.header);
						}
						// The title background is the BG config color with alpha 76, and the text
						// uses the MAIN color.
						mHeaderHolder.name.setBackgroundColor(Colors
								.applyAlphaToColor(
										OAConfig.getColor(OAConfig.Color.BG),
										76));
						mHeaderHolder.name.setTextColor(OAConfig
								.getColor(OAConfig.Color.MAIN));

						mHeaderHolder.name.setText(rowData.name);
						// The header becomes visible only once profile data has arrived.
						mListHeader.setVisibility(View.VISIBLE);
						((ListView) mPullableView.getRefreshableView())
								.setOnScrollListener(new AbsListView.OnScrollListener() {
									@Override
									public void onScrollStateChanged(
											final AbsListView view,
											final int scrollState) {
									}

									@Override
									public void onScroll(
											final AbsListView view,
											final int firstVisibleItem,
											final int visibleItemCount,
											final int totalItemCount) {
										// The header image moves at half the scroll speed; for
										// example, a header top of -120 px gives an offset of 60.
										// Updates pause while a refresh is running.
										if (!mPullableView.isRefreshing()) {
											mHeaderHolder.header
													.setOffset((int) (-mListHeader
															.getTop() * 0.5f));
										}
									}
								});
						cursor.close();
					}
				} else {
					cursor.close();
				}
			}
		}
	}
}
