package com.fenrofen.utils.widget.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.fenrofen.utils.Misc;

/**
 * Pager adapter that builds one fragment per cursor row and keeps the live fragments in a sparse
 * array keyed by page position.
 */
public abstract class CursorFragmentPagerAdapter<Frag extends Fragment> extends FragmentStatePagerAdapter {

	private final SparseArray<Frag> mFragments;
	private Cursor mCursor;

	public CursorFragmentPagerAdapter(FragmentManager fm, Cursor cursor) {
		super(fm);
		mCursor = cursor;
		// The initial capacity is the row count; a null cursor starts with an empty cache.
		mFragments = new SparseArray<Frag>(cursor != null ? cursor.getCount() : 0);
	}

	public Cursor getItemCursor(int position) {
		final Cursor c = mCursor;
		// Returns the shared adapter cursor moved to that row, or null when the position is
		// outside the rows.
		if (c.moveToPosition(position)) {
			return c;
		}

		return null;
	}

	public Frag getItemFragment(int position) {
		return mFragments.get(position);
	}

	@Override
	public Frag getItem(int position) {
		// move cursor to requested position
		mCursor.moveToPosition(position);
		Frag f = null;
		// create a new fragment item instance with associated cursor data
		try {
			// newItemInstance sees the cursor already moved to the position; any exception it
			// throws is logged and null is returned.
			f = newItemInstance(position, mCursor);
			// add fragment item to the collection
			mFragments.put(position, f);
		} catch (Exception ex) {
			log(ex);
		}
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// The slot is set to null rather than removed, so getItemFragment returns null for
		// destroyed pages.
		mFragments.put(position, null);
	}

	/**
	 * Creates an instance of the given fragment class whose arguments are
	 * built from the current row of the cursor.
	 */
	public Frag getDefaultInstance(Class<Frag> fragClass, Cursor cursor)
			throws IllegalAccessException,
			InstantiationException {
		final Frag fragment = fragClass.newInstance();
		fragment.setArguments(Misc.getBundleFromCursor(cursor));
		return fragment;
	}

	/**
	 * Create a new item instance for the given position, with the cursor
	 * moved to that position.
	 */
	public abstract Frag newItemInstance(int position, Cursor cursor);

	@Override
	public int getCount() {
		// A null or closed cursor counts as zero pages.
		return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
	}

	public void changeCursor(Cursor c) {
		final Cursor old = swapCursor(c);
		// old is null when the same cursor was passed in, so the cursor still in use is never
		// closed.
		if (old != null && !old.isClosed()) {
			old.close();
		}
	}

	public Cursor swapCursor(Cursor c) {
		// The same cursor returns null, so changeCursor leaves it open and the cache is kept.
		if (c == mCursor) {
			return null;
		}
		// reset cache
		mFragments.clear();

		final Cursor oldCursor = mCursor;
		mCursor = c;
		if (mCursor != null) {
			notifyDataSetChanged();
		}
		return oldCursor;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so fragments
		// follow the new cursor rows.
		return POSITION_NONE;
	}

	private void log(Exception e) {
		log("", e);
	}

	private void log(String msg, Exception e) {
		Log.e("CursorFragmentPagerAdapter", msg, e);
	}

}
