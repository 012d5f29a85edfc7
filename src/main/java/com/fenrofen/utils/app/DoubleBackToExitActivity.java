package com.fenrofen.utils.app;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.fenrofen.utils.R;
import com.fenrofen.utils.notification.Toaster;

/**
 * Base activity that provides the ability to perform double-pressing back to exit. In addition 
 * to that, if there are Fragments in the back-stack, a back event will be swallowed by this 
 * activity and the back stack will be popped.
 */
public class DoubleBackToExitActivity extends FragmentActivity {

	/* Maximum time allowed between back events for double back */
	public static final long DEFAULT_MAX_DELAY_BETWEEN_BACK = 1750;
	
	/* Min time required between back events for double back */
	public static final long DEFAULT_MIN_DELAY_BETWEEN_BACK = 550;
	
	/**
	 * Starts at 0, so the first press always sees a difference far above the maximum and shows the
	 * toast.
	 */
	private long mFirstBack;
	/**
	 * Both delays are milliseconds, compared against differences of System.currentTimeMillis().
	 */
	private float mMaxDelay = DEFAULT_MAX_DELAY_BETWEEN_BACK, mMinDelay = DEFAULT_MIN_DELAY_BETWEEN_BACK;
	private Toast mToast;
	
	/*
	 * (non-Javadoc)
	 * Detects back events and if allowed, it shows a toast to press again to exit
	 */
	@Override
	public void onBackPressed() {
		// If there were any fragments in the stack, pop them
		if(!getSupportFragmentManager().popBackStackImmediate()) {
			long cTime = System.currentTimeMillis();
			long diff = cTime - mFirstBack;
			// Example with the defaults: a press 300 ms after the first is ignored and leaves the
			// window open. One at 800 ms exits. One at 2000 ms restarts the window with a new
			// toast.
			if(diff > mMaxDelay) {
				// First backpress or first backpress after a long time, show toast
				mFirstBack = cTime;
				showToast();
			} else if(diff <= mMaxDelay && diff > mMinDelay) {
				// There was a second back-press within the accepted window, exit
				finish();
			}
		}
	}
	
	/**
	 * Simple method for showing the toast, cancelling the previous one if any
	 */
	private void showToast() {
		// Cancel the previous toast so they don't pile up
		if(mToast != null) {
			mToast.cancel();
		}
		mToast = getToast();
		mToast.show();
	}
	
	/**
	 * Constructs a new {@link Toast} to show to the user
	 * 
	 * @return a toast
	 */
	protected Toast getToast() {
	    return Toaster.with(this).setText(R.string.back_to_exit_msg)
	    	.setGravity(Gravity.BOTTOM, 0, 45)
	    	.setDuration(Toaster.Duration.SHORT)
	    	.build();
	}
	
	/**
	 * Allows to modify the time that is used to compare the times between the last back-press 
	 * to catch a front-back double press
	 * 
	 * @param time the maximum time allowed to wait for the second back press in order to register 
	 * a double back-press
	 */
	public void setMaxTimeToExitOnBack(float time) {
		mMaxDelay = time;
	}
	
	/**
	 * Allows to modify the minimum time that will be required between two back presses in order to 
	 * be accepted as a double back press.
	 * 
	 * @param time the minimum time to wait between back-presses
	 */
	public void setMinTimeToExitOnBack(float time) {
		mMinDelay = time;
	}
	
	/*
	 * (non-Javadoc)
	 * Also cancels the toast if active when finishing
	 */
	@Override
	public void finish() {
		// Cancelling here keeps the toast from staying on screen after the activity closes.
		if(mToast != null) mToast.cancel();
		super.finish();
	}
}
