package com.fenrofen.utils.app;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Fragment with support to lock the orientation of the activity from
 * inside the fragment
 */
public class OrientableFragment extends FixedFragment {
	
	private int mCurrentOrientation;
	private Integer mForcedOrientation;
	/**
	 * Stays -1 until onAttach stores the activity's requested orientation.
	 */
	private int mActivityOrientation = -1;

	/*
	 * (non-Javadoc)
	 * Initializes the current orientation
	 */
	@Override
	public void onAttach(Activity activity) {
		// Captures the activity's requested orientation before this fragment can change it, so
		// releaseOrientation restores the activity's own value.
		init(activity);
		super.onAttach(activity);
	}
	
	/**
	 * Initializes some of the fields
	 * 
	 * @param activity the activity to get the orientation from
	 */
	private void init(Activity activity) {
		mCurrentOrientation = activity.getResources().getConfiguration().orientation;
		mActivityOrientation = activity.getRequestedOrientation();
	}
	
	/**
	 * Locks the screen orientation, same function as calling {@link android.app.Activity#setRequestedOrientation(int)}
	 * but from this fragment, which restores the activity's original orientation when the fragment is paused.
	 * 
	 * <p>This method won't forcefully lock the orientation if this fragment isn't currently alive.</p>
	 * 
	 * @param orientation the desired orientation wanted
	 */
	public void lockOrientation(int orientation) {
		// Stored even when isAlive() is false; onResume applies it later.
		mForcedOrientation = orientation;
		// Don't modify the orientation if the fragment isn't even alive
		if(isAlive()) {
			forceOrientation();
		}
	}
	
	/**
	 * Removes any desired orientation from force mode
	 */
	public void unlockOrientation() {
		if(isAlive()) {
			releaseOrientation();
		}
		// Cleared only after releasing, because releaseOrientation does nothing once the forced
		// orientation is null.
		mForcedOrientation = null;
	}
	
	/**
	 * Forcefully sets the desired orientation if it is desired
	 */
	public void forceOrientation() {
		if(mForcedOrientation != null) {
			getActivity().setRequestedOrientation(mForcedOrientation);
		}
	}
	
	/**
	 * Releases any orientation desire if it was set, reverts back to the activity's
	 * original orientation.
	 */
	public void releaseOrientation() {
		if(mForcedOrientation != null) {
			// Restores only when a lock was set, so the activity's own orientation requests are
			// left alone when nothing was locked.
			getActivity().setRequestedOrientation(mActivityOrientation);
		}
	}
	
	/**
	 * Retrieves the current orientation
	 * 
	 * @return the orientation, {@link Configuration#ORIENTATION_LANDSCAPE} or 
	 * {@link Configuration#ORIENTATION_PORTRAIT} or {@link Configuration#ORIENTATION_UNDEFINED}
	 */
	public int getOrientation() {
		return mCurrentOrientation;
	}
	
	/*
	 * (non-Javadoc)
	 * Lock the orientation at start
	 */
	@Override
	public void onResume() {
		forceOrientation();
		super.onResume();
	}
	
	/*
	 * (non-Javadoc)
	 * Restores the original orientation
	 */
	@Override
	public void onPause() {
		// Released on every pause and reapplied in onResume, so the lock holds only while the
		// fragment is resumed.
		releaseOrientation();
		super.onPause();
	}
	
	/*
	 * (non-Javadoc)
	 * Updates the orientation
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// onOrientationChanged runs only when the orientation value actually differs; other
		// configuration changes skip it.
		if(newConfig.orientation != mCurrentOrientation) {
			mCurrentOrientation = newConfig.orientation;
			onOrientationChanged(mCurrentOrientation);
		}
	}
	
	/**
	 * Called once the orientation changes
	 * 
	 * @param newOrientation the new orientation that changed
	 */
	@SuppressWarnings("static-method")
	protected void onOrientationChanged(int newOrientation) {
		// nothing
	}
}
