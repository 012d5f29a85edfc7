/*
 * Rotates a view's drawing about its vertical centre line with a Camera, and switches which of two
 * views is visible at the midpoint. initialize runs before the first frame and sets the centre and
 * the Camera that applyTransformation uses.
 */
package com.oa.client.widget.view.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around its vertical axis: the first half of the animation turns the "from" view
 * away, at half way "from" is hidden and "to" is shown, and the second half turns "to" in.
 * {@link #reverse()} swaps the two views and the turning direction.
 */
public class FlipAnimation extends Animation {

	private Camera mCamera;
	private View mFromView;
	private View mToView;
	private float mCenterX;
	private float mCenterY;
	private boolean mForward = true;

	public FlipAnimation(View fromView, View toView, long duration) {
		mFromView = fromView;
		mToView = toView;
		setDuration(duration);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void reverse() {
		mForward = false;
		final View aux = mToView;
		mToView = mFromView;
		mFromView = aux;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2f;
		mCenterY = height / 2f;
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = 180f * interpolatedTime;
		// From half way the angle is shifted back by 180 so the incoming view starts edge-on. At
		// t=0.75 the angle is 135-180=-45, forward negates it to 45, and it reaches 0 at the end.
		// The visibility switch repeats on every later frame.
		if (interpolatedTime >= 0.5f) {
			degrees -= 180f;
			mFromView.setVisibility(View.GONE);
			mToView.setVisibility(View.VISIBLE);
		}
		if (mForward) {
			degrees = -degrees;
		}

		final Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// The Camera's matrix turns about the origin, so the centre is moved there first and back
		// afterwards to turn about the view's middle.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
