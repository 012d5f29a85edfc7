/*
 * Turns cursor rows into list or grid item views, choosing one of four create/bind paths from the
 * tablet flag and whether the tab has a custom module layout. Theme paths inflate the current
 * theme's layout into a TabletHolder, and module paths build tab-specific holders for Facebook,
 * Twitter, Google+, photo and video rows, tinted with configured colors. Subclasses supply the
 * smartphone theme views and the extraction of a RowData from the cursor, which every bind reads
 * first. Each create method stores its holder as the view tag and the matching bind reads it back,
 * so a view must be bound by the same path that created it. The first parent seen in newView is
 * kept and later used to size tablet module cells.
 */
package com.oa.client.widget.adapter.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.stream.CustomHtml;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.model.Holder;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.helper.TwitterLinkify;
import com.oa.client.widget.picasso.BorderTransformation;
import com.oa.client.widget.picasso.CircleTransformation;
import com.oa.client.widget.picasso.RemovableDrawable;
import com.oa.client.widget.view.AdvancedImageView;
import com.oa.client.widget.view.BorderedRelativeLayout;
import com.oa.client.widget.view.RoundedImageView;
import com.oa.client.widget.view.TwitterMultiImageView;
import com.oa.client.widget.view.twowaygridview.TwoWayGridView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;

/**
 * Themazo is the smartphone theme enum; the cast through Enum in the module paths relies on
 * getTheme returning an enum constant of this type when no tablet theme applies.
 */
public abstract class OABaseAdapter<Themazo extends Enum & OAThemes.Layoutable> extends CursorAdapter {

	/**
	 * Holds the application context, not the one passed in, so starting an activity from it needs
	 * FLAG_ACTIVITY_NEW_TASK, as the Facebook click listener adds.
	 */
	protected Context mContext;
	/**
	 * Set once from the first newView call and never replaced; bindTabletModuleView reads its
	 * size, so it is null until some view has been created.
	 */
	private ViewGroup mParent;
	protected LayoutInflater mInflater;

	protected Drawable mTabletNoImageDrawable;
	/**
	 * Chosen per tab in the constructor and used as the Twitter avatar placeholder; tabs not
	 * listed there leave it null.
	 */
	protected Drawable mLoadingDrawable;

	private OAThemes.TabletTheme mTabletTheme;
	private Themazo mTheme;
	private OATab mTab;

	/**
	 * Decides between the tablet and smartphone paths in newView and bindView; it is read once at
	 * construction, so a later change in tablet compatibility is not picked up.
	 */
	protected boolean isTablet;

	public OABaseAdapter(Context context, OATab tab, Themazo smartphoneTheme, OAThemes.TabletTheme tabletTheme, Cursor c) {
		super(context, c, 0);

		mContext = context.getApplicationContext();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		isTablet = OctopusApplication.getTabletCompat().isTabletCompatible();

		mTabletTheme = tabletTheme;
		mTheme = smartphoneTheme;
		mTab = tab;

		isTablet = OctopusApplication.getTabletCompat().isTabletCompatible();

		mTabletNoImageDrawable = context.getResources().getDrawable(R.drawable.list_noimage_rect);
		// MULTIPLY tints the placeholder drawable with the HEADING color.
		mTabletNoImageDrawable.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);

		// RSS also tints its camera icon with the SECONDARY color, while Facebook and Twitter
		// icons are used untinted; MYFAVORITETOPIC falls through to the Twitter icon.
		switch (tab) {
			case RSS:
				mLoadingDrawable = mContext.getResources().getDrawable(R.drawable.camera);
				mLoadingDrawable.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);
				break;
			case FACEBOOK:
				mLoadingDrawable = mContext.getResources().getDrawable(R.drawable.facebook_icon);
				break;
			case TWITTER:
			case MYFAVORITETOPIC:
				mLoadingDrawable = mContext.getResources().getDrawable(R.drawable.twitter_icon);
				break;
		}
	}

	//**********************************************************************************************
	//************************** CURSORADAPTER METHODS OVERRIDDEN **********************************
	//**********************************************************************************************

	@Override
	public int getViewTypeCount() {
		// The count is the number of values of the active theme enum, preferring the tablet theme
		// whenever one is set, even on a phone; getItemViewType returns an ordinal of the same
		// enum, so it always lies in 0 to count minus 1.
		return mTabletTheme != null ? mTabletTheme.getValues().length : mTheme.getValues().length;
	}

	/**
	 * Every row gets the same type, the current theme's ordinal, so recycled views are only reused
	 * while the theme stays the same.
	 */
	@Override
	public int getItemViewType(int position) {
		return mTabletTheme != null ? mTabletTheme.ordinal() : mTheme.ordinal();
	}

	/**
	 * CursorAdapter calls this only when there is no view to recycle; bindView then fills it, so
	 * both methods must take the same branch for the holder cast to match.
	 */
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		if (mParent == null)
			mParent = parent;
		return isTablet ?
				(mTab.customLayout != 0 ? newTabletModuleView(cursor, parent) : newTabletThemeView(cursor, parent, mTabletTheme)) :
				(mTab.customLayout != 0 ? newSmartphoneModuleView(cursor, parent) : newSmartphoneThemeView(cursor, parent, mTheme));
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// Mirrors the branching in newView: tablet or phone first, then custom module layout
		// (nonzero customLayout) or theme layout.
		if (isTablet)
			if (mTab.customLayout != 0)
				bindTabletModuleView(view, cursor);
			else
				bindTabletThemeView(view, cursor, mTabletTheme);
		else
		if (mTab.customLayout != 0)
			bindSmartphoneModuleView(view, cursor);
		else
			bindSmartphoneThemeView(view, cursor, mTheme);
	}

	//**********************************************************************************************
	//*************************************** ONLY FOR THE ADAPTER *********************************
	//**********************************************************************************************

	/**
	 * Changes current theme
	 *
	 * @param theme the new theme to apply
	 * @return if the theme has been changed
	 */
	public boolean setTheme(Themazo theme, OAThemes.TabletTheme tabletTheme) {
		// Enum values are compared by identity; a true result lets the caller know the views must
		// be rebuilt, since the new theme changes the item view type.
		if (mTheme != theme || mTabletTheme != tabletTheme) {
			mTheme = theme;
			mTabletTheme = tabletTheme;
			return true;
		}
		return false;
	}

	/**
	 * Builds a theme row for tablets; the EVENTS tab always uses the subclass smartphone view with
	 * the smartphone theme instead.
	 */
	public View newTabletThemeView(Cursor cursor, ViewGroup parent, OAThemes.TabletTheme theme) {
		if (getTab() == OATab.EVENTS)
			return newSmartphoneThemeView(cursor, parent, mTheme);
		final Holder.TabletHolder holder = new Holder.TabletHolder();
		View v = mInflater.inflate(getItemLayout(), parent, false);
		// Corner radius from resources, used for the bordered containers below.
		int cR = mContext.getResources().getInteger(R.integer.default_rounded_corners_radio);
		holder.title = (TextView) v.findViewById(R.id.row_title);
		holder.text = (TextView) v.findViewById(R.id.row_text);
		holder.img = (AdvancedImageView) v.findViewById(R.id.row_img);
		holder.date = (TextView) v.findViewById(R.id.row_date);

		// row_no_image is optional in the layout; when present its background is tinted with the
		// MAIN color.
		View noImage = v.findViewById(R.id.row_no_image);

		if (noImage != null) {
			noImage.getBackground().setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
		}

		switch (theme) {
			// LIST1 draws a border in the SECONDARY color over a background of the same color with
			// the resource alpha, and keeps the no-image view as the image's tag so
			// bindTabletThemeView can pass it to the error drawable.
			case LIST1:
				int alpha = mContext.getResources().getInteger(R.integer.default_layout_alpha);
				final BorderedRelativeLayout row = (BorderedRelativeLayout) v.findViewById(R.id.row_container);
				row.setBorderProperties(8, OAConfig.getColor(OAConfig.Color.SECONDARY), 1, cR);
				row.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), alpha));

				holder.img.setTag(noImage);
				break;
			// BOX1 has no break, so after setting its title background and date color it also gets
			// the LIST2 border in the MAIN color.
			case BOX1:
				v.findViewById(R.id.image_title_bg).setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.BG), 70));
				holder.date.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
			case LIST2:
				final BorderedRelativeLayout container = (BorderedRelativeLayout) v.findViewById(R.id.row_container);
				container.setBorderProperties(8, OAConfig.getColor(OAConfig.Color.MAIN), 2, cR);
				break;
		}

		holder.title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
		holder.text.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));

		// The holder tag is what bindTabletThemeView casts back to Holder.TabletHolder.
		v.setTag(holder);
		return v;
	}

	/**
	 * Fills a tablet theme row from one RowData; a null RowData leaves the recycled view showing
	 * its previous content.
	 */
	public void bindTabletThemeView(View v, Cursor cursor, OAThemes.TabletTheme theme) {
		if (getTab() == OATab.EVENTS) {
			bindSmartphoneThemeView(v, cursor, mTheme);
			return;
		}

		Holder.TabletHolder holder = (Holder.TabletHolder) v.getTag();
		DataHelper.RowData data = getRowData(cursor);
		if (data == null) {
			return;
		}

		// Orientation is read on every bind, so BOX1 cells are resized after a rotation without
		// recreating them.
		int orientation = (mContext.getResources().getConfiguration().orientation);
		switch (theme) {
			case LIST1:
				// The error drawable gets both the image view and the no-image view stored as its
				// tag in newTabletThemeView; that tag is null when the layout has no row_no_image.
				holder.img.error(new RemovableDrawable(new View[]{holder.img, (View) holder.img.getTag()}));
				holder.img.transform(new BorderTransformation(OAConfig.getColor(OAConfig.Color.SECONDARY), 2));
				break;

			case BOX1:
				// BOX1 cells are fixed to 600 px wide in portrait and 200 px high in landscape,
				// filling the parent on the other axis; other orientations keep their old size.
				switch (orientation) {
					case Configuration.ORIENTATION_PORTRAIT:
						v.getLayoutParams().width = 600;
						v.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
						break;
					case Configuration.ORIENTATION_LANDSCAPE:
						v.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
						v.getLayoutParams().height = 200;
						break;
				}

				v.requestLayout();
				break;
		}
		// The old image is cleared first, so a recycled row does not show the previous item's
		// picture while the new one loads.
		holder.img.setImageDrawable(null);

		// Spaces in the URL are encoded as %20, for example a/b c.jpg becomes a/b%20c.jpg; an
		// empty or null image is replaced by a fixed literal string.
		holder.img.load(!TextUtils.isEmpty(data.image) ? data.image.replace(" ", "%20") : "fuckupicasso");

		CharSequence title = CustomHtml.unescapeHtml(data.title);
		CharSequence text = CustomHtml.unescapeHtml(data.text);

		// The date view is optional in the layout; dates are shown as day/month/year, with a new
		// SimpleDateFormat built for each bind.
		if (holder.date != null) {
			holder.date.setText(DateManager.formatDate(new SimpleDateFormat("dd/MM/y"), null, data.date));
		}

		holder.title.setText(title);
		holder.text.setText(text);
	}

	/**
	 * Gets the current theme
	 *
	 * @return the current theme
	 */
	public OAThemes.Layoutable getTheme() {
		// The tablet theme wins only on a tablet with one set; otherwise the smartphone theme is
		// returned, which the module paths cast back to Themazo.
		return isTablet && mTabletTheme != null ? mTabletTheme : mTheme;

	}

	/**
	 * Gets the layout used for that theme
	 *
	 * @return the layout
	 */
	public int getItemLayout() {
		// On a tablet this reads mTabletTheme without a null check, so a tablet theme must be set
		// there; a layout of 0 from it falls back to the smartphone theme's layout.
		return isTablet && mTabletTheme.getLayout(false) != 0 ? mTabletTheme.getLayout(false) : mTheme.getLayout(false);
	}

	//**********************************************************************************************
	//************************************* ABSTRACT METHODS ***************************************
	//**********************************************************************************************

	public abstract View newSmartphoneThemeView(Cursor cursor, ViewGroup parent, Themazo theme);

	/**
	 * Called for smartphone theme rows, for the EVENTS tab on tablets, and for PHOTOS, VIDEOS and
	 * AUDIO module rows on phones.
	 */
	public abstract void bindSmartphoneThemeView(View view, Cursor cursor, Themazo theme);

	/**
	 * Each bind path calls this once per row; only bindTabletThemeView checks the result for null.
	 */
	public abstract DataHelper.RowData getRowData(Cursor cursor);


	public OATab getTab() {
		return mTab;
	}

	/**
	 * Relies on the adapter's cursor being positioned at the row being bound, so during bindView
	 * it is true only for the final row.
	 */
	public boolean isLastItem() {
		return mCursor != null && mCursor.getPosition() == mCursor.getCount() - 1;
	}


	//**********************************************************************************************
	//***************************************** MAIN HOLDERS ***************************************
	//**********************************************************************************************

	protected View newSmartphoneModuleView(Cursor cursor, ViewGroup parent) {
		// The tab's custom layout is inflated first; for PHOTOS, VIDEOS and AUDIO it is discarded
		// and replaced by the subclass theme view.
		View view = mInflater.inflate(getTab().customLayout, parent, false);

		switch (getTab()) {
			case FACEBOOK:
				// The Facebook holder binds the header, content, counters, three social buttons
				// and both photo and video media views; every one of these ids must exist in the
				// layout, since none is null-checked.
				Holder.FacebookHolder h = new Holder.FacebookHolder();
				/** module specific styles **/
				view.findViewById(R.id.container).setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), 80));
				view.findViewById(R.id.divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));

				/** image **/
				h.avatar = (ImageView) view.findViewById(R.id.header_img);

				/** header **/
				h.title = (TextView) view.findViewById(R.id.header_title);
				h.title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
				h.subtitle = (TextView) view.findViewById(R.id.header_subtitle);
				h.subtitle.setTextColor(OAConfig.getColor(OAConfig.Color.BG));

				/** main content **/
				h.content = (TextView) view.findViewById(R.id.content);
				h.content.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));

				/** social summary **/
				h.likes = (TextView) view.findViewById(R.id.likes);
				h.likes.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
				h.comments = (TextView) view.findViewById(R.id.comments);
				h.comments.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
				h.shares = (TextView) view.findViewById(R.id.shares);
				h.shares.setTextColor(OAConfig.getColor(OAConfig.Color.BG));

				/** social buttons **/
				h.like_f_button = (ViewGroup) view.findViewById(R.id.like_button);
				/** like */
				((ImageView) h.like_f_button.findViewById(R.id.icon))
						.setColorFilter(OAConfig.getColor(OAConfig.Color.TEXT));
				((TextView) h.like_f_button.findViewById(R.id.text))
						.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
				/** comment */
				h.comment_f_button = (ViewGroup) view.findViewById(R.id.comment_button);
				((ImageView) h.comment_f_button.findViewById(R.id.icon))
						.setColorFilter(OAConfig.getColor(OAConfig.Color.TEXT));
				((TextView) h.comment_f_button.findViewById(R.id.text))
						.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));

				/** share */
				h.share_f_button = (ViewGroup) view.findViewById(R.id.share_button);
				((ImageView) h.share_f_button.findViewById(R.id.icon))
						.setColorFilter(OAConfig.getColor(OAConfig.Color.TEXT));
				((TextView) h.share_f_button.findViewById(R.id.text)).
						setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));


				/** media - photo **/
				h.container = (ViewGroup) view.findViewById(R.id.media_content);

				/** media - video **/
				h.video_container = (ViewGroup) view.findViewById(R.id.media_content_video);
				// The video block gets a solid SECONDARY background, while the outer container
				// gets the same color at alpha 80.
				h.video_container.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));

				/** media - [image|image|image] **/
				h.image = (ImageView) view.findViewById(R.id.media_photo_image);
				h.video_image = (ImageView) h.video_container.findViewById(R.id.media_video_image);

				/** media - [title|subtitle] **/
				h.label1 = (TextView) h.video_container.findViewById(R.id.media_video_title);
				h.label1.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
				h.label2 = (TextView) h.video_container.findViewById(R.id.media_video_subtitle);
				h.label2.setTextColor(OAConfig.getColor(OAConfig.Color.BG));

				view.setTag(h);
				break;

			case MYFAVORITETOPIC:
			case TWITTER:
				// Twitter and MYFAVORITETOPIC share this holder and layout, tinted with the MAIN
				// color at alpha 90.
				Holder.TwitterHolder holder = new Holder.TwitterHolder();

				view.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.MAIN), 90));

				holder.name = (TextView) view.findViewById(R.id.row_name);
				holder.name.setTextColor(OAConfig.getColor(OAConfig.Color.BG));

				holder.nickname = (TextView) view.findViewById(R.id.row_nickname);
				holder.nickname.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));

				holder.text = (TextView) view.findViewById(R.id.row_text);
				holder.text.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
				holder.text.setLinkTextColor(OAConfig.getColor(OAConfig.Color.BG));

				holder.rt_text = (TextView) view.findViewById(R.id.row_rt_text);
				holder.rt_text.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));

				holder.date = (TextView) view.findViewById(R.id.row_date);
				holder.date.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));

				holder.divider = view.findViewById(R.id.row_divider);
				holder.divider.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));

				holder.twitter_multiview = (TwitterMultiImageView) view.findViewById(R.id.twitter_row_multiview);

				// The avatar is rounded on all four corners with the same resource radius used in
				// the tablet theme rows.
				holder.img = (RoundedImageView) view.findViewById(R.id.row_img);
				holder.img.setRoundedCorners(true, true, true, true, mContext.getResources().getInteger(R.integer.default_rounded_corners_radio));

				view.setTag(holder);
				break;

			case GOOGLE_PLUS:
				// The Google+ holder binds an author header, a share header, the content text, an
				// optional media image, a caption block and a stats line.
				Holder.GplusHolder gPlusHolder = new Holder.GplusHolder();

				/** background **/
				view.findViewById(R.id.container).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));

				/** share **/
				gPlusHolder.share_header = view.findViewById(R.id.gplus_share_header);
				gPlusHolder.share_header.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
				gPlusHolder.share_author = (TextView) view.findViewById(R.id.gplus_share_title);
				gPlusHolder.share_author.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
				gPlusHolder.share_image = (AdvancedImageView) view.findViewById(R.id.gplus_share_image);

				/** header **/
				gPlusHolder.author_image = (AdvancedImageView) view.findViewById(R.id.gplus_header_image);
				gPlusHolder.author = (TextView) view.findViewById(R.id.gplus_header_title);
				gPlusHolder.author.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
				gPlusHolder.date = (TextView) view.findViewById(R.id.gplus_header_subtitle);
				gPlusHolder.date.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
				view.findViewById(R.id.gplus_header_divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.HEADING));

				/** content **/
				view.findViewById(R.id.gplus_content_caption_divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
				gPlusHolder.content = (TextView) view.findViewById(R.id.gplus_content);
				gPlusHolder.content.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
				// Post text is limited to 8 lines; links in it are colored SECONDARY.
				gPlusHolder.content.setMaxLines(8);
				gPlusHolder.content.setLinkTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
				gPlusHolder.media_content = (AdvancedImageView) view.findViewById(R.id.gplus_content_image);

				/** content caption **/
				gPlusHolder.media_caption_container = view.findViewById(R.id.gplus_content_caption);
				gPlusHolder.media_caption_image = (AdvancedImageView) view.findViewById(R.id.gplus_content_caption_image);
				gPlusHolder.caption = (TextView) view.findViewById(R.id.gplus_content_caption_text);
				gPlusHolder.caption.setTextColor(OAConfig.getColor(OAConfig.Color.BG));

				/** stats **/
				gPlusHolder.stats = (TextView) view.findViewById(R.id.gplus_stats);
				gPlusHolder.stats.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));

				view.setTag(gPlusHolder);
				break;

			case PHOTOS:
			case VIDEOS:
			case AUDIO:
				// Casting getTheme to Themazo holds only when no tablet theme is in use, which on
				// a phone is always the case.
				view = newSmartphoneThemeView(cursor, parent, (Themazo) (Enum) getTheme());
				break;
		}

		return view;
	}

	protected void bindSmartphoneModuleView(View view, Cursor cursor) {
		// Unlike the tablet theme bind, no null check is made on the RowData here.
		DataHelper.RowData data = getRowData(cursor);

		switch (getTab()) {
			case FACEBOOK:
				Holder.FacebookHolder h = (Holder.FacebookHolder) view.getTag();
				// Every media view is reset to its default visibility and cleared first, because a
				// recycled row may have been a different post type.
				h.avatar.setImageDrawable(null);
				h.image.setImageDrawable(null);
				h.image.setVisibility(View.GONE);
				h.container.setVisibility(View.VISIBLE);
				h.video_container.setVisibility(View.VISIBLE);
				h.video_image.setImageDrawable(null);
				h.video_image.setVisibility(View.GONE);

				// The avatar is loaded only when a URL exists; otherwise it stays cleared.
				if (!TextUtils.isEmpty(data.avatar))
					Picasso.with(mContext)
							.load(data.avatar)
							.into(h.avatar);
				h.title.setText(data.name);
				h.subtitle.setText(DateManager.getDateFromTimestamp_1(data.date));

				// Body text falls back from message to text to story, for example an empty message
				// and empty text show the story.
				String content;
				if (!TextUtils.isEmpty(data.message))
					content = data.message;
				else
					content = data.text;
				h.content.setText(TextUtils.isEmpty(content) ? data.story : content);

				// Counters are parsed to Integer and formatted with the plural resource strings.
				h.likes.setText(mContext.getString(R.string.likes_num, Objects.parse(data.likes, Integer.class)));
				h.comments.setText(mContext.getString(R.string.comments_num, Objects.parse(data.comments, Integer.class)));
				h.shares.setText(mContext.getString(R.string.shares_num, Objects.parse(data.shares, Integer.class)));

				// The post id goes into each button's tag; the click listener splits it on
				// underscores to build the post URL.
				h.like_f_button.setTag(data.id);
				h.comment_f_button.setTag(data.id);
				h.like_f_button.setOnClickListener(mFacebookClickListener);
				h.comment_f_button.setOnClickListener(mFacebookClickListener);

				// A photo post with an image hides the video block and shows the photo; a status
				// post hides all media; any other type shows the video thumbnail, which the error
				// drawable is given to on a failed load. data.type must not be null here.
				if (data.type.equals("photo")) {
					if (!TextUtils.isEmpty(data.image)) {
						h.video_container.setVisibility(View.GONE);
						h.image.setVisibility(View.VISIBLE);
						Picasso.with(mContext)
								.load(data.image)
								.into(h.image);
					}
				} else if (data.type.equals("status")) {
					h.video_container.setVisibility(View.GONE);
					h.container.setVisibility(View.GONE);
				} else {
					if (!TextUtils.isEmpty(data.image)) {
						h.video_image.setVisibility(View.VISIBLE);
						Picasso.with(mContext)
								.load(data.image)
								.error(new RemovableDrawable(new View[]{h.video_image}))
								.into(h.video_image);
					}
				}
				// Video labels are set for every type, even when their container is hidden.
				h.label1.setText(data.title);
				h.label2.setText(data.text);
				break;

			case MYFAVORITETOPIC:
			case TWITTER:
				// Image list and visibility are reset first, because recycled rows keep images
				// from their previous tweet.
				Holder.TwitterHolder holder = (Holder.TwitterHolder) view.getTag();
				holder.twitter_multiview.clearImages();
				holder.twitter_multiview.setVisibility(View.GONE);

				// For a retweet the RowData is overwritten with the retweeted author's image and
				// date, so the avatar and date set below come from the original tweet; the
				// retweeter's name follows the retweeted-by string.
				if (!TextUtils.isEmpty(data.name_rt)) {
					holder.rt_text.setVisibility(View.VISIBLE);
					data.image = data.image_rt;
					data.date = data.date_rt;
					holder.name.setText(data.name_rt);
					holder.nickname.setText("@" + data.nickname_rt);
					holder.rt_text.setText(view.getContext().getString(R.string.retwetted_by) + data.name);
				} else {
					holder.rt_text.setVisibility(View.GONE);
					holder.name.setText(data.name);
					holder.nickname.setText("@" + data.nickname);
					holder.rt_text.setText("");
				}

				if (!TextUtils.isEmpty(data.picture)) {
					holder.twitter_multiview.setVisibility(View.VISIBLE);
					// Multiple pictures arrive in one field separated by ##, for example a##b
					// gives two images; if splitting yields nothing, the raw field is added as a
					// single image.
					String[] pictures = data.picture.split("##");
					if (pictures.length == 0) {
						holder.twitter_multiview.addImage(data.picture);
					}
					for (String picture : pictures) {
						holder.twitter_multiview.addImage(picture);
					}
				}

				// The text is passed through TwitterLinkify before display.
				holder.date.setText(DateManager.getDateFromTimestamp_2(data.date, false));
				holder.text.setText(TwitterLinkify.linkifyAll(mContext, data.text));

				// The divider is optional in the layout and is hidden below the last row.
				if (holder.divider != null)
					if (isLastItem())
						holder.divider.setVisibility(View.GONE);
					else
						holder.divider.setVisibility(View.VISIBLE);

				// The placeholder is the per-tab icon chosen in the constructor; with no image URL
				// the avatar keeps whatever it showed before.
				if (!TextUtils.isEmpty(data.image)) {
					Picasso.with(holder.img.getContext())
							.load(data.image)
							.placeholder(mLoadingDrawable)
							.into(holder.img);
				}

				break;

			case GOOGLE_PLUS:
				final Holder.GplusHolder gPlusHolder = (Holder.GplusHolder) view.getTag();

				// All three images are cleared and the media blocks hidden so recycled rows start
				// empty.
				gPlusHolder.author_image.setImageDrawable(null);
				gPlusHolder.media_content.setImageDrawable(null);
				gPlusHolder.media_caption_image.setImageDrawable(null);

				gPlusHolder.media_caption_container.setVisibility(View.GONE);
				gPlusHolder.media_content.setVisibility(View.GONE);

				// the share header is always hidden
				gPlusHolder.share_header.setVisibility(View.GONE);

				Transformation circle = new CircleTransformation();
				// The author avatar is cropped to a circle.
				if (!TextUtils.isEmpty(data.altImage)) {
					Picasso.with(mContext).load(data.altImage).transform(circle).into(gPlusHolder.author_image);
				}

				// A caption takes precedence: when present, the caption block is shown and the
				// main media image is not loaded at all.
				if (!TextUtils.isEmpty(data.caption)) {
					gPlusHolder.media_caption_container.setVisibility(View.VISIBLE);
					gPlusHolder.caption.setText(data.caption);
					if (!TextUtils.isEmpty(data.caption_image)) {
						Picasso.with(mContext).load(data.caption_image).into(gPlusHolder.media_caption_image);
					}
				} else if (!TextUtils.isEmpty(data.image)) {
					// The media image is made visible only after a successful load, so a failed
					// load leaves it hidden.
					Picasso.with(mContext).load(data.image).into(gPlusHolder.media_content, new Callback() {

						@Override
						public void onSuccess() {
							gPlusHolder.media_content.setVisibility(View.VISIBLE);
						}

						@Override
						public void onError() {

						}
					});
				}

				gPlusHolder.author.setText(data.author);
				gPlusHolder.date.setText(DateManager.getDateFromTimestamp_1(data.date));

				// Stats are formatted in the order plusoners, reshares, replies, which the
				// gplus_stats string must expect.
				gPlusHolder.stats.setText(String.format(mContext.getString(R.string.gplus_stats), data.plusoners, data.reshares, data.replies));

				// The post text is wrapped in a font tag using the BG color as hex, then parsed as
				// HTML so its markup renders; Linkify then turns all URLs, emails, phones and
				// addresses in the result into links.
				String htmlContent = String.format("<body><font color=%s>%s</font></body>", "" + Colors.colorToHex(false, OAConfig.getColor(OAConfig.Color.BG)), data.text);
				Spannable sContent = new SpannableString(Html.fromHtml(htmlContent));
				Linkify.addLinks(sContent, Linkify.ALL);

				gPlusHolder.content.setText(sContent);
				break;

			case PHOTOS:
			case VIDEOS:
			case AUDIO:
				// Same enum cast as in newSmartphoneModuleView, valid only when no tablet theme
				// applies.
				bindSmartphoneThemeView(view, cursor, (Themazo) (Enum) getTheme());
				break;
		}
	}


	/**
	 * Tablet module rows: social tabs reuse the phone layout, PHOTOS and VIDEOS build an
	 * ImageHolder on the custom layout, and AUDIO matches no case, so its inflated layout is
	 * returned without a holder.
	 */
	protected View newTabletModuleView(Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(getTab().customLayout, parent, false);

		switch (getTab()) {
			case FACEBOOK:
			case TWITTER:
			case MYFAVORITETOPIC:
			case GOOGLE_PLUS:
				// The custom layout inflated above is discarded here and replaced by the phone
				// module view, which inflates it again.
				view = newSmartphoneModuleView(cursor, parent); // for tablet I use the smartphone layout but resized
				break;

			case PHOTOS:
				Holder.ImageHolder h = new Holder.ImageHolder();

				h.img = (AdvancedImageView) view.findViewById(R.id.custom_module_photos_image);
				view.setTag(h);
				break;

			case VIDEOS:
				Holder.ImageHolder ho = new Holder.ImageHolder();

				// VIDEOS also tints the play icon background SECONDARY and its glyph MAIN, and
				// gives the title a TEXT-colored band at alpha 85.
				ho.img = (AdvancedImageView) view.findViewById(R.id.custom_module_videos_image);
				/** play icon **/
				View play = view.findViewById(R.id.video_play_icon);
				((ImageView) play.findViewById(R.id.video_play_bg))
						.getDrawable()
						.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);
				((ImageView) play.findViewById(R.id.video_play))
						.getDrawable()
						.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);

				/** title **/
				ho.title = (TextView) view.findViewById(R.id.custom_module_videos_title);
				ho.title.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
				ho.title.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.TEXT), 85));

				view.setTag(ho);
				break;
		}

		return view;
	}

	/**
	 * Sizes tablet module cells from the parent saved in newView, then binds content by tab; the
	 * holder kinds must match those made by newTabletModuleView.
	 */
	protected void bindTabletModuleView(View view, Cursor cursor) {
		DataHelper.RowData data = getRowData(cursor);
		OATab tab = getTab();

		// Ratio is width over height: 1.75 for videos, 1.15 for audio, 1 for others.
		float ratio = 1;
		if (tab == OATab.VIDEOS)
			ratio = 1.75f;
		else if (tab == OATab.AUDIO)
			ratio = 1.15f;

		// Switching on mTabletTheme requires it to be set on this path.
		switch (mTabletTheme) {
			case BOX1:
				// BOX1 scales against the parent: in portrait with parent height 400 a video cell
				// is 400 times 1.75, so 700 wide; in landscape with parent width 700 it is 700
				// divided by 1.75, so 400 high.
				switch (mContext.getResources().getConfiguration().orientation) {
					case Configuration.ORIENTATION_PORTRAIT:
						view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
						view.getLayoutParams().width = (int) (mParent.getHeight() * ratio);
						break;
					case Configuration.ORIENTATION_LANDSCAPE:
						view.getLayoutParams().height = (int) (mParent.getWidth() / ratio);
						view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						break;
				}
				break;

			case LIST2:
				// LIST2 requires the saved parent to be a TwoWayGridView; for example a column
				// width of 350 gives a video cell 350 divided by 1.75, so 200 high.
				view.getLayoutParams().height = (int) (((TwoWayGridView) mParent).getColumnWidth() / ratio);
				view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
		}

		int targetSize = Math.max(view.getMeasuredWidth(), view.getMeasuredHeight());
		if (targetSize == 0 && !isTablet) {
		}

		// AUDIO matches no case here, so only its size is set.
		switch (tab) {
			case FACEBOOK:
			case TWITTER:
			case MYFAVORITETOPIC:
			case GOOGLE_PLUS:
				bindSmartphoneModuleView(view, cursor);
				break;

			case PHOTOS:
				Holder.ImageHolder h = (Holder.ImageHolder) view.getTag();

				// Photos load the alternate image, not the main image field.
				if (!TextUtils.isEmpty(data.altImage)) {
					h.img.load(data.altImage);
				}


				break;

			case VIDEOS:
				Holder.ImageHolder holder = (Holder.ImageHolder) view.getTag();
				// Videos show the title and, when present, the alternate image.
				holder.title.setText(data.title);

				if (!TextUtils.isEmpty(data.altImage)) {
					holder.img.load(data.altImage);
				}
				break;
		}
	}

	//**********************************************************************************************
	//******************************************** LISTENERS ***************************************
	//**********************************************************************************************

	View.OnClickListener mFacebookClickListener = new View.OnClickListener() {

		// The tag must be a String holding at least one underscore; the part before it becomes the
		// first path segment and the part after the second, so an id like 12_34 opens posts/34
		// under 12.
		@Override
		public void onClick(View v) {
			String[] ids = ((String) v.getTag()).split("_");
			final Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(String.format("http://www.facebook.com/%s/posts/%s", ids[0], ids[1])));
			// NEW_TASK is required because mContext is the application context, not an activity.
			mContext.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	};
}
