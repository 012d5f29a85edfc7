/*
 * Shows one Facebook post as the header row of a list, followed by its comments.
 * OABaseCommentsAdapter routes position 0 to newMainView/bindMainView and the other positions to
 * the comment methods. FbItem copies one comment row out of a cursor. The header's buttons share
 * one click listener: share delegates to the Shareable, and like or comment opens the post's web
 * page from the id stored in the button tag. bindMainView resets every media widget, then shows a
 * photo, nothing, or a thumbnail block depending on the post type.
 */
package com.oa.client.widget.adapter.detail;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.stream.CustomHtml;
import com.oa.client.R;
import com.oa.client.model.Holder;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.FacebookTables;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.widget.adapter.base.OABaseCommentsAdapter;
import com.squareup.picasso.Picasso;

public class DetailFacebookAdapter extends OABaseCommentsAdapter<DetailFacebookAdapter.FbItem> {
	private static final int MAIN_LAYOUT = R.layout.custom_module_row_facebook;
	private static final int COMMENT_LAYOUT = R.layout.facebook_comment;
	
	public static class FbItem {
		String image;
		String title;
		String content;
		String date;
		
		/**
		 * Reads the cursor's current row once and formats the date here, so binding only sets
		 * text.
		 */
		public FbItem (Cursor cursor) {
			image = Table.getStringWithNull (cursor, FacebookTables.FacebookComment.AUTHOR_IMAGE);
			title = Table.getStringWithNull (cursor, FacebookTables.FacebookComment.AUTHOR_NAME.fieldName);
			content = Table.getStringWithNull (cursor, FacebookTables.FacebookComment.MESSAGE.fieldName);
			date = DateManager.getDateFromTimestamp_1 (Table.getStringWithNull (cursor, FacebookTables.FacebookComment.DATE.fieldName));
		}
	}
	
	private Shareable mSharing;
	
	/**
	 * Shared by the like, comment and share buttons; the share button is told apart by its id.
	 */
	View.OnClickListener mFacebookClickListener = new View.OnClickListener () {
		@Override 
		public void onClick (View v) {
			if (v.getId() == R.id.share_button) {
				if (mSharing != null) {
					mSharing.share();
				}
			}
			else {
				String[] ids = ((String) v.getTag()).split ("_");
				Intent simpleIntent = new Intent (Intent.ACTION_VIEW, Uri.parse (String.format ("http://www.facebook.com/%s/posts/%s", ids[0], ids[1])));
				// The NEW_TASK flag lets startActivity work from a context that is not an
				// Activity.
				getContext().startActivity (simpleIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	};
	
	public DetailFacebookAdapter (Context context, DataHelper.RowData mainContent, LoadNextData loadNextData, Shareable l) {
		super (context, mainContent, loadNextData);
		mSharing = l;
	}
	
	@Override
	public View newMainView (Context context, ViewGroup parent) {
		Holder.FacebookHolder holder = new Holder.FacebookHolder();
		View v = LayoutInflater.from (context).inflate (MAIN_LAYOUT, parent, false);
		v.findViewById (R.id.container).setBackgroundColor (Colors.applyAlphaToColor (OAConfig.getColor (OAConfig.Color.SECONDARY), 80));
		v.findViewById (R.id.divider).setBackgroundColor (OAConfig.getColor (OAConfig.Color.SECONDARY));
		
		holder.avatar = (ImageView) v.findViewById (R.id.header_img);
		holder.title = (TextView) v.findViewById (R.id.header_title);
		holder.title.setTextColor (OAConfig.getColor (OAConfig.Color.MAIN));
		holder.subtitle = (TextView) v.findViewById (R.id.header_subtitle);
		holder.subtitle.setTextColor (OAConfig.getColor (OAConfig.Color.BG));
		holder.content = (TextView) v.findViewById (R.id.content);
		holder.content.setTextColor (OAConfig.getColor (OAConfig.Color.TEXT));
		// A high line limit and no ellipsis show the whole post text in this detail view.
		holder.content.setMaxLines (99);
		holder.content.setEllipsize (null);
		holder.likes = (TextView) v.findViewById (R.id.likes);
		holder.likes.setTextColor (OAConfig.getColor (OAConfig.Color.BG));
		holder.comments = (TextView) v.findViewById (R.id.comments);
		holder.comments.setTextColor (OAConfig.getColor (OAConfig.Color.BG));
		holder.shares = (TextView) v.findViewById (R.id.shares);
		holder.shares.setTextColor (OAConfig.getColor (OAConfig.Color.BG));
		
		holder.like_f_button = (ViewGroup) v.findViewById (R.id.like_button);
		holder.like_f_button.setOnClickListener (mFacebookClickListener);
		holder.comment_f_button = (ViewGroup) v.findViewById (R.id.comment_button);
		holder.comment_f_button.setOnClickListener (mFacebookClickListener);
		holder.share_f_button = (ViewGroup) v.findViewById (R.id.share_button);
		holder.share_f_button.setOnClickListener (mFacebookClickListener);
		// The id is read when the header is created. getView only creates a view when none is
		// passed in, so a reused header keeps this tag even after changeData replaces the main
		// content.
		String tag = getMainContent().id;
		holder.like_f_button.setTag (tag);
		holder.comment_f_button.setTag (tag);
		
		holder.container = (ViewGroup) v.findViewById (R.id.media_content);
		holder.video_container = (ViewGroup) v.findViewById (R.id.media_content_video);
		holder.video_container.setBackgroundColor (OAConfig.getColor (OAConfig.Color.SECONDARY));
		
		holder.image = (ImageView) v.findViewById (R.id.media_photo_image);
		// Full width with natural height lets a photo scale to the row instead of a fixed box.
		holder.image.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		holder.image.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		holder.video_image = (ImageView) holder.video_container.findViewById (R.id.media_video_image);
		holder.label1 = (TextView) holder.video_container.findViewById (R.id.media_video_title);
		holder.label1.setTextColor (OAConfig.getColor (OAConfig.Color.TEXT));
		holder.label2 = (TextView) holder.video_container.findViewById (R.id.media_video_subtitle);
		holder.label2.setTextColor (OAConfig.getColor (OAConfig.Color.BG));
		holder.label1.setMaxLines (99);
		
		v.setTag (holder);
		return v;
	}

	@Override
	public void bindMainView (View v, Context context, DataHelper.RowData item) {
		Holder.FacebookHolder holder = (Holder.FacebookHolder) v.getTag ();
		// A reused header may still show the previous post's media, so everything is reset and
		// each type re-enables only what it needs.
		holder.avatar.setImageDrawable (null);
		holder.image.setImageDrawable (null);
		holder.image.setVisibility (View.GONE);
		holder.container.setVisibility (View.VISIBLE);
		holder.video_container.setVisibility (View.VISIBLE);
		holder.video_image.setImageDrawable (null);
		holder.video_image.setVisibility (View.GONE);
		
		if (!TextUtils.isEmpty (item.avatar)) {
			Picasso.with (context).load (item.avatar).into (holder.avatar);
		}
		holder.title.setText (item.name);
		holder.subtitle.setText (DateManager.getDateFromTimestamp_1 (item.date));
		
		// Falls back from message to text to story. For example, an empty message with text "Hi"
		// shows "Hi".
		String content = !TextUtils.isEmpty (item.message) ? item.message : item.text;
		content = TextUtils.isEmpty (content) ? item.story : content;
		holder.content.setText (CustomHtml.unescapeHtml (content));
		
		// Counts are stored as strings and parsed to Integer for the format arguments.
		holder.likes.setText (context.getString (R.string.likes_num, Objects.parse (item.likes, Integer.class)));
		holder.comments.setText (context.getString (R.string.comments_num, Objects.parse (item.comments, Integer.class)));
		holder.shares.setText (context.getString (R.string.shares_num, Objects.parse (item.shares, Integer.class)));
		
		// type must be non-null. A photo without an image URL leaves the container and an empty
		// video block visible.
		if (item.type.equals ("photo")) {
			if (!TextUtils.isEmpty (item.image)) {
				holder.video_container.setVisibility (View.GONE);
				holder.image.setVisibility (View.VISIBLE);
				Picasso.with (context).load (item.image).into (holder.image);
			}
		}
		else if (item.type.equals ("status")) {
			// A status hides the whole media area.
			holder.video_container.setVisibility (View.GONE);
			holder.container.setVisibility (View.GONE);
		}
		else {
			// Any other type keeps the video block and shows a thumbnail only when an image URL
			// exists.
			if (!TextUtils.isEmpty (item.image)) {
				holder.video_image.setVisibility (View.VISIBLE);
				Picasso.with (context).load (item.image).into (holder.video_image);
			}
		}
		// Set for every type, though the labels are only visible inside the video block.
		holder.label1.setText (item.title);
		holder.label2.setText (item.text);
	}

	@Override
	public View newCommentView (Context context, ViewGroup parent, int position) {
		View v;
		Holder.FacebookHolder holder = new Holder.FacebookHolder();
		v = LayoutInflater.from (context).inflate (COMMENT_LAYOUT, parent, false);
		v.findViewById (R.id.container).setBackgroundColor (Colors.applyAlphaToColor (OAConfig.getColor (OAConfig.Color.SECONDARY), 80));
		holder.image = (ImageView) v.findViewById (R.id.image);
		holder.title = (TextView) v.findViewById (R.id.title);
		holder.title.setTextColor (OAConfig.getColor (OAConfig.Color.MAIN));
		holder.content = (TextView) v.findViewById (R.id.content);
		holder.content.setTextColor (OAConfig.getColor (OAConfig.Color.TEXT));
		holder.subtitle = (TextView) v.findViewById (R.id.date);
		holder.subtitle.setTextColor (OAConfig.getColor (OAConfig.Color.BG));
		holder.divider = v.findViewById (R.id.divider);
		holder.divider.setBackgroundColor (OAConfig.getColor (OAConfig.Color.BG));
		v.setTag (holder);
		return v;
	}

	@Override
	public void bindCommentView (View v, Context context, FbItem item, int position) {
		Holder.FacebookHolder holder = (Holder.FacebookHolder) v.getTag();
		// getItem returns null out of range, and then the view is left as it was.
		if (item != null) {
			holder.image.setImageDrawable (null);
			if (!TextUtils.isEmpty (item.image)) {
				Picasso.with (context).load (item.image).into (holder.image);
			}
			// position is already offset past the header, so 0 is the first comment and needs no
			// divider above it.
			holder.divider.setVisibility (position == 0 ? View.INVISIBLE : View.VISIBLE);
			holder.title.setText (item.title);
			holder.content.setText (item.content);
			holder.subtitle.setText (item.date);
		}
	}
}
