/*
 * Shows a drawable through an ImageView whose matrix it manages itself. Each measure pass fits the
 * drawable inside the padded view. Two fingers then pinch-zoom it about their midpoint, and one
 * finger pans it once it is zoomed. onMeasure sets the fitted scale and the size limits,
 * onTouchEvent edits mMatrix, and every change goes through update, which clamps the translation
 * and records the image origin that containsImage uses for hit tests.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
	private Drawable mDrawable;
	private float mWidth, mHeight;
	private float mMaxSize;
	int mPrevMoveX, mPrevMoveY;
	float mPrevDistance;
	private float mCurrentX, mCurrentY;
	private float mCurrentWidth, mCurrentHeight;
	private float mMinWidth, mMinHeight;
	private float mInitialScale;
	boolean isMoving, isScaling;
	private Matrix mMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private OnClickListener mOnClickImage;
	private static final float MAX_SCALE_FACTOR = 3;
	private static final float SCALE_THRESHOLD = 0.15f;

	public ScaleImageView(Context context) {
		super(context);
		init();
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Runs from each constructor and after each new image, so the matrix scale type is kept and
	 * mDrawable tracks the current drawable; onMeasure skips all fitting while it is null.
	 */
	public void init(){
		setScaleType(ScaleType.MATRIX);
		mDrawable = getDrawable();
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		init();
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		init();
	}

	/**
	 * The listener is stored here rather than passed to the superclass; onTouchEvent calls it
	 * itself on a release that ended no pinch or pan.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		if (!this.isClickable())
			this.setClickable(true);
		this.mOnClickImage = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mDrawable!=null) {
			float dwidth = mDrawable.getIntrinsicWidth();
			float dheight = mDrawable.getIntrinsicHeight();
			mWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			mHeight = getMeasuredHeight() - getPaddingTop()
					- getPaddingBottom();
			float scale;
			float transX = 0, transY = 0;
			// Example: a 400x200 drawable in a 300x300 content area has ratio 2, not below 1, so
			// the else branch gives scale 0.75, a 300x150 image, transY 75 and mMaxSize 900.
			if (dwidth / dheight < mWidth / mHeight) {
				// Fit to the height and center horizontally
				scale = mHeight / dheight;
				transX = mWidth / 2 - scale * dwidth / 2;
			} else {
				scale = mWidth / dwidth;
				transY = mHeight / 2 - scale * dheight / 2;
			}
			mMinWidth = dwidth * scale;
			mMinHeight = dheight * scale;
			mCurrentWidth = mMinWidth;
			mCurrentHeight = mMinHeight;
			mCurrentX = transX;
			mCurrentY = transY;
			mMaxSize = Math.max(mMinWidth, mMinHeight) * MAX_SCALE_FACTOR;

			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate(transX, transY);
			mInitialScale = scale;
			update();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchCount = event.getPointerCount();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// A pinch starts only if both fingers land inside the image's current bounds; a single
			// finger only records the pan origin.
			if (touchCount >= 2) {
				isScaling = containsImage(event.getX(0), event.getY(0))
						&& containsImage(event.getX(1), event.getY(1));
				if(isScaling){
					mPrevDistance = distance(event.getX(0), event.getX(1),
							event.getY(0), event.getY(1));
					lockScroll(true);
				}
			} else {
				mPrevMoveX = (int) event.getX();
				mPrevMoveY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			// State is reset only when at most one pointer remains.
			if (event.getPointerCount() <= 1) {
				if (!isScaling && !isMoving) {
					if (mOnClickImage != null)
						mOnClickImage.onClick(this);
				}
				isScaling = false;
				isMoving = false;
				lockScroll(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchCount >= 2 && isScaling) {
				float distance = distance(event.getX(0), event.getX(1),
						event.getY(0), event.getY(1));

				// The ratio is relative to the previous move event, e.g. fingers going from 100 to
				// 120 px apart give 1.2, turning a 300 px wide image into 360.
				float scale = distance / mPrevDistance;
				mPrevDistance = distance;

				final float futureWidth = mCurrentWidth * scale;
				final float futureHeight = mCurrentHeight * scale;

				// Bounds are strict, so a step that would reach the fitted size or mMaxSize is
				// dropped whole and the image stays between its fit and three times its larger
				// fitted side.
				if (futureWidth > mMinWidth && futureHeight > mMinHeight
						&& futureWidth < mMaxSize && futureHeight < mMaxSize) {
					mCurrentHeight = futureHeight;
					mCurrentWidth = futureWidth;
					mMatrix.postScale(scale, scale,
							(event.getX(0) + event.getX(1)) * 0.5f,
							(event.getY(0) + event.getY(1)) * 0.5f);
					update();
				}
			} else {
				// Panning needs the matrix scale to differ from the fitted one by more than 0.15,
				// e.g. above 0.9 when the fit was 0.75; since sizes never go below the fit, in
				// practice only a zoomed-in image pans.
				isMoving = !isScaling && containsImage(event.getX(0), event.getY(0)) && Math.abs(getScale() - mInitialScale) > SCALE_THRESHOLD ;
				if (isMoving) {
					int distanceX = mPrevMoveX - (int) event.getX();
					int distanceY = mPrevMoveY - (int) event.getY();

					mPrevMoveX = (int) event.getX();
					mPrevMoveY = (int) event.getY();

					// The move
					mMatrix.postTranslate(-distanceX, -distanceY);
					update();

					lockScroll(true);
				}
			}
		}
		return true;
	}

	/**
	 * Locks the scroll of the page when we scale or translate the image
	 */
	private void lockScroll(boolean lock) {
		getParent().requestDisallowInterceptTouchEvent(lock);
	}

	public void adjustToLimits() {
		// translation
		if (getTranslateX() < -(mCurrentWidth - mWidth)) {
			mMatrix.postTranslate(
					-(getTranslateX() + mCurrentWidth - mWidth), 0);
		}
		if (getTranslateX() > 0) {
			mMatrix.postTranslate(-getTranslateX(), 0);
		}
		if (getTranslateY() < -(mCurrentHeight - mHeight)) {
			mMatrix.postTranslate(
					0, -(getTranslateY() + mCurrentHeight - mHeight));
		}
		if (getTranslateY() > 0) {
			mMatrix.postTranslate(0, -getTranslateY());
		}
		// center
		if (mCurrentWidth < mWidth) {
			mMatrix.postTranslate((mWidth - mCurrentWidth) / 2, 0);
		}
		if (mCurrentHeight < mHeight) {
			mMatrix.postTranslate(0, (mHeight - mCurrentHeight) / 2);
		}
		setImageMatrix(mMatrix);
	}

	private boolean containsImage(float x, float y) {
		return x >= mCurrentX && x <= mCurrentX + mCurrentWidth && y >= mCurrentY
				&& y <= mCurrentY + mCurrentHeight;
	}

	/**
	 * The origin is read after clamping so containsImage tests where the image is really drawn.
	 */
	private void update() {
		adjustToLimits();
		mCurrentX = getTranslateX();
		mCurrentY = getTranslateY();
		setImageMatrix(mMatrix);
	}

	protected float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	protected float getScale() {
		return getValue(mMatrix, Matrix.MSCALE_X);
	}

	protected float getTranslateX() {
		return getValue(mMatrix, Matrix.MTRANS_X);
	}

	protected float getTranslateY() {
		return getValue(mMatrix, Matrix.MTRANS_Y);
	}

	/**
	 * Calculates the distance between two fingers
	 */
	private float distance(float x0, float x1, float y0, float y1) {
		float x = x0 - x1;
		float y = y0 - y1;
		return FloatMath.sqrt(x * x + y * y);
	}
}
