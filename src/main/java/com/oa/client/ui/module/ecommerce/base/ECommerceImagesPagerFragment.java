/*
 * Base fragment that loads image rows for the current page through a loader and shows them in a
 * ViewPager supplied by a subclass. A subclass calls loadImagesInto with its pager, which restarts
 * the images loader; the result either fills the pager through one reused adapter or hides the
 * pager when there are no rows. The loader and the adapter's cursor are released in onDestroy.
 */
package com.oa.client.ui.module.ecommerce.base;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.oa.client.loader.ecommerce.ECommerceImagesLoader;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.widget.adapter.ecommerce.ECommerceImagesPagerAdapter;

public abstract class ECommerceImagesPagerFragment extends OANavigableItemBaseFragment {

	private static final int IMAGES_LOADER = 15968842;

	private ViewPager mImagesPager;

	private ECommerceImagesPagerAdapter mAdapter;

	protected void loadImagesInto(ViewPager pager) {
		// Checked up front so onLoadFinished, which uses mImagesPager without a check, never meets
		// a null pager.
		if (pager == null)
			throw new NullPointerException("pager must not be null");
		mImagesPager = pager;
		// Restarting means each call reloads for the current page instead of reusing an earlier
		// cursor.
		getLoaderManager().restartLoader(IMAGES_LOADER, null, mImageLoader);
	}

	private LoaderManager.LoaderCallbacks<Cursor> mImageLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new ECommerceImagesLoader(getActivity(), mNavigableListener.getInstance()
					.getPageId());
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// moveToFirst is false for an empty cursor, so zero rows hides the pager.
			if (data != null && data.moveToFirst()) {
				mImagesPager.setVisibility(View.VISIBLE);
				// The adapter is created once. Later loads swap its cursor and attach it to the current pager.
				if (mAdapter == null) {
					mAdapter = new ECommerceImagesPagerAdapter(data,
							ECommerceTables.ECommercePageImages.URL.fieldName, false);
					mAdapter.setScale(ImageView.ScaleType.CENTER_CROP);
					mImagesPager.setAdapter(mAdapter);
				}
				else {
					mAdapter.changeCursor(data);
					if (mImagesPager.getAdapter() != mAdapter)
						mImagesPager.setAdapter(mAdapter);
				}
			}
			else
				mImagesPager.setVisibility(View.GONE);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getLoaderManager().destroyLoader(IMAGES_LOADER);
		// Detaches the last cursor from the adapter once the fragment is destroyed.
		if (mAdapter != null)
			mAdapter.changeCursor(null);
	}
}
