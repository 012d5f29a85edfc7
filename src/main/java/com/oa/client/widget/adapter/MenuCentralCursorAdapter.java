/*
 * Supplies the central menu's pager with one page per cursor row. DataHelper reads each row as a
 * MENU tab, and its page shows a 48 dp icon loaded by Picasso above the tab's name. mCurrentItem
 * is read when each page is built to pick its colour, and it is set by a tap. After a tap the menu
 * callback is told and the pages are rebuilt.
 */
package com.oa.client.widget.adapter;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.graphics.Graphics;
import com.fenrofen.utils.widget.adapter.CursorPagerAdapter;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.base.OABaseActivity;
import com.oa.client.ui.menu.MenuCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Pager of the central menu: one page a tab (cursor row) with its icon and name, the current tab
 * in the heading colour and the others faded. A tap on a page selects that tab through the
 * MenuCallback and makes it the current one.
 */
public class MenuCentralCursorAdapter extends CursorPagerAdapter {

	private final OABaseActivity mActivity;
	private final MenuCallback mMenuCallback;
	private int mCurrentItem;

	public MenuCentralCursorAdapter(OABaseActivity activity, Cursor cursor, int currentTab, MenuCallback callback) {
		super(cursor, false);
		mActivity = activity;
		mCurrentItem = currentTab;
		mMenuCallback = callback;
	}

	/**
	 * @return The position of the current tab
	 */
	public int getCurrentItem() {
		return mCurrentItem;
	}

	@Override
	protected View getView(ViewGroup container, final int position, Cursor c) {
		final DataHelper.RowData data = DataHelper.getRowData(c, OATab.MENU);
		final int heading = OAConfig.getColor(OAConfig.Color.HEADING);
		// Pages other than the current one get the heading colour passed through
		// Colors.applyAlphaToColor with 50, which shows them faded beside the current tab.
		final int color = position == mCurrentItem ? heading : Colors.applyAlphaToColor(heading, 50);
		final int padding = dp(8);

		final LinearLayout page = new LinearLayout(mActivity);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setPadding(padding, padding, padding, padding);

		final ImageView icon = new ImageView(mActivity);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		final int size = dp(48);
		page.addView(icon, new LinearLayout.LayoutParams(size, size));
		if (!TextUtils.isEmpty(data.image)) {
			Picasso.with(mActivity).load(data.image).into(icon, new Callback() {
				@Override
				public void onSuccess() {
					// The tint is applied only once the image has loaded, with the colour fixed
					// when the page was built; MULTIPLY keeps the icon's shading while tinting it,
					// and a failed load leaves the icon untinted.
					icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
				}

				@Override
				public void onError() {
				}
			});
		} else {
			// Rows without an image drop the icon entirely, so the name is centred alone.
			icon.setVisibility(View.GONE);
		}

		final TextView title = new TextView(mActivity);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(color);
		title.setText(data.title);
		page.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cursor is fetched and moved when the tap happens, because the cursor seen
				// while building the page may have moved to another row or been replaced since
				// then.
				final Cursor cursor = getCursor();
				if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
					mCurrentItem = position;
					mMenuCallback.onTabSelected(cursor, position, 0);
					// Rebuilds the pages so the new current tab takes the heading colour.
					notifyDataSetChanged();
				}
			}
		});
		return page;
	}

	private int dp(float dp) {
		return (int) Graphics.dpToPx(dp, mActivity);
	}
}
