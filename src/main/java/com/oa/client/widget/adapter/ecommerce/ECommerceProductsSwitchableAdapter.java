package com.oa.client.widget.adapter.ecommerce;

import static com.fenrofen.utils.db.Table.getStringWithNull;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.Holder.ECommerceProductHolder;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductImages;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductsData;
import com.squareup.picasso.Picasso;

/**
 * A CursorAdapter used by ECommerce module list fragments. This adapter can be
 * switched between a single column and a multiple column layout.
 * 
 */
public class ECommerceProductsSwitchableAdapter extends CursorAdapter {

	/** The is showing multiple columns. */
	private boolean isShowingMultipleColumns;
	
	/** The m inflater. */
	private LayoutInflater mInflater;

	/**
	 * Creates a CursorAdapter used by ECommerce module list fragments. This
	 * adapter can be switched between a single column and a multiple column
	 * layout.
	 * 
	 * @param context
	 *            the adapter's context
	 * @param c
	 *            the cursor
	 */
	public ECommerceProductsSwitchableAdapter(Context context, Cursor c) {
		// The false argument turns off automatic requery. The owner has to supply new cursors.
		super(context, c, false);
		mInflater = LayoutInflater.from(context);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = mInflater.inflate(R.layout.ecommerce_element_list_row, parent, false);
		ECommerceProductHolder holder = new ECommerceProductHolder();
		holder.name = (TextView) view.findViewById(R.id.mc_elem_list_name);
		holder.price = (TextView) view.findViewById(R.id.mc_elem_list_price);
		// Price and photo are forced visible whatever the layout's default is.
		holder.price.setVisibility(View.VISIBLE);
		holder.photo = (ImageView) view.findViewById(R.id.mc_elem_list_photo);
		holder.photo.setVisibility(View.VISIBLE);
		holder.container = view.findViewById(R.id.row_container);
		view.setTag(holder);
		return view;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ECommerceProductHolder holder = (ECommerceProductHolder) view.getTag();

		String imgUrl = getStringWithNull(cursor, ECommerceProductImages.URL);
		// The placeholder is reset first so a recycled row never shows the previous item's image.
		Picasso.with(context).cancelRequest(holder.photo);
		holder.photo.setImageResource(R.drawable.camera_high);
		if (!TextUtils.isEmpty(imgUrl)) {
			Picasso.with(context).load(imgUrl).into(holder.photo);
		}
		// In multiple-column mode the name and price are not bound, and the photo's padding is
		// cleared. This assumes the photo's parent is a FrameLayout.
		if (isShowingMultipleColumns) {
			holder.container.setVisibility(View.GONE);
			((FrameLayout) holder.photo.getParent()).setPadding(0, 0, 0, 0);
		} else {
			// The container has to be shown again because a recycled row may have been hidden in
			// multiple-column mode.
			holder.container.setVisibility(View.VISIBLE);
			holder.name.setText(getStringWithNull(cursor, ECommerceProductsData.NAME));
			// The price is shown as the raw cursor string, with no number formatting.
			holder.price.setText(getStringWithNull(cursor, ECommerceProductsData.PRICE));
			holder.price.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
			holder.name.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
			// The container background is SECONDARY with alpha argument 85.
			holder.container.setBackgroundColor(Colors.applyAlphaToColor(
					OAConfig.getColor(OAConfig.Color.SECONDARY), 85));
		}

	}

	/**
	 * Sets the number of layout columns.
	 * 
	 * @param numberOfColumns
	 *            the number of columns
	 */
	public void switchViewMode(int numberOfColumns) {
		// Any count above 1 means multiple columns, while 0 or 1 means a single column. The notify
		// call rebinds the visible rows in the new mode.
		isShowingMultipleColumns = numberOfColumns > 1;
		notifyDataSetChanged();
	}

}
