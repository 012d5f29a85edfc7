/*
 * Adds to the support Fragment a destroyed flag, kept by onAttach and onDestroy, that isAlive
 * combines with getActivity, so work that finishes late can check before touching the activity.
 * runOnUiThread brings such work to the main thread, and restartView rebuilds the content inside
 * the frame that holds it.
 */
package com.fenrofen.utils.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Support {@link Fragment} with the helpers that code running after the fragment may be gone
 * needs: whether it is still alive, running work on the UI thread and building its view again.
 */
public class FixedFragment extends Fragment {

	/**
	 * Set in onDestroy and cleared when the fragment is attached again.
	 */
	private boolean mDestroyed;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cleared on attach, so a fragment attached again after being destroyed counts as alive.
		mDestroyed = false;
	}

	@Override
	public void onDestroy() {
		// Set before super.onDestroy, so anything the super call sets off already sees the
		// fragment as dead.
		mDestroyed = true;
		super.onDestroy();
	}

	/**
	 * @return true while the fragment is attached to its activity and not destroyed, so
	 * {@link #getActivity()} can be used
	 */
	public boolean isAlive() {
		return getActivity() != null && !mDestroyed;
	}

	/**
	 * Drops the fragment's current view and builds it again through
	 * {@link #onCreateView(LayoutInflater, ViewGroup, android.os.Bundle)} and
	 * {@link #onViewCreated(View, android.os.Bundle)}. The support library hands the view that
	 * onCreateView returns to the container inside a frame, {@link #getView()}; the new view
	 * replaces the old one inside that frame. Does nothing while the fragment has no view.
	 */
	public void restartView() {
		final View view = getView();
		if (view instanceof ViewGroup) {
			final ViewGroup frame = (ViewGroup) view;
			// The old content goes first, so the frame holds only the new view.
			frame.removeAllViews();
			// The saved state passed is null, so the rebuilt view starts without saved state.
			final View content = onCreateView(LayoutInflater.from(getActivity()), frame, null);
			if (content != null) {
				frame.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				onViewCreated(content, null);
			}
		}
	}

	/**
	 * Runs the action at once when called on the UI thread, otherwise posts it to the UI thread.
	 */
	public void runOnUiThread(Runnable action) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			// A posted action runs later, and the fragment may be gone by then; isAlive tells.
			new Handler(Looper.getMainLooper()).post(action);
		}
	}
}
