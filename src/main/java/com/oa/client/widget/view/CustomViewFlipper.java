/*
 * Shows one child at a time and flips to another with a FlipAnimation. Children do not exist yet
 * when the constructors call init, so onFinishInflate repeats it to show only the first child.
 * showNext and showPrevious step the index by one and pass it to animateView.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.oa.client.widget.view.anim.FlipAnimation;

public class CustomViewFlipper extends RelativeLayout {

	private int mCurrentView = 0;

	public CustomViewFlipper(Context context) {
		super(context);
		init();
	}

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	public int getDisplayedChild() {
		return mCurrentView;
	}

	public View getCurrentView() {
		return getChildAt(mCurrentView);
	}

	public void showNext() {
		animateView(mCurrentView + 1, false);
	}

	public void showPrevious() {
		animateView(mCurrentView - 1, true);
	}

	/**
	 * An index with no child does nothing. mCurrentView changes at once, but the old and new views
	 * swap visibility only when the 700 ms animation ends.
	 */
	public void animateView(int index, boolean reverse) {
		final View currView = getCurrentView();
		final View nextView = getChildAt(index);

		if (nextView != null) {
			mCurrentView = index;

			FlipAnimation anim = new FlipAnimation(currView, nextView, 700L);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					currView.setVisibility(GONE);
					nextView.setVisibility(VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			if (reverse)
				anim.reverse();
			nextView.startAnimation(anim);
		}
	}
}
