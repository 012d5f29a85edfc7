/*
 * Feeds a cursor's rows to a Gallery-based cover flow as image views sized to the parent's inner
 * height, and loads each row's image URL with Picasso. The adapter owns its cursor: getCursor
 * moves it to the requested position before each use, and changeCursor closes the cursor it
 * replaces. The default drawable serves as the placeholder, as the error image and as the image of
 * rows with no URL.
 */
package com.oa.client.widget.adapter;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenrofen.utils.db.Table;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Adapter of a CoverFlowView: one square cover a cursor row, the image at the row's image column
 * loaded with Picasso; the default drawable shows while it loads, when it fails and when the row
 * has no image.
 */
@SuppressWarnings("deprecation")
public class CoverFlowCursorImageAdapter extends BaseAdapter {

	/**
	 * Shared by every position: callers of getCursor get this same object moved to their row, so
	 * they must read it before asking for another position.
	 */
	private Cursor mCursor;
	private final String mImageColumn;
	private Drawable mDefaultDrawable;

	public CoverFlowCursorImageAdapter(Cursor cursor, String imageColumn) {
		mCursor = cursor;
		mImageColumn = imageColumn;
	}

	public void setDefaultDrawable(Drawable drawable) {
		mDefaultDrawable = drawable;
		// Views already shown keep the old drawable until they are bound again, which
		// notifyDataSetChanged requests.
		notifyDataSetChanged();
	}

	/**
	 * @return The adapter's cursor moved to that position, or null when it has no such row
	 */
	public Cursor getCursor(int position) {
		if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
			return mCursor;
		}
		return null;
	}

	/**
	 * Replaces the cursor and closes the old one.
	 */
	public void changeCursor(Cursor cursor) {
		if (cursor == mCursor) {
			// Without this check, setting the same cursor again would close the cursor just kept.
			return;
		}
		final Cursor old = mCursor;
		mCursor = cursor;
		if (old != null && !old.isClosed()) {
			old.close();
		}
		if (cursor != null) {
			notifyDataSetChanged();
		} else {
			// A null cursor leaves the adapter with no data, so observers are told the data set is
			// invalid rather than changed.
			notifyDataSetInvalidated();
		}
	}

	@Override
	public int getCount() {
		return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return getCursor(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageView image;
		if (convertView instanceof ImageView) {
			image = (ImageView) convertView;
		} else {
			image = new ImageView(parent.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Square covers as tall as the flow.
		final int size = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
		// Before the parent is laid out its height is 0, so MATCH_PARENT is used; with a 300 px
		// flow and 10 px padding top and bottom, each side is 280 px.
		final int side = size > 0 ? size : ViewGroup.LayoutParams.MATCH_PARENT;
		image.setLayoutParams(new Gallery.LayoutParams(side, side));

		final Cursor cursor = getCursor(position);
		final String url = cursor != null ? Table.getStringWithNull(cursor, mImageColumn) : null;
		if (!TextUtils.isEmpty(url)) {
			RequestCreator request = Picasso.with(parent.getContext()).load(url).placeholder(mDefaultDrawable);
			// Picasso rejects a null error drawable, so error is set only when there is a default
			// drawable.
			if (mDefaultDrawable != null) {
				request = request.error(mDefaultDrawable);
			}
			request.into(image);
		} else {
			image.setImageDrawable(mDefaultDrawable);
		}
		return image;
	}
}
