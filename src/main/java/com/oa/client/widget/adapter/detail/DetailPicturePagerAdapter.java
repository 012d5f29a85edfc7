/*
 * Pages through pictures held in a Cursor, one page per row, and inflates a fresh view each time a
 * page is instantiated. Each page turns its row into a DataHelper.RowData using the OATab, then
 * shows the title and the arrows, which are hidden at the ends. It loads the image with Picasso,
 * preferring altImage. The adapter owns its cursor: changeCursor closes the previous one.
 * getItemPosition returns POSITION_NONE, so every page is rebuilt after a data change.
 */
package com.oa.client.widget.adapter.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Misc;
import com.oa.client.R;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.widget.view.ScaleImageView;
import com.squareup.picasso.Picasso;

public class DetailPicturePagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private Cursor mCursor;
	private View.OnClickListener mItemClick;
	/**
	 * Passed to DataHelper.getRowData so rows are mapped for this tab.
	 */
	private OATab from;
	
	/**
	 * Default constructor
	 * @param context
	 * @param cur Picture Cursor
	 * @param from OATab to form the OA's RowData
	 */
	public DetailPicturePagerAdapter(Context context, Cursor cur, OATab from, View.OnClickListener itemClick) {
		mCursor = cur;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.from = from;
		mItemClick = itemClick;
	}
	
	public void changeCursor(Cursor c) {
		// The old cursor is closed before the swap, so callers must not keep using it afterwards.
		if(mCursor != null) mCursor.close();
		mCursor = c;
		notifyDataSetChanged();
	}
	
	/**
	 * Get {@link Bundle} data for item at position
	 * @param position
	 * @return {@link Bundle} or null if Cursor is closed or movePosition failed
	 */
	public Bundle getItemData(int position) {
		Bundle data = null;
		// Null, closed, or an out-of-range position all yield null instead of throwing.
		if(mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
			data = Misc.getBundleFromCursor(mCursor);
		}
		return data;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int pos, Object obj) {
		container.removeView((View) obj);
	}

	@Override
	public int getCount() {
		// A null or closed cursor shows zero pages.
		return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public Object instantiateItem(ViewGroup container, final int pos) {
		View view = inflater.inflate(R.layout.picture_item_row, null);
		container.addView(view);
		
		// Unlike getCount, this assumes an open, non-null cursor. It moves the shared cursor,
		// which is why getItemData repositions it itself.
		mCursor.moveToPosition(pos);
		DataHelper.RowData data = DataHelper.getRowData(mCursor, from);
		
		ScaleImageView image = (ScaleImageView) view.findViewById(R.id.row_img);
		image.setOnClickListener(mItemClick);
		view.findViewById(R.id.row_content).setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));
		final ImageView leftArrow = (ImageView) view.findViewById(R.id.row_left_arrow),
						rightArrow = (ImageView) view.findViewById(R.id.row_right_icon);
		// The left arrow is GONE on the first page, and the right arrow is INVISIBLE on the last.
		// With a single row, for example, both are hidden.
		if(pos == 0) {
			leftArrow.setVisibility(View.GONE);
		} else
		    leftArrow.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN));
		if(pos == mCursor.getCount() - 1) {
			rightArrow.setVisibility(View.INVISIBLE);
		} else
		    rightArrow.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN));
		TextView title = (TextView) view.findViewById(R.id.row_title);
		title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
		title.setText(data.title);
        // The image view carries the page's loadingPicture view in its tag.
        image.setTag(view.findViewById(R.id.loadingPicture));
		String imageUrl = TextUtils.isEmpty(data.altImage) ? data.image : data.altImage;
		if(!TextUtils.isEmpty(imageUrl))
            Picasso.with(image.getContext()).load(imageUrl).into(image);
		return view;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}
	
	@Override
	public int getItemPosition(Object item) {
	      // Reports every page as changed, so the pager destroys and recreates all pages after
	      // changeCursor.
	      return POSITION_NONE;
	}

}
