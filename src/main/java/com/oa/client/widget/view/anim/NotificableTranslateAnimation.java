/*
 * Resolves its start and end points once the view's and parent's sizes are known. On each frame it
 * hands the interpolated point to a listener and leaves the Transformation untouched. The
 * constructor keeps its own copy of the eight type and value arguments so initialize can resolve
 * them here. setListener may be called at any time; with no listener, frames pass without effect.
 */
package com.oa.client.widget.view.anim;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * A TranslateAnimation that does not move its view: at each step it tells its listener the
 * position between the start and end points, and the view draws itself there (MagicButton).
 */
public class NotificableTranslateAnimation extends TranslateAnimation {

	/**
	 * Receives the animated position at each step of the animation.
	 */
	public interface OnPositionChangedListener {
		void onPositionChanged(float interpolatedTime, float x, float y);
	}

	private final int mFromXType;
	private final float mFromXValue;
	private final int mToXType;
	private final float mToXValue;
	private final int mFromYType;
	private final float mFromYValue;
	private final int mToYType;
	private final float mToYValue;

	private float mFromX;
	private float mToX;
	private float mFromY;
	private float mToY;

	private OnPositionChangedListener mListener;

	public NotificableTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
			int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		mFromXType = fromXType;
		mFromXValue = fromXValue;
		mToXType = toXType;
		mToXValue = toXValue;
		mFromYType = fromYType;
		mFromYValue = fromYValue;
		mToYType = toYType;
		mToYValue = toYValue;
	}

	public void setListener(OnPositionChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// resolveSize turns each value into pixels by its type. For example, RELATIVE_TO_PARENT
		// 0.5 with a parent 400 wide gives 200, while ABSOLUTE keeps the value as it is.
		mFromX = resolveSize(mFromXType, mFromXValue, width, parentWidth);
		mToX = resolveSize(mToXType, mToXValue, width, parentWidth);
		mFromY = resolveSize(mFromYType, mFromYValue, height, parentHeight);
		mToY = resolveSize(mToYType, mToYValue, height, parentHeight);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mListener != null) {
			// interpolatedTime has already passed through the interpolator; going from 0 to 200, a
			// time of 0.25 gives x = 50.
			mListener.onPositionChanged(interpolatedTime,
					mFromX + (mToX - mFromX) * interpolatedTime,
					mFromY + (mToY - mFromY) * interpolatedTime);
		}
	}
}
