/*
 * Shows one tweet in detail, with an optional account header above it, and offers reply, retweet,
 * favorite and profile actions that open Twitter web intent URLs. viewCreated inflates both view
 * stubs through initViews and then passes the argument bundle to setData. setData fills the header
 * and content holders, appends picture views and builds the share text for the tab it came from.
 * The touch listener and the nickname click read the tweet row that setData stored, and reload
 * runs setData again on the views that already exist.
 */
package com.oa.client.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.Holder;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.helper.TwitterLinkify;
import com.oa.client.ui.base.OAInnerThemeFragment;
import com.oa.client.widget.view.RoundedImageView;
import com.squareup.picasso.Picasso;

public class DetailTwitterFragment extends OAInnerThemeFragment implements Reloadable, Shareable, View.OnClickListener {

	/**
	 * Argument key for the parcelable tweet row. setData turns it into row data with
	 * DataHelper.getRowData, together with the tab stored under FROM_TAB.
	 */
	public static final String DATA_CONTENT = "com.octopusapps_TwitterDetailFragment.data_content_key";

	/**
	 * Argument key for a serializable RowData that describes the account shown in the header; when
	 * it is absent the header is hidden.
	 */
	public static final String DATA_HEADER = "com.octopusapps_TwitterDetailFragment.data_header_key";

	/**
	 * Argument key for the serializable OATab. The tab also decides the share text, which only
	 * TWITTER and MYFAVORITETOPIC produce.
	 */
	public static final String FROM_TAB = "com.octopusapps_TwitterDetailFragment.from_tab_key";

	/**
	 * Row last given to setData; the touch listener and onClick read it to build intent URLs, so
	 * they rely on setData having run.
	 */
	private DataHelper.RowData mContentData;

	/**
	 * Share text and subject; tabs other than TWITTER and MYFAVORITETOPIC leave them unchanged,
	 * and share() does nothing while either is empty.
	 */
	private String mShareData;

	private String mShareSubject;

	private View mHeader;

	/**
	 * Placeholder put back into the content avatar on each setData call, so a tweet without an
	 * image does not keep the previous avatar.
	 */
	private Drawable mDefaultImage;

	private Holder.TwitterHolder mHeaderHolder;

	private Holder.TwitterHolder mContentHolder;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.custom_detail_twitter, container,
				false);
		return view;
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		// Loaded before setData runs, because setData resets the avatar to it.
		mDefaultImage = getResources().getDrawable(R.drawable.twitter_icon);

		Bundle data = getArguments();

		// Must run before setData, since setData writes into both holders that initViews creates.
		initViews(view);

		if (data != null) {
			setData(data);
		}
	}

	// --------------------- PRIVATE METHODS -----------------------

	private void initViews(View view) {
		// A ViewStub can be inflated only once, so this happens only from viewCreated and reload
		// reuses the inflated views.
		View header = ((ViewStub) view.findViewById(R.id.stub_header))
				.inflate();
		mHeader = header;

		View content = ((ViewStub) view.findViewById(R.id.stub_content))
				.inflate();

		// The same corner radius is applied to all four corners of both avatars.
		final int round = getResources().getInteger(
				R.integer.default_rounded_corners_radio);

		// Header
		mHeader.setBackgroundColor(OAConfig
				.getColor(OAConfig.Color.SECONDARY));

		mHeaderHolder = new Holder.TwitterHolder();

		mHeaderHolder.img = (RoundedImageView) header
				.findViewById(R.id.header_img);
		mHeaderHolder.img.setRoundedCorners(true, true, true, true, round);

		mHeaderHolder.name = (TextView) header
				.findViewById(R.id.header_name);
		mHeaderHolder.name.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));

		mHeaderHolder.nickname = (TextView) header
				.findViewById(R.id.header_nickname);
		mHeaderHolder.nickname.setTextColor(OAConfig
				.getColor(OAConfig.Color.HEADING));

		mHeaderHolder.tweets = (TextView) header
				.findViewById(R.id.header_tweets);
		mHeaderHolder.tweets.setTextColor(OAConfig
				.getColor(OAConfig.Color.TEXT));

		mHeaderHolder.follows = (TextView) header
				.findViewById(R.id.header_follows);
		mHeaderHolder.follows.setTextColor(OAConfig
				.getColor(OAConfig.Color.TEXT));

		mHeaderHolder.followers = (TextView) header
				.findViewById(R.id.header_followers);
		mHeaderHolder.followers.setTextColor(OAConfig
				.getColor(OAConfig.Color.TEXT));

		mHeaderHolder.follow_button = header
				.findViewById(R.id.header_follow_button);

		// Content
		mContentHolder = new Holder.TwitterHolder();

		content.setBackgroundColor(Colors.applyAlphaToColor(
				OAConfig.getColor(OAConfig.Color.MAIN), 90));

		mContentHolder.img = (RoundedImageView) content
				.findViewById(R.id.row_img);
		mContentHolder.img.setRoundedCorners(true, true, true, true, round);

		mContentHolder.name = (TextView) content.findViewById(R.id.row_name);
		mContentHolder.name.setTextColor(OAConfig.getColor(OAConfig.Color.BG));

		mContentHolder.nickname = (TextView) content
				.findViewById(R.id.row_nickname);
		mContentHolder.nickname.setTextColor(OAConfig
				.getColor(OAConfig.Color.HEADING));

		mContentHolder.text = (TextView) content.findViewById(R.id.row_text);
		mContentHolder.text.setTextColor(OAConfig
				.getColor(OAConfig.Color.SECONDARY));

		mContentHolder.rt_text = (TextView) content
				.findViewById(R.id.row_rt_text);
		mContentHolder.rt_text.setTextColor(OAConfig
				.getColor(OAConfig.Color.SECONDARY));

		mContentHolder.date = (TextView) content.findViewById(R.id.row_date);
		mContentHolder.date.setTextColor(OAConfig
				.getColor(OAConfig.Color.HEADING));

		mContentHolder.retweets = (TextView) content
				.findViewById(R.id.twitter_retweets);
		mContentHolder.favorites = (TextView) content
				.findViewById(R.id.twitter_favs);

		mContentHolder.pollo = content.findViewById(R.id.twitter_pollo);

		mContentHolder.twitter_images = (LinearLayout) content
				.findViewById(R.id.twitter_images);

		mContentHolder.reply_button = content.findViewById(R.id.twitter_reply);
		// All three action buttons start with the unchecked BG tint; mTouchListener switches the
		// tint while a button is pressed.
		setButtonChecked(mContentHolder.reply_button, false);

		mContentHolder.rtweet_button = content
				.findViewById(R.id.twitter_retweet);
		setButtonChecked(mContentHolder.rtweet_button, false);

		mContentHolder.fav_button = content.findViewById(R.id.twitter_fav);
		setButtonChecked(mContentHolder.fav_button, false);

		mContentHolder.divider = content.findViewById(R.id.divider);
		mContentHolder.divider.setBackgroundColor(OAConfig
				.getColor(OAConfig.Color.SECONDARY));
		// Tapping the content nickname runs onClick, which opens the profile of the author shown
		// (the retweeted author when there is one).
		mContentHolder.nickname.setOnClickListener(this);

		mContentHolder.reply_button.setOnTouchListener(mTouchListener);
		mContentHolder.rtweet_button.setOnTouchListener(mTouchListener);
		mContentHolder.fav_button.setOnTouchListener(mTouchListener);

		// Without LinkMovementMethod, the clickable spans added by TwitterLinkify would not react
		// to taps.
		mContentHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
		mContentHolder.text.setLinkTextColor(OAConfig
				.getColor(OAConfig.Color.BG));
	}

	private void setData(Bundle data) {
		// Resolve the tweet row data for the originating tab
		OATab tab = (OATab) data.getSerializable(FROM_TAB);
		final DataHelper.RowData rowData = DataHelper.getRowData(null, tab,
				data.getParcelable(DATA_CONTENT));

		mContentData = rowData;

		// Set header if possible
		try {
			// When DATA_HEADER is missing, headerData is null and the first field access throws.
			// The catch then hides the header, as it does for any other exception in this block.
			final DataHelper.RowData headerData = (DataHelper.RowData) data
					.getSerializable(DATA_HEADER);

			if (!TextUtils.isEmpty(headerData.image)) {
				Picasso.with(getOActivity()).load(headerData.image).into(mHeaderHolder.img);
			}

			mHeaderHolder.name.setText(headerData.name);
			// The nickname is stored without the leading @, which is added here for display and
			// left off in the profile URL below.
			mHeaderHolder.nickname.setText("@" + headerData.nickname);
			mHeaderHolder.tweets.setText(getString(
					R.string.tweets,
					Objects.parse(headerData.tweets,
							Integer.class)));
			mHeaderHolder.follows.setText(getString(
					R.string.follows,
					Objects.parse(headerData.follows,
							Integer.class)));

			mHeaderHolder.followers.setText(getString(
					R.string.followers,
					Objects.parse(headerData.followers,
							Integer.class)));

			mHeaderHolder.follow_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String url = String.format(
							"https://twitter.com/intent/user?screen_name=%s",
							Uri.encode(headerData.nickname));
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				}
			});

			mHeader.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			mHeader.setVisibility(View.GONE);
			Log.d("DetailTwitterFragment", "No header");
		}

		// Clear images
		Holder.TwitterHolder mContentHolder = this.mContentHolder;

		mContentHolder.img.setImageDrawable(mDefaultImage);

		// Only the drawables of existing picture views are cleared; addPicture below appends new
		// views to the same layout.
		for (int i = 0; i < mContentHolder.twitter_images.getChildCount(); i++) {
			((ImageView) mContentHolder.twitter_images.getChildAt(i))
					.setImageDrawable(null);
		}

		// Show rt info if necessary
		mContentHolder.rt_text.setVisibility(View.VISIBLE);
		// Both are shown by default and hidden in the else branch when the tweet is not a retweet.
		mContentHolder.pollo.setVisibility(View.VISIBLE);

		String image;
		String date;
		String name;
		String nickname;

		// A non-empty name_rt marks a retweet. The avatar, date, name and nickname then come from
		// the *_rt fields, while rt_text names rowData.name as the account that retweeted.
		if (!TextUtils.isEmpty(rowData.name_rt)) {
			// RT info
			image = rowData.image_rt;
			date = rowData.date_rt;
			name = rowData.name_rt;
			nickname = "@" + rowData.nickname_rt;

			mContentHolder.rt_text.setText(getString(R.string.retwetted_by)
					+ "\n" + rowData.name);
		} else {
			mContentHolder.rt_text.setVisibility(View.GONE);
			mContentHolder.pollo.setVisibility(View.GONE);

			image = rowData.image;
			date = rowData.date;
			name = rowData.name;
			nickname = "@" + rowData.nickname;
		}

		// Show images if necessary
		if (!TextUtils.isEmpty(image)) {
			Picasso.with(mContentHolder.img.getContext()).load(image).into(mContentHolder.img);
		}

		// If pictures, add images
		if (!TextUtils.isEmpty(rowData.picture)) {
			// Pictures arrive as one string joined by "##"; for example, "a##b" loads two images,
			// a and b.
			final String[] split = rowData.picture.split("##");

			// A string made only of separators, such as "##", splits into an empty array, so the
			// whole string is then loaded as a single URL.
			if (split.length == 0) {
				addPicture(rowData.picture);
			}

			for (String url : split) {
				addPicture(url);
			}
		}

		mContentHolder.text.setText(TwitterLinkify.linkifyAll(getOActivity(),
				rowData.text));

		mContentHolder.name.setText(name);
		mContentHolder.nickname.setText(nickname);

		mContentHolder.date.setText(DateManager.getDateFromTimestamp_2(date,
				true));

		// Retweets and favs
		mContentHolder.retweets.setText(paintCountString(
				(Integer) Objects.parse(rowData.retweets, Integer.class),
				getString(R.string.retweets)));

		mContentHolder.favorites.setText(paintCountString(
				(Integer) Objects.parse(rowData.favorites, Integer.class),
				getString(R.string.favorites)));

		// Set sharing if possible
		switch (tab) {
		case TWITTER:
			final int maxLength = getResources().getInteger(
					R.integer.max_share_content_length);

			String shareText = rowData.text;

			// Example: with a maxLength of 100 and a 130-character text, the first 100 characters
			// plus "..." are shared.
			if (shareText.length() > maxLength) {
				shareText = shareText.substring(0, maxLength) + "...";
			}

			// A null link becomes an empty string so the format does not insert "null".
			mShareData = String.format(getString(R.string.share_text_twitter),
					shareText, rowData.link != null ? rowData.link : "");
			mShareSubject = getString(R.string.share_subject_twitter);

			break;

		case MYFAVORITETOPIC:
			// The topic share uses the hashtag and the app URL from OAConfig instead of the tweet
			// text.
			mShareData = String.format(getString(R.string.share_text_mytopic),
					rowData.hashtag, OAConfig.getAppUrl());
			mShareSubject = String.format(
					getString(R.string.share_subject_mytopic), rowData.hashtag);

			break;

		default:
			break;
		}

		// Called for every tab; share() itself skips sharing when no text was built.
		showShareButton();
	}

	/**
	 * Each call appends a full-width, wrap-content ImageView, and Picasso loads the URL into it
	 * asynchronously.
	 */
	private void addPicture(String url) {
		Context ctx = mContentHolder.twitter_images.getContext();

		ImageView image = new ImageView(ctx);
		image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mContentHolder.twitter_images.addView(image);

		Picasso.with(ctx).load(url).into(image);
	}

	/**
	 * The cast requires each button view to be an ImageView; checked tints with SECONDARY,
	 * unchecked with BG.
	 */
	private void setButtonChecked(View button, boolean checked) {
		if (checked) {
			((ImageView) button).setColorFilter(OAConfig
					.getColor(OAConfig.Color.SECONDARY));
		} else {
			((ImageView) button).setColorFilter(OAConfig.getColor(
					OAConfig.Color.BG));
		}
	}

	/**
	 * Example: count 12 and text "retweets" give "12 retweets", with the digits at 0 to 2 in BG
	 * and "retweets" from 3 to the end in SECONDARY; the space between is left unstyled.
	 */
	private SpannableString paintCountString(int count, String text) {
		final String strC = String.valueOf(count);
		final SpannableString ss = new SpannableString(strC + " " + text);

		ss.setSpan(
				new ForegroundColorSpan(OAConfig
						.getColor(OAConfig.Color.BG)), 0,
				strC.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ForegroundColorSpan(OAConfig
				.getColor(OAConfig.Color.SECONDARY)), strC.length() + 1,
				ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return ss;
	}

	/**
	 * On ACTION_DOWN the button is tinted as checked, and the event is consumed so later events
	 * for the gesture arrive. Both UP and CANCEL reset the tint, and only UP opens the matching intent.
	 * Those two return false.
	 */
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int id = v.getId();

			boolean consumed = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setButtonChecked(v, true);
				// falls through
			default:
				consumed = true;
				break;

			case MotionEvent.ACTION_CANCEL:
				setButtonChecked(v, false);
				break;

			case MotionEvent.ACTION_UP:
				setButtonChecked(v, false);

				String url = null;

				// For a view that is not one of the three buttons, url stays null and no activity
				// is started.
				if (id == R.id.twitter_reply) {
					// Reply
					url = String.format(
							"https://twitter.com/intent/tweet?in_reply_to=%s",
							mContentData.tweet);
				} else if (id == R.id.twitter_retweet) {
					// Retweet
					url = String.format(
							"https://twitter.com/intent/retweet?tweet_id=%s",
							mContentData.tweet);
				} else if (id == R.id.twitter_fav) {
					// Favorite
					url = String.format(
							"https://twitter.com/intent/favorite?tweet_id=%s",
							mContentData.tweet);
				}

				if (!TextUtils.isEmpty(url)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				break;
			}

			return consumed;
		}

	};

	@Override
	public void onDestroy() {
		// The share button is hidden before the fragment's own teardown in super.onDestroy.
		hideShareButton();
		super.onDestroy();
	}

	// ---------------- LISTENERS ------------------------

	@Override
	public void onClick(View v) {
		// Prefers the retweeted author's nickname, which matches the nickname setData displays for
		// retweets.
		final String nick = !TextUtils.isEmpty(mContentData.nickname_rt) ? mContentData.nickname_rt
				: mContentData.nickname;

		String url = String.format(
				"https://twitter.com/intent/user?screen_name=%s",
				Uri.encode(nick));

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// ----------------- INTERFACE ------------------------

	public void reload(Bundle params) {
		// Runs setData again with the new bundle on the views that initViews already built.
		setData(params);
	}

	public void share() {
		if (!TextUtils.isEmpty(mShareData) && !TextUtils.isEmpty(mShareSubject)) {
			shareData(mShareData, mShareSubject);
		}
	}
}
