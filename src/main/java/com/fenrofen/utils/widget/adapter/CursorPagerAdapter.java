/*
 * Pages a ViewPager through cursor rows, building one view per row through the subclass's getView,
 * and can show a single placeholder page when the cursor is null, closed or empty. getCount
 * decides placeholder mode and stores it in mShowDefault, and instantiateItem reads that stored
 * flag, so counting must happen before pages are built. Swapping cursors notifies the pager, and
 * every page reports POSITION_NONE so all pages are rebuilt on each change.
 */
package com.fenrofen.utils.widget.adapter;

import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class CursorPagerAdapter extends PagerAdapter {

	private boolean mShowDefault;
	private Cursor mCursor;
	private boolean mHasDefaultView;

	public CursorPagerAdapter(Cursor cur, boolean hasNoItemView) {
		mCursor = cur;
		mHasDefaultView = hasNoItemView;
	}

	public void setDefaultView(boolean hasView) {
		final boolean aux = mHasDefaultView;
		mHasDefaultView = hasView;
		if (aux != hasView) {
			notifyDataSetChanged();
		}
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public void changeCursor(Cursor c) {
		final Cursor old = swapCursor(c);
		if (old != null && !old.isClosed()) {
			old.close();
		}
	}

	public Cursor swapCursor(Cursor c) {
		if (c == mCursor) {
			return null;
		}
		final Cursor oldCursor = mCursor;
		mCursor = c;
		notifyDataSetChanged();
		return oldCursor;
	}

	@Override
	public int getCount() {
		// Set here and read later by instantiateItem; for example an empty cursor with the
		// placeholder enabled gives a count of 1, and with it disabled gives 0.
		mShowDefault = mCursor == null || mCursor.isClosed() || mCursor.getCount() == 0;
		return mShowDefault ? (mHasDefaultView ? 1 : 0) : mCursor.getCount();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View root;
		// Only the cursor branch adds its view to the container here; the placeholder view is
		// returned as getDefaultView built it.
		if (mHasDefaultView && mShowDefault) {
			root = getDefaultView(container);
		} else {
			mCursor.moveToPosition(position);
			root = getView(container, position, mCursor);
			container.addView(root);
		}
		return root;
	}

	protected View getDefaultView(ViewGroup container) {
		throw new IllegalStateException("getDefaultView method must be overridden when the adapter has default view enabled");
	}

	protected abstract View getView(ViewGroup container, int position, Cursor c);

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == (object);
	}

	@Override
	public final int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
