package com.oa.client.widget.adapter.base;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.oa.client.widget.picasso.ImageLoadedCallback;
import com.oa.client.widget.picasso.PicassoCallback;

/**
 * Abstract CursorAdapter able to notify an AdapterCallback when it's finished loading its views and images
 */
@Deprecated
public abstract class AdvCursorAdapter extends CursorAdapter {
	private PicassoCallbackWrapper mPicassoWrapper = new PicassoCallbackWrapper();
	private AdapterCallback mAdapterCallback;
	/**
	 * mViewCount counts newView calls and mViewBind counts bindView calls. Views count as finished
	 * when the two are equal, so rebinding a recycled view raises only mViewBind.
	 */
	private int mViewBind;
	private int mViewCount;
	
	/**
	 * Callback notified when newView() and bindView() are executed for every item in the adapter.
	 * If the Picasso callback has been initialized, it is notified once every image has been loaded
	 * or counted with forcePicassoCount() instead.
	 */
	public interface AdapterCallback {
		/** Notified when the adapter has finished calling newView() and bindView() for every item of its parent */
		void onFinishLoadingViews ();
	}
	
	private class PicassoCallbackWrapper {
		private ImageLoadedCallback mCallback;
		private int mNumItems = 0;
		
		public void addToCount () {
			// Image loads and forced counts share mNumItems. The callback fires only on the
			// increment that makes it equal mViewCount.
			if (++mNumItems == mViewCount && mAdapterCallback != null) {
				mAdapterCallback.onFinishLoadingViews ();
			}
		}
		
		public void initCallback () {
			if (mCallback == null) {
				// The item count is taken once, when the callback is first created. Later cursors
				// do not update it.
				mCallback = new ImageLoadedCallback (new PicassoCallback () {
					@Override
					public void onImageLoaded () {
						if (++mNumItems == mViewCount && mAdapterCallback != null) {
							mAdapterCallback.onFinishLoadingViews ();
						}
					}
					
					@Override
					public void onFinishLoadingImages() {
						
					}
				}, getCount());
			}
		}
		
		public void destroyCallback () {
			mCallback = null;
			mNumItems = 0;
		}
		
		public ImageLoadedCallback getCallback () {
			return mCallback;
		}
	}
	
	public AdvCursorAdapter (Context context, Cursor c, int flags, AdapterCallback callback) {
		super (context, c, flags);
		mAdapterCallback = callback;
		this.resetCounters();
	}
	
	@Override
	public View newView (Context context, Cursor cursor, ViewGroup parent) {
		mViewCount++;
		return newView (cursor, parent);
	}
	
	@Override
	public void bindView (View view, Context context, Cursor cursor) {
		bindView (view, cursor);
		mViewBind++;
		// Once the Picasso callback exists, completion is reported from image counts instead of
		// from here.
		if (mViewBind == mViewCount && mPicassoWrapper.getCallback() == null && mAdapterCallback != null) {
			mAdapterCallback.onFinishLoadingViews ();
		}
	}
	
	private void resetCounters () {
		mViewBind = 0;
		mViewCount = 0;
		mPicassoWrapper.mNumItems = 0;
	}
	
	@Override
	public void changeCursor (Cursor cursor) {
		// Counters restart before the new cursor triggers fresh newView and bindView calls.
		resetCounters ();
		super.changeCursor (cursor);
	}
	
	@Override
	public Cursor swapCursor (Cursor newCursor) {
		resetCounters ();
		return super.swapCursor (newCursor);
	}
	
	/** Returns the ImageLoadedCallback used by all Picasso instances after initCallback() has been executed */
	public ImageLoadedCallback getPicassoCallback () {
		return mPicassoWrapper.getCallback();
	}
	
	/** Tells the adapter that it has already finished adding one view */
	public void forcePicassoCount () {
		mPicassoWrapper.addToCount ();
	}
	
	/** Initializes the Picasso callback */
	public void initPicassoCallback () {
		mPicassoWrapper.initCallback ();
	}
	
	public abstract void bindView (View view, Cursor cursor);
	public abstract View newView (Cursor cursor, ViewGroup parent);
}
