/*
 * Renders a social post's detail screen as one main post row, bound from a DataHelper.RowData,
 * followed by comment rows, each copied from a cursor row into a GplusItem. The work is split as
 * the base comments adapter requires. newMainView and newCommentView inflate a layout, tint it
 * with OAConfig colors and store a Holder.GplusHolder in the view's tag. bindMainView and
 * bindCommentView read that tag back, so each bind method must get a view made by its matching new
 * method. Images load asynchronously through Picasso, and avatars are cropped by one shared
 * CircleTransformation.
 */
package com.oa.client.widget.adapter.detail;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.Holder;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.GplusTables;
import com.oa.client.widget.adapter.base.OABaseCommentsAdapter;
import com.oa.client.widget.picasso.CircleTransformation;
import com.oa.client.widget.view.AdvancedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class DetailGplusAdapter extends OABaseCommentsAdapter<DetailGplusAdapter.GplusItem> {
	
	private final static int MAIN_LAYOUT = R.layout.custom_module_row_gplus;
	private final static int COMMENT_LAYOUT = R.layout.gplus_comment;
	
	/**
	 * Holds one comment's values, copied out of the cursor when it is built, so binding later does
	 * not depend on where the cursor points.
	 */
	public static class GplusItem {
		
		String image, title, content, date;
	
		public GplusItem(Cursor c) {
			image = Table.getStringWithNull(c, GplusTables.GplusComment.AUTHOR_IMAGE);
			title = Table.getStringWithNull(c, GplusTables.GplusComment.AUTHOR_NAME.fieldName);
			content = Table.getStringWithNull(c, GplusTables.GplusComment.MESSAGE.fieldName);
			// The date is formatted once here from the stored timestamp string, and
			// bindCommentView shows it as is.
			date = DateManager.getDateFromTimestamp_1(Table.getStringWithNull(c, GplusTables.GplusComment.DATE.fieldName));	
		}
		
	}
	
	/**
	 * Opens the link preview's target. bindMainView stores the URL in the caption container's tag,
	 * and an empty or null tag does nothing. FLAG_ACTIVITY_NEW_TASK lets startActivity work when
	 * the adapter's context is not an Activity.
	 */
	View.OnClickListener mCaptionLink = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			if(!TextUtils.isEmpty(url))
			    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	};
	
	/**
	 * One instance serves every avatar load in both main and comment rows.
	 */
	private CircleTransformation mCircleTransform = new CircleTransformation();
	
	public DetailGplusAdapter(Context context, DataHelper.RowData content, OABaseCommentsAdapter.LoadNextData loadNext) {
		super(context, content, loadNext);
	}

	@Override
	public View newMainView(Context context, ViewGroup parent) {
		final Holder.GplusHolder h = new Holder.GplusHolder();
		View view = LayoutInflater.from(context).inflate(MAIN_LAYOUT, parent, false);
		View container = view.findViewById(R.id.container);
		container.setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
		h.share_header = view.findViewById(R.id.gplus_share_header);
		h.share_header.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
		h.share_author = (TextView) view.findViewById(R.id.gplus_share_title);
		h.share_author.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
		h.share_image = (AdvancedImageView) view.findViewById(R.id.gplus_share_image);
		h.author_image = (AdvancedImageView) view.findViewById(R.id.gplus_header_image);
		h.author = (TextView) view.findViewById(R.id.gplus_header_title);
		h.author.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
		h.date = (TextView) view.findViewById(R.id.gplus_header_subtitle);
		h.date.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		view.findViewById(R.id.gplus_header_divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.HEADING));
		view.findViewById(R.id.gplus_content_caption_divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		h.content = (TextView) view.findViewById(R.id.gplus_content);
		h.content.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
		h.content.setLinkTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		h.media_content = (AdvancedImageView) view.findViewById(R.id.gplus_content_image);
		h.media_caption_container = view.findViewById(R.id.gplus_content_caption);
		// The listener is attached once per inflated view, and the URL it opens changes with each
		// bind through the tag.
		h.media_caption_container.setOnClickListener(mCaptionLink);
		h.media_caption_image = (AdvancedImageView) view.findViewById(R.id.gplus_content_caption_image);
		h.caption = (TextView) view.findViewById(R.id.gplus_content_caption_text);
		h.caption.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
		h.stats = (TextView) view.findViewById(R.id.gplus_stats);
		h.stats.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		view.setTag(h);
		return view;
	}
	
	@Override
	public void bindMainView(View view, Context context, DataHelper.RowData content) {
		// Rows are recycled, so images are cleared and optional sections hidden first; otherwise a
		// reused row would show the previous post's media.
		final Holder.GplusHolder h = (Holder.GplusHolder) view.getTag();
		h.author_image.setImageDrawable(null);
		h.media_content.setImageDrawable(null);
		h.media_caption_image.setImageDrawable(null);
		h.media_caption_container.setVisibility(View.GONE);
		h.media_content.setVisibility(View.GONE);
		h.share_header.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(content.altImage)) {
			Picasso.with(getContext()).load(content.altImage)
                                      .transform(mCircleTransform).into(h.author_image);
		}
		// A caption takes precedence: when content.caption is non-empty, content.image is never
		// loaded, even if it is set.
		if(!TextUtils.isEmpty(content.caption)) {
			h.media_caption_container.setVisibility(View.VISIBLE);
			h.caption.setText(content.caption);
		    if(!TextUtils.isEmpty(content.caption_image)) {
		    	Picasso.with(getContext()).load(content.caption_image).into(h.media_caption_image);
		    }
		    // The tag is set even when caption_link is empty; mCaptionLink then ignores the click.
		    h.media_caption_container.setTag(content.caption_link);
		} else if(!TextUtils.isEmpty(content.image)) {
			// media_content becomes visible only after a successful load, so a failed load leaves
			// it GONE.
			Picasso.with(getContext()).load(content.image).into(h.media_content, new Callback() {
			
				@Override
				public void onSuccess() {
					h.media_content.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onError() {
					
				}
			});
		}
		h.author.setText(content.author);
		h.date.setText(DateManager.getDateFromTimestamp_1(content.date));
		// The three counts fill the R.string.gplus_stats placeholders in the order plusoners,
		// reshares, replies.
		h.stats.setText(String.format(getContext().getString(R.string.gplus_stats), content.plusoners, content.reshares, content.replies));
		// The post text is wrapped in a font tag whose color is the BG color as hex, so
		// Html.fromHtml tints it; content.text is inserted unescaped and parsed as HTML.
		String htmlContent = String.format("<body><font color=%s>%s</font></body>", "" + Colors.colorToHex(false, OAConfig.getColor(OAConfig.Color.BG)), content.text);
		// Linkify needs a Spannable, so the Spanned from fromHtml is copied into one. Plain URLs,
		// emails and phone numbers then become links alongside any anchors from the HTML.
		Spannable sContent = new SpannableString(Html.fromHtml(htmlContent));
		Linkify.addLinks(sContent, Linkify.ALL);
		h.content.setText(sContent);
	}

	@Override
	public View newCommentView(Context context, ViewGroup parent,
			int position) {
		// Comment rows fill only author_image, author, date, content and divider; the other holder
		// fields stay null.
		final Holder.GplusHolder h = new Holder.GplusHolder();
		View view = LayoutInflater.from(context).inflate(COMMENT_LAYOUT, parent, false);
		view.findViewById(R.id.container).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
		h.author_image = (AdvancedImageView) view.findViewById(R.id.image);
		h.author = (TextView) view.findViewById(R.id.title);
		h.author.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		h.date = (TextView) view.findViewById(R.id.date);
		h.date.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		h.content = (TextView) view.findViewById(R.id.content);
		h.content.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
		h.divider = view.findViewById(R.id.divider);
		h.divider.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		view.setTag(h);
		return view;
	}

	@Override
	public void bindCommentView(View view, Context context, GplusItem item,
			int position) {
		// A null item leaves the recycled view showing whatever it was last bound to.
		if(item != null) {
		    Holder.GplusHolder h = (Holder.GplusHolder) view.getTag();
		    h.author_image.setImageDrawable(null);
		    if(!TextUtils.isEmpty(item.image)) {
		        Picasso.with(context).load(item.image).transform(mCircleTransform).into(h.author_image);
		    }
		    // The first comment hides its divider, and INVISIBLE rather than GONE keeps its space
		    // so every row keeps the same height.
		    h.divider.setVisibility(position != 0 ? View.VISIBLE : View.INVISIBLE);
		    h.author.setText(item.title);
		    h.date.setText(item.date);
		    // Comment text is rendered as HTML, but unlike the main post it gets no Linkify pass.
		    h.content.setText(Html.fromHtml(item.content));
		}
	}
	
}
