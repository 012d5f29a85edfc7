/*
 * Turns a page bundle into a cursor load and passes the result to hooks that subclasses fill in.
 * loadTab does one of three things: it stores its arguments until onAttach replays them, it swaps
 * in a fresh main fragment of the theme's class when the theme changes, or it restarts the page
 * loader when the page id differs from the last one. The loader callbacks clamp the current source
 * index to the cursor's last row and then call onDataLoaded. A null or empty cursor goes to
 * onErrorLoadingData instead. onLoadingData runs before each new load or swap, and onDestroy drops
 * the loader.
 */
package com.oa.client.ui.main.tablet;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.oa.client.loader.TabCursorLoader;
import com.oa.client.model.OATab;
import com.oa.client.model.table.Page;
import com.oa.client.ui.main.OAMainBaseFragment;

public abstract class OATabletMainBaseFragment extends OAMainBaseFragment{
	
	/**
	 * The same loader id is used by restartLoader and destroyLoader, so an instance has at most
	 * one page load running.
	 */
	private static final int PAGE_LOADER = 6534234;
	protected int mCurrentSource;
	/**
	 * Holds the id of the page last requested; a repeat request for it without a theme change
	 * skips the reload.
	 */
	private String mPageId;
	
	private Bundle mData;
	private int mSourcePosition;
	private boolean mChangeTheme;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mData is non-null only when a loadTab call arrived before the fragment was added.
		if(mData != null){
			loadTab(mData, mSourcePosition, mChangeTheme);
		}
	}
	
	@Override
	public void loadTab(Bundle data, int sourcePosition, boolean changeTheme) {
		
		if(!isAdded()){
			mData = data;
			mSourcePosition = sourcePosition;
			mChangeTheme = changeTheme;			
		}else{
			// Clears the stored call so a later onAttach does not replay a call that has already
			// been handled.
			mData = null;
			mSourcePosition = 0;
			mChangeTheme = false;
			
			String pageId = data.getString(Page.PAGE_ID.fieldName);			
			if(changeTheme){
				onLoadingData();
				OATabletMainBaseFragment fragment = null;
				try {
					// The new fragment gets the same bundle through updateMainView and does its
					// own load; this fragment does not query the page.
					fragment = (OATabletMainBaseFragment) mTabletTheme.getMainFragment().newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				fragment.mTabletTheme = mTabletTheme;
				getOActivity().updateMainView(fragment, data, sourcePosition);
				
			}else if(mPageId == null || !mPageId.equals(pageId)){
				onLoadingData();
				mPageId = pageId;
				
				// The tab must be set before restartLoader, because onCreateLoader builds the
				// TabCursorLoader from mCurrentTab.
				mCurrentTab = OATab.byName(data.getString(Page.TYPE.fieldName));
				Bundle params = new Bundle();			
				params.putString("page", mPageId);
				// Restarting drops any earlier load under PAGE_LOADER, so only the newest page's
				// cursor reaches onLoadFinished.
				getLoaderManager().restartLoader(PAGE_LOADER, params, mPageDataLoader);
			}		
			mCurrentSource = sourcePosition;
		}
	}
	
	LoaderManager.LoaderCallbacks<Cursor> mPageDataLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle params) {
			return new TabCursorLoader(getOActivity(), mCurrentTab, params);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if(data != null){
				if(data.moveToFirst()){
					// Example: a requested source of 5 on a 3-row cursor becomes 2.
					mCurrentSource = mCurrentSource > data.getCount()-1 ? 
							data.getCount()-1 : mCurrentSource;
					onDataLoaded(data);
				}else{
					// An empty cursor is closed and reported through onErrorLoadingData.
					if(!data.isClosed())
						data.close();					
					onErrorLoadingData();
				}		
			}else{
				onErrorLoadingData();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			
		}
	};
	
	@Override
	public void onDestroyView() {
		removeAdBanner();
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// Destroying the loader here stops its callbacks from reaching a fragment that is going
		// away.
		getLoaderManager().destroyLoader(PAGE_LOADER);
		super.onDestroy();
	}
	
	protected abstract void onLoadingData();
	protected abstract void onDataLoaded(Cursor data);
	protected abstract void onErrorLoadingData();
}
