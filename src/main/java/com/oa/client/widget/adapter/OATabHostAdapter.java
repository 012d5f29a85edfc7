/*
 * Binds cursor rows of pages (a name and an optional icon URL) into rows of a tab strip or static
 * menu, and highlights one selected position by recoloring it. The Theme picks both the row layout
 * and how colors are applied. Selection is held as an adapter position in mSelectedItem, and every
 * bind compares each row's cursor position against it. setSelectedItem(int) rebinds every row,
 * while setSelectedItem(int, View) only recolors the previously highlighted view and the given
 * one.
 */
package com.oa.client.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrofen.utils.db.Table;
import com.oa.client.R;
import com.oa.client.model.Holder;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.Page;
import com.oa.client.widget.view.AdvancedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class OATabHostAdapter extends CursorAdapter {
	/**
	 * Defaults to 0, so the first row is highlighted until a caller sets another position.
	 */
	private int mSelectedItem = 0;
	/**
	 * Last view colored as selected; updateSelectedView sets it whenever it highlights a row.
	 */
	private View mSelectedView;
	private Theme mTheme;
	private LayoutInflater mInflater;
	
	public static enum Theme {
		TAB_HOST (R.layout.main_tabbed_row),
		NAV_STATIC (R.layout.menu_static_row);
		
		int layout;
		
		Theme (int layout) {
			this.layout = layout; 
		}
		
		/** Returns {bg_color, text_color} for TAB_HOST and {color} for NAV_STATIC */
		public static int[] getColors (Theme t, boolean selected) {
			int[] res = null;
			// TAB_HOST selected gives {SECONDARY, TEXT} and unselected swaps the pair, so the
			// title inverts its background and text colors; NAV_STATIC gives a single color, BG
			// when selected and HEADING otherwise.
			switch (t) {
			case TAB_HOST:
				if (selected) {
					res = new int[] {
							OAConfig.getColor (OAConfig.Color.SECONDARY),
							OAConfig.getColor (OAConfig.Color.TEXT)
					};
				}
				else {
					res = new int[] {
							OAConfig.getColor (OAConfig.Color.TEXT),
							OAConfig.getColor (OAConfig.Color.SECONDARY)
					};
				}
				break;
				
			case NAV_STATIC:
				if (selected) {
					res = new int[] {
							OAConfig.getColor (OAConfig.Color.BG)
					};
				}
				else {
					res = new int[] {
							OAConfig.getColor (OAConfig.Color.HEADING)
					};
				}
			}
			return res;
		}
	}
	
	public OATabHostAdapter (Context context, Theme theme, Cursor c) {
		super (context, c, 0);
		this.mTheme = theme;
		mInflater = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getSelectedItem () {
		return mSelectedItem;
	}
	
	public void setSelectedItem (int item) {
		mSelectedItem = item;
		notifyDataSetChanged();
	}
	
	public void setSelectedItem (int item, View view) {
		// No rebind happens here; both views must carry the ListHolder tag set in newView.
		mSelectedItem = item;
		if (mSelectedView != null) {
			updateSelectedView (mSelectedView, false);
		}
		updateSelectedView (view, true);
	}

	/**
	 * Update the layout depending on this view's selection state
	 */
	private void updateSelectedView (View row, boolean selected) {
		if (selected) {
			mSelectedView = row;
		}
		
		Holder.ListHolder holder = (Holder.ListHolder) row.getTag ();
		
		int[] colors = Theme.getColors (mTheme, selected);
		switch (mTheme) {
		case TAB_HOST:
			holder.title.setBackgroundColor (colors[0]);
			holder.title.setTextColor (colors[1]);
			break;
		case NAV_STATIC:
			holder.title.setTextColor (colors[0]);
			// MULTIPLY tints the icon with the same color as the text; this relies on the
			// NAV_STATIC layout having menu_item_image.
			holder.img.setColorFilter (colors[0], PorterDuff.Mode.MULTIPLY);
			break;
		}
	}

	@Override
	public View newView (Context context, Cursor cursor, ViewGroup parent) {
		Holder.ListHolder holder = new Holder.ListHolder();
		View row = mInflater.inflate (mTheme.layout, parent, false);
		
		holder.title = (TextView) row.findViewById (R.id.menu_item_text);
		holder.img = (AdvancedImageView) row.findViewById (R.id.menu_item_image);
		row.setTag (holder);
		
		return row;
	}

	@Override
	public void bindView (View row, Context context, Cursor cursor) { 	
		final Holder.ListHolder holder = (Holder.ListHolder) row.getTag();
		
		holder.title.setText (Table.getStringWithNull (cursor, Page.NAME));
		// Kept on the holder so the asynchronous Picasso callback can later check whether this row
		// is the selected one.
		holder.pos = cursor.getPosition();
		
		if (holder.img != null) {
			String imgUrl = Table.getStringWithNull (cursor, Page.ICON);
			if (!TextUtils.isEmpty (imgUrl)) {
				Picasso.with (holder.img.getContext()).load (imgUrl).placeholder (null).into (holder.img, new Callback () {
					@Override
					public void onSuccess() {
						// Evaluated when the load finishes, so the tint reflects holder.pos and
						// mSelectedItem at that moment.
						int[] colors = Theme.getColors (mTheme, holder.pos == mSelectedItem);
						if (mTheme == Theme.NAV_STATIC) {
							holder.img.setColorFilter (colors[0], PorterDuff.Mode.MULTIPLY);
						}
					}
					
					@Override
					public void onError() {}
				});
			}
			else {
				// Clears an icon left over from a recycled row when this page has none.
				holder.img.setImageDrawable (null);
			}
		}
		
		// Runs on every bind so a recycled row drops or gains the highlight for its new position.
		updateSelectedView (row, holder.pos == mSelectedItem);
	}
	

}
