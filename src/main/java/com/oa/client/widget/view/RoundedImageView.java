/*
 * Clips the image's drawing to a rounded rectangle the size of the view. setRoundedCorners fills
 * the per-corner radii and a flag, then asks for a redraw. onDraw builds the clip path from the
 * current width and height on every draw, so the clip follows size changes without any other hook.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its content clipped to rounded corners; which corners are rounded and
 * their radius (px) are chosen with {@link #setRoundedCorners}.
 */
public class RoundedImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private final float[] mRadii = new float[8];
	private boolean mRounded;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRoundedCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight, int radius) {
		// Path radii go in x/y pairs: top-left, top-right, bottom-right, bottom-left.
		mRadii[0] = mRadii[1] = topLeft ? radius : 0;
		mRadii[2] = mRadii[3] = topRight ? radius : 0;
		mRadii[4] = mRadii[5] = bottomRight ? radius : 0;
		mRadii[6] = mRadii[7] = bottomLeft ? radius : 0;
		// A radius of zero or less, or no corner chosen, turns clipping off, so onDraw takes the
		// plain branch.
		mRounded = radius > 0 && (topLeft || topRight || bottomLeft || bottomRight);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRounded) {
			// Restoring to this save count keeps the clip from reaching later drawing on the same
			// canvas.
			final int save = canvas.save();
			mRect.set(0, 0, getWidth(), getHeight());
			mClipPath.reset();
			mClipPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
			canvas.clipPath(mClipPath);
			super.onDraw(canvas);
			canvas.restoreToCount(save);
		} else {
			super.onDraw(canvas);
		}
	}
}
