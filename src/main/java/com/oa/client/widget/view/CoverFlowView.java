/*
 * Gives each child of a Gallery its own static transformation. getChildStaticTransformation
 * measures how far the child's centre sits from the gallery's centre, which onSizeChanged records.
 * transformImage turns that distance into a rotation about the vertical axis, a push into depth
 * and a fade. One graphics Camera is reused for every child, saved and restored around each use.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A horizontal cover flow: a Gallery whose selected item faces the viewer in the centre while the
 * items beside it are turned away, pushed back and faded the further they are from the centre.
 */
@SuppressWarnings("deprecation")
public class CoverFlowView extends Gallery {

	/** Largest turn of a side item, in degrees */
	private static final int MAX_ROTATION = 60;

	/** Depth a side item is pushed back at the largest turn */
	private static final float MAX_DEPTH = 120f;

	private final Camera mCamera = new Camera();
	private int mCenter;

	public CoverFlowView(Context context) {
		super(context);
		init();
	}

	public CoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverFlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Without this the Gallery never calls getChildStaticTransformation; full unselected alpha
		// and zero spacing leave all fading and placement to the transformation.
		setStaticTransformationsEnabled(true);
		setUnselectedAlpha(1f);
		setSpacing(0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCenter = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = child.getLeft() + child.getWidth() / 2;
		final int childWidth = child.getWidth();

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);

		float rotation = 0f;
		if (childWidth > 0 && childCenter != mCenter) {
			// One child width off centre gives the full turn: a 200 px child whose centre lies 100
			// px left of the gallery's centre turns 30 degrees, and any offset beyond 200 px is
			// clamped to 60.
			rotation = ((float) (mCenter - childCenter) / childWidth) * MAX_ROTATION;
			if (Math.abs(rotation) > MAX_ROTATION) {
				rotation = rotation < 0 ? -MAX_ROTATION : MAX_ROTATION;
			}
		}
		transformImage(child, t, rotation);
		// Keeps the children redrawn while the flow scrolls.
		child.invalidate();
		return true;
	}

	private void transformImage(View child, Transformation t, float rotation) {
		final Matrix matrix = t.getMatrix();
		final int width = child.getWidth();
		final int height = child.getHeight();
		final float turn = Math.abs(rotation) / MAX_ROTATION;

		mCamera.save();
		mCamera.translate(0f, 0f, MAX_DEPTH * turn);
		mCamera.rotateY(rotation);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Shifting before and after the camera matrix moves the pivot of the rotation from the
		// child's top-left corner to its centre.
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);

		// Alpha falls from 1 at the centre to 0.5 at the full turn.
		t.setAlpha(1f - 0.5f * turn);
	}
}
