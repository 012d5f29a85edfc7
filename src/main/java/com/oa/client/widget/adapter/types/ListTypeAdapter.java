/*
 * Builds and fills the rows of a list whose look depends on a ListTheme and on the current tab,
 * reading each row from a Cursor. newSmartphoneThemeView inflates a row, looks up its child views
 * once into a ListHolder stored as the view tag, and applies the theme colours from OAConfig.
 * bindSmartphoneThemeView later reads that tag back, so a view must come from the first method
 * before the second sees it. Row content comes from DataHelper through getRowData. processImage
 * then decides per theme whether the picture slot shows a placeholder, the loaded picture, a
 * bitmap or nothing.
 */
package com.oa.client.widget.adapter.types;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.graphics.Graphics;
import com.fenrofen.utils.stream.CustomHtml;
import com.oa.client.R;
import com.oa.client.model.Holder.ListHolder;
import com.oa.client.model.OATab;
import com.oa.client.model.OAThemes;
import com.oa.client.model.OAThemes.ListTheme;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.DataHelper.RowData;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.widget.adapter.base.OABaseAdapter;
import com.oa.client.widget.view.AdvancedImageView;
import com.oa.client.widget.view.BorderedRelativeLayout;
import com.squareup.picasso.Callback;

public class ListTypeAdapter extends OABaseAdapter<OAThemes.ListTheme> {

	public ListTypeAdapter(Context context, OATab tab, ListTheme listTheme, OAThemes.TabletTheme tabletTheme, Cursor c) {
		super(context, tab, listTheme, tabletTheme, c);
	}
	

	@Override
	public View newSmartphoneThemeView(Cursor cursor, ViewGroup parent, ListTheme theme) {
		ListHolder holder = new ListHolder();
		// Corner radius resource; only the LIST4 border below uses it.
		int cR = mContext.getResources().getInteger(R.integer.default_rounded_corners_radio);
		View view = mInflater.inflate(getItemLayout(), parent, false);
		holder.title = (TextView) view.findViewById(R.id.row_title);
		holder.text = (TextView) view.findViewById(R.id.row_text);
		holder.img = (AdvancedImageView) view.findViewById(R.id.row_img);
		// The right icon is not kept in the holder: it is tinted here once per theme and never
		// touched while binding.
		ImageView rightIcon = (ImageView) view.findViewById(R.id.row_right_icon);
				
		// Default text colours; several theme cases below overwrite them, so these lines must stay
		// before the switch.
		holder.title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
		holder.text.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
		switch (theme) {
		case LIST1:
			int bgColor = OAConfig.getColor(OAConfig.Color.SECONDARY);
			// RSS rows under LIST1 get the feed icon, a translucent image background,
			// heading-coloured text and a more transparent row background than other tabs.
			if (getTab() == OATab.RSS) {
				rightIcon.setImageResource(R.drawable.rss_icon_mini);
				rightIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), Mode.MULTIPLY);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightIcon.getLayoutParams();
				// Setting a RelativeLayout rule to 0 removes it, so the icon stops being
				// vertically centred and is pinned to the top of the image instead.
				lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				lp.addRule(RelativeLayout.ALIGN_TOP, holder.img.getId());
				holder.img.setBackgroundColor(
						Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), 50));
				holder.text.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
				bgColor = Colors.applyAlphaToColor(bgColor, 75);
			} else {
				rightIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), Mode.MULTIPLY);
			}
			view.findViewById(R.id.row_container).setBackgroundColor(bgColor);
			view.findViewById(R.id.row_divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
			break;
		case LIST2:
			view.findViewById(R.id.row_divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
			rightIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), Mode.MULTIPLY);
			break;
		case LIST3:
			view.findViewById(R.id.row_container).getBackground()
					.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), Mode.MULTIPLY);
			rightIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), Mode.MULTIPLY);
			holder.text.setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));
			break;
		case LIST4:
			BorderedRelativeLayout rw = (BorderedRelativeLayout) view.findViewById(R.id.row_container);
			// The border width is 1dp converted to pixels and rounded up by Math.ceil before the
			// int cast, so a fractional result such as 1.5 becomes 2 rather than being truncated
			// to 1.
			rw.setBorderProperties(
					8, 
					OAConfig.getColor(OAConfig.Color.BG), 
					(int) Math.ceil(Graphics.dpToPx(1, mContext)), cR);
			view.findViewById(R.id.row_bg).getBackground()
					.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), Mode.MULTIPLY);
			rightIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), Mode.MULTIPLY);
			holder.text.setTextColor(Color.WHITE);
			break;
		case LIST5:
			view.findViewById(R.id.row_content_bg_line).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
			((ImageView) view.findViewById(R.id.row_clip_image)).
					setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN));
			rightIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), Mode.MULTIPLY);
			holder.text.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), 70));
			break;
		case EVENT1:
			view.findViewById(R.id.row_separator).setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
			view.findViewById(R.id.row_container).setBackgroundColor(
					Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), 90));
			holder.title.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
			holder.text.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
			break;
		// Any other theme keeps the default text colours and the layout's own drawables.
		default:
			break;
		}

	    // Only some item layouts contain this icon, hence the null check here and again in
	    // binding.
	    holder.endListIcon = (ImageView) view.findViewById(R.id.row_endlist_icon);
	    if (holder.endListIcon != null) {
	    	holder.endListIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), Mode.MULTIPLY);
	    }
		view.setTag(holder);
		
		return view;
	}
	
	@Override
	public void bindSmartphoneThemeView(View view, Cursor cursor, ListTheme theme) {
		// Relies on the tag set in newSmartphoneThemeView; a view built any other way would fail
		// the cast or yield a null holder.
		ListHolder holder = (ListHolder) view.getTag();
		RowData data = getRowData(cursor);
		
		// holder.img is null when the layout has no row_img, so such rows skip image handling
		// entirely.
		if (holder.img != null) {
			processImage(theme, holder.img, data);
		}
		
		// Title and text arrive HTML-escaped and are unescaped before display.
		holder.title.setText(CustomHtml.unescapeHtml(data.title));
		holder.text.setText(CustomHtml.unescapeHtml(data.text));
		
        if (holder.endListIcon != null) {
    		// Both branches set visibility because row views are reused, so a view once shown as
    		// the last item must be hidden again.
    		if (isLastItem()) {
    			holder.endListIcon.setVisibility(View.VISIBLE);		    			
    		} else {
    			holder.endListIcon.setVisibility(View.GONE);
    		}
        }
	}
	
	private void processImage(final ListTheme theme, final AdvancedImageView img, RowData data) {
		// Reset to visible first, since a reused row may have been hidden by an earlier failed or
		// missing image.
		img.setVisibility(View.VISIBLE);
		// LIST3, LIST4 and the Google Plus tab start with an empty image; every other case shows
		// mLoadingDrawable until the load finishes.
		if (theme == ListTheme.LIST3 || theme == ListTheme.LIST4 || getTab() == OATab.GOOGLE_PLUS) {
			img.setImageDrawable(null);
		} else {
			img.setImageDrawable(mLoadingDrawable);
		}
		if (!TextUtils.isEmpty(data.image)) {
			// Spaces in the URL are encoded as %20 before loading.
			img.load(data.image.replace(" ", "%20"), new Callback() {
				
				@Override
				public void onSuccess() {
					// Only LIST1 and LIST2 draw a heading-coloured border around a successfully
					// loaded picture.
					if (theme == ListTheme.LIST1 || theme == ListTheme.LIST2) {
						img.setBorder(OAConfig.getColor(OAConfig.Color.HEADING), 2);
					}	
				}
				
				@Override
				public void onError() {
					// LIST1 keeps the image slot on failure, leaving the placeholder visible;
					// other themes collapse it.
					if (theme != ListTheme.LIST1) {
						img.setVisibility(View.GONE);
					}
				}
			});
		} else if(data.imageBmp != null) {
			// A URL takes priority; the in-memory bitmap is used only when the URL is empty.
			img.setImageBitmap(data.imageBmp);
		} else {
			// With neither URL nor bitmap the slot is hidden, again except under LIST1.
			if (theme != ListTheme.LIST1) {
				img.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public RowData getRowData(Cursor cursor) {
		// Passes the current tab along with the cursor to DataHelper.
		return DataHelper.getRowData(cursor, getTab());
	}
}
