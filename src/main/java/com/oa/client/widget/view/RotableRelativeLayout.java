/*
 * Turns every child of a RelativeLayout by mAngle degrees and shrinks it to fit, by giving the
 * framework a static transformation matrix for each child. Touches are mapped through the inverse
 * turn before dispatch. onMeasure derives the scale factors from the angle.
 * getChildStaticTransformation uses them for drawing, and dispatchTouchEvent uses them through
 * adjustCoords. setLockRatio chooses whether both paths use one uniform scale or separate width
 * and height scales.
 */
package com.oa.client.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RotableRelativeLayout extends RelativeLayout {

	final public static boolean DEBUG = false;

	/**
	 * mWidthScale and mHeightScale are per-axis fit factors and mScale is the smaller of the two;
	 * all three are set in onMeasure.
	 */
	float mAngle,  //rotation angle, around it's center, in degrees
	mScale = 1.f, mWidthScale = 1.f, mHeightScale = 1.f;

	float[] mCoordsBefore, mCoordsAfter;

	int mWidth, mHeight;

	boolean mLockRatio = true;

	//	-------------------------------
	//	Init
	//	-------------------------------

	public RotableRelativeLayout(Context context) {
		super(context);
		init();
	}

	public RotableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RotableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		// Without static transformations enabled, the framework never asks
		// getChildStaticTransformation for a matrix. setWillNotDraw(false) lets this group run its
		// own drawing.
		setStaticTransformationsEnabled(true);
		setWillNotDraw(false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View v, Drawable d){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			v.setBackground(d);
		}else{
			v.setBackgroundDrawable(d);
		}
	}

	public void setAngle(float angle){
		mAngle = angle;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onFinishInflate() {

		// Only children present after inflation are checked; any CENTER_CROP ImageView among them
		// is put on a software layer.
		for (int i = 0; i < getChildCount(); i++){
			View child = getChildAt(i);

			if(child instanceof ImageView && ((ImageView) child).getScaleType() == ImageView.ScaleType.CENTER_CROP ){
				ViewCompat.setLayerType(child, ViewCompat.LAYER_TYPE_SOFTWARE, null);
			}
		}
	}

	public float getAngle(){
		return mAngle;
	}

	/**
	 * Set whether the angle transformation will be applied to the view's
	 * size as a whole, or with a different vertical / horizontal scale
	 * 
	 * @param lockRatio
	 */
	public void setLockRatio(boolean lockRatio){
		// Only triggers a redraw, since the scales were already computed in onMeasure. Both the
		// drawing matrix and the touch mapping read the flag directly.
		mLockRatio = lockRatio;
		invalidate();
	}

	//	-------------------------------
	//	Drawing
	//	-------------------------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//do an initial width and height
		mWidth = getMeasuredWidth();
		// The sizes read here come from the previous measure pass, so on a first pass with zero
		// sizes the scales stay at 1. Example: 200x100 content at 90 degrees gives a 100x200 box,
		// so mWidthScale is 2, mHeightScale is 0.5 and mScale is 0.5.
		mHeight = getMeasuredHeight();
		if(mWidth != 0 && mHeight != 0){
			mWidth -= getPaddingLeft() + getPaddingRight();
			mHeight -= getPaddingTop() + getPaddingBottom();

			double radians = Math.toRadians(mAngle);
			int width = (int) (Math.abs(mWidth * Math.cos(radians)) + Math.abs(mHeight * Math.sin(radians)));
			int height = (int) (Math.abs(mWidth * Math.sin(radians)) + Math.abs(mHeight * Math.cos(radians)));

			setMeasuredDimension(width, height);

			mWidthScale = (float) mWidth / width;
			mHeightScale = (float) mHeight / height;
			
			mScale = Math.min(mWidthScale, mHeightScale);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float[] coords = new float[2];

		// The rebuilt event carries every pointer, each at its mapped coordinates.
		int count = ev.getPointerCount();
		int[] ids = new int[count];
		MotionEvent.PointerCoords[] pcs = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++){
			ids[i] = ev.getPointerId(i);
			pcs[i] = new MotionEvent.PointerCoords();
			ev.getPointerCoords(i, pcs[i]);
			coords[0] = pcs[i].x;
			coords[1] = pcs[i].y;
			adjustCoords(coords);
			pcs[i].x = coords[0];
			pcs[i].y = coords[1];
		}
		// The rebuilt event keeps the original times, action, pointer ids, meta state, flags and
		// source; only the pointer positions differ.
		MotionEvent evt = MotionEvent.obtain(ev.getDownTime(), 
				ev.getEventTime(), ev.getAction(), count, ids, pcs, 
				ev.getMetaState(),
				ev.getXPrecision(), ev.getYPrecision(), 
				ev.getDeviceId(), ev.getEdgeFlags(), ev.getSource(), ev.getFlags());

		return super.dispatchTouchEvent(evt); //dispatch the fake touch event
	}

	//	-------------------------------
	//	Rotation fixes
	//	-------------------------------

	private void adjustCoords(float[] coords){
		// Moves a point from this view's space into the children's unturned space: take the offset
		// from the view center, divide it by the scale, rotate it by minus mAngle, then shift it
		// back. Example: in a 200x200 view at 90 degrees with scale 1, the point (200, 100)
		// becomes (100, 0), the top-center spot before the turn.
		float xTran = coords[0];
		float yTran = coords[1];

		// Setup rotation matrix
		float px = getWidth() * 0.5f;
		float py = getHeight() * 0.5f;
		float rad = (float) Math.toRadians(-mAngle);
		float sin = (float) Math.sin(rad), cos = (float) Math.cos(rad);

		// Rotate touch point around center
		float newX = xTran - px;
		float newY = yTran - py;

		if(mLockRatio){
			newX *= 1.f / mScale;
			newY *= 1.f / mScale;
		}else{
			newX *= 1.f / mWidthScale;
			newY *= 1.f / mHeightScale;
		}

		xTran = ((newX * cos) - (newY * sin));
		yTran = (newX * sin) + (newY * cos);

		xTran += px;
		yTran += py;

		coords[0] = xTran;
		coords[1] = yTran;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.setTransformationType(Transformation.TYPE_MATRIX);

		Matrix mat = t.getMatrix();
		mat.reset();

		float[] coords = new float[2];

		coords[0] = child.getLeft();
		coords[1] = child.getTop();
		adjustCoords(coords);

		// The translation is the gap between the child's corner and that corner's inverse-mapped
		// position. Scale and rotation follow; the angle is taken modulo 360, so 450 becomes 90
		// and -450 becomes -90.
		float x = child.getLeft() - coords[0];
		float y = child.getTop() - coords[1];
		mat.setTranslate(x, y);

		if(mLockRatio){
			mat.postScale(mScale, mScale);
		}else{
			mat.postScale(mWidthScale, mHeightScale);
		}

		mat.postRotate(mAngle % 360f);

		// Returning true tells the framework to apply this matrix when drawing the child.
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

}
