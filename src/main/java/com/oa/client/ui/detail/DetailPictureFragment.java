/*
 * Shows a swipeable gallery of pictures in a ViewPager, starting at a position given in the
 * arguments. initData reads the data key, start position and source tab, then restarts a loader
 * whose cursor feeds DetailPicturePagerAdapter; reload repeats this with new parameters. Share
 * text built from a picture's link and title is set on each load and on each page change, and
 * share() sends it. Tapping an image acts like the back button.
 */
package com.oa.client.ui.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oa.client.R;
import com.oa.client.loader.PicturesDataLoader;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.DataHelper.RowData;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.PictureTables.PictureData;
import com.oa.client.ui.base.OAInnerThemeFragment;
import com.oa.client.widget.adapter.detail.DetailPicturePagerAdapter;

public class DetailPictureFragment extends OAInnerThemeFragment implements Reloadable, Shareable, LoaderCallbacks<Cursor>
{
	public static final String DATA_KEY = "data";
	public static final String SELECTED_ITEM_POSITION = "selectedItemPosition";
	public static final String FROM_MAINTAB = "from_maintab";
	/**
	 * Loader id restarted in initData and destroyed in onDestroy.
	 */
	private static final int PICTURES_LOADER = 124476493;
	private DetailPicturePagerAdapter mAdapter;
	private String mDataKey;
	/**
	 * Position selected again after every finished load, so a reload keeps the requested picture.
	 */
	private int mCurrentPosition;
	private ViewPager mPager;
	/**
	 * Source tab passed to the loader, the adapter and DataHelper so rows are read the right way.
	 */
	private OATab from;
	/**
	 * Empty until the first load finishes; share does nothing until then.
	 */
	private String mShareText;
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.detail_picture_fragment, container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState)
	{
		mPager = (ViewPager) view.findViewById(R.id.photoGallery);
		mPager.setOnPageChangeListener(mOnPageChangeListener);
		initData(getArguments());
	}
	
	private View.OnClickListener mImageClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			getOActivity().onBackPressed();
		}
	};

	private void initData(Bundle params)
	{
		// With null parameters nothing is loaded and the pager stays empty.
		if (params != null)
		{
			mDataKey = params.getString(DATA_KEY);
			mCurrentPosition = params.getInt(SELECTED_ITEM_POSITION);
			from = (OATab) params.getSerializable(FROM_MAINTAB);
			// restartLoader makes a new loader each time, so onCreateLoader picks up the data key
			// and tab just read.
			getLoaderManager().restartLoader(PICTURES_LOADER, null, this);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// The loader is destroyed before the adapter drops its cursor, and the share button is
		// hidden since there is nothing left to share.
		getLoaderManager().destroyLoader(PICTURES_LOADER);
		hideShareButton();
		
		if (mAdapter != null)
		{
			mAdapter.changeCursor(null);
			mAdapter = null;
		}
		
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle params)
	{
		return new PicturesDataLoader(getOActivity(), mDataKey, from);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				// The first row sets the initial share text; its image falls back to altImage when
				// image is null.
				RowData data = DataHelper.getRowData(cursor, from);
				processShareTitle(data.title, (data.image != null ? data.image : data.altImage));
				
				// The adapter is made once; later loads swap the cursor into it.
				if (mAdapter == null)
				{
					mAdapter = new DetailPicturePagerAdapter(getOActivity(), cursor, from, mImageClick);
					mPager.setAdapter(mAdapter);
				}
				else
					mAdapter.changeCursor(cursor);

				mPager.setCurrentItem(mCurrentPosition);
				showShareButton();
			}
			else if (!cursor.isClosed())
				cursor.close();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		//nothing to do
	}

	@Override
	public void reload(Bundle params)
	{
		initData(params);
	}

	/** OnPageChangeListener used to update the share text for the selected picture */
	private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

		public void onPageScrollStateChanged(int state){}

		public void onPageSelected(int position)
		{
			Bundle data = mAdapter.getItemData(position);
			// Rebuilds the share text from the picture now shown, so share() always refers to the
			// selected page.
			processShareTitle(data.getString(PictureData.TITLE.fieldName), data.getString(PictureData.PICTURE.fieldName));
		}
	};
	
	private void processShareTitle(String title, String link)
	{
		// The share format receives, in order, the picture link, its title and the app URL.
		mShareText = String.format(getString(R.string.share_text_photo), link, title, OAConfig.getAppUrl());
	}

	@Override
	public void share()
	{
		if (!TextUtils.isEmpty(mShareText))
			shareData(mShareText, getString(R.string.share_subject_photo));
	}
	
}
