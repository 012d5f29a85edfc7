/*
 * A RelativeLayout that clips its background and children to a rectangle with chosen rounded
 * corners and strokes a border along the top, bottom, sides or all around. generatePaths rebuilds
 * every path when the size changes or setBorderProperties runs; dispatchDraw then paints the
 * background path, the children, clears everything outside the mask, runs any cropping masks and
 * finally strokes the border picked by mBorderType. Views 2048 pixels or more in either dimension
 * get no paths and fall back to a plain background color. Optional maximum width and height are
 * enforced after measuring.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.oa.client.widget.view.croppable.BaseCroppingMask;
import com.oa.client.widget.view.croppable.CircleCroppingMask;

import java.util.ArrayList;
import java.util.Iterator;

public class BorderedRelativeLayout extends RelativeLayout {
	/**
	 * The border types are matched by exact value in switch statements, so OR-ing them together
	 * matches no case and draws no border or rounded corners.
	 */
	public static final int TOP = 0x01;
	public static final int BOTTOM = 0x02;
	public static final int SIDE = 0x04;
	public static final int FULL = 0x08;
	private static final int MAX_PATH_SIZE_IN_PIXELS = 2048;
	
	private Path topBorder;
	private Path bottomBorder;
	private Path sideBorder;
	private Path fullBorder;
	private Paint mBorderPaint;
	private Paint mMaskPaint;
	private Paint mBGPaint;
	private Path mMaskPath;
	private Path mBGPath;
	/**
	 * SIDE is the default, giving two vertical lines and square mask corners.
	 */
	private int mBorderType = SIDE;
	private int mBorderColor;
	private int mBorderSize;
	private int mCornerRadius;
	private ArrayList<BaseCroppingMask> mCropMaskList;
	private int mBGColor;
	/**
	 * Integer.MAX_VALUE means no cap.
	 */
	private int mMaxWidth = Integer.MAX_VALUE;;
	private int mMaxHeight = Integer.MAX_VALUE;;

	public BorderedRelativeLayout(Context context) {
		super(context);
		init(null);
	}

	public BorderedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public BorderedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		setWillNotDraw(false);
		// Drawn through a software layer, and willNotDraw is cleared so the view's own drawing
		// callbacks run.
		ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
		setClipChildren(true);

		if (attrs != null) {
			// The XML background is read as an int color (0 when absent), and the real background
			// is then removed so the color is painted through mBGPath in dispatchDraw instead.
			mBGColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", 0);

			clearBackground();
		}
	}
	
	/**
	 * Both max setters request a new layout because the cap is only applied during onMeasure.
	 */
	public void seMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
		
		requestLayout();
	}
	
	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		
		requestLayout();
	}

	public Path getMaskPath() {
		return mMaskPath;
	}

	/**
	 * If no mask path exists yet, the color is only stored; it appears once paths are generated
	 * (drawn via mBGPath) or through the large-size fallback in generatePaths.
	 */
	@Override
	public void setBackgroundColor(int color) {
		mBGColor = color;
		mBGPaint = null;

		if (mMaskPath != null) {
			super.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Paths are cleared first so that the oversized case leaves mMaskPath null and dispatchDraw
	 * takes the plain branch. Example: a 1080x2400 view has height at least 2048 and gets only the
	 * normal background color.
	 */
	private void generatePaths(int widthPixels, int heightPixels) {
		clearPaths();

		// too large for path drawing: fall back to a plain background
		if ((heightPixels >= MAX_PATH_SIZE_IN_PIXELS) || (widthPixels >= MAX_PATH_SIZE_IN_PIXELS)) {
			if (mBGColor != 0) {
				super.setBackgroundColor(mBGColor);
			}

			return;
		}

		generateTopBorder(widthPixels, heightPixels);
		generateBottomBorder(widthPixels, heightPixels);
		generateSideBorders(widthPixels, heightPixels);
		generateFullBorder(widthPixels, heightPixels);
		generateMaskPath(widthPixels, heightPixels);
	}

	public void setBorderProperties(int type, int color, int size, int cornerRadious) {
		mBorderType = type;
		mBorderColor = color;
		mBorderSize = size;
		mCornerRadius = cornerRadious;
		mBorderPaint = null;

		// Uses the current size; before the first layout this is 0x0, and onSizeChanged later
		// rebuilds the paths at the real size.
		generatePaths(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int widthPixels, int heightPixels, int oldWidth, int oldHeight) {
		super.onSizeChanged(widthPixels, heightPixels, oldWidth, oldHeight);

		if ((widthPixels != oldWidth) || (heightPixels != oldHeight)) {
			generatePaths(widthPixels, heightPixels);
		}
	}

	private void clearPaths() {
		topBorder = null;
		bottomBorder = null;
		sideBorder = null;
		fullBorder = null;
		mMaskPath = null;
		mBGPath = null;
	}

	/**
	 * An open outline going up the left edge, round the top-left corner, across the top and down
	 * the right edge, leaving the bottom unstroked.
	 */
	private void generateTopBorder(int widthPixels, int heightPixels) {
		int cr = mCornerRadius;
		int delta = (int) (mBorderSize * 0.5f);
		Path path = new Path();

		path.moveTo(delta, heightPixels);
		path.lineTo(delta, heightPixels - cr);
		path.arcTo(new RectF(delta, delta, cr * 2, cr * 2), 180, 90);
		path.lineTo(widthPixels - delta, delta);
		path.lineTo(widthPixels - delta, heightPixels);

		topBorder = path;
	}

	/**
	 * An open outline going down the right edge, round the bottom-right and bottom-left corners
	 * and up the left edge, leaving the top unstroked.
	 */
	private void generateBottomBorder(int widthPixels, int heightPixels) {
		int cr = mCornerRadius;
		int delta = (int) (mBorderSize * 0.5f);
		Path path = new Path();

		path.moveTo(widthPixels - delta, 0);
		path.lineTo(widthPixels - delta, heightPixels - cr);
		path.arcTo(new RectF(widthPixels - (cr * 2), heightPixels - (cr * 2), widthPixels - delta, heightPixels - delta), 0, 90);
		path.lineTo(delta + cr, heightPixels - delta);
		path.arcTo(new RectF(delta, heightPixels - (cr * 2), cr * 2, heightPixels - delta), 90, 90);
		path.lineTo(delta, 0);

		bottomBorder = path;
	}

	private void generateSideBorders(int widthPixels, int heightPixels) {
		int delta = (int) (mBorderSize * 0.5f);
		Path path = new Path();

		// Two separate vertical lines: the second moveTo starts a new contour, so no line joins
		// them.
		path.moveTo(delta, 0);
		path.lineTo(delta, heightPixels);
		path.moveTo(widthPixels - delta, 0);
		path.lineTo(widthPixels - delta, heightPixels);

		sideBorder = path;
	}

	/**
	 * A loop where three corners are rounded and the top-right is square, matching the FULL radii
	 * in generateMaskPath.
	 */
	private void generateFullBorder(int widthPixels, int heightPixels) {
		int cr = mCornerRadius;
		int delta = (int) (mBorderSize * 0.5f);
		Path path = new Path();

		path.moveTo(delta, heightPixels - cr);
		path.arcTo(new RectF(delta, delta, cr * 2, cr * 2), 180, 90);
		path.lineTo(widthPixels - delta, delta);
		path.lineTo(widthPixels - delta, heightPixels - cr);

		path.arcTo(new RectF(widthPixels - (cr * 2), heightPixels - (cr * 2), widthPixels - delta, heightPixels - delta), 0, 90);
		path.lineTo(delta + cr, heightPixels - delta);
		path.arcTo(new RectF(delta, heightPixels - (cr * 2), cr * 2, heightPixels - delta), 90, 90);
		path.lineTo(delta, cr);

		fullBorder = path;
	}

	private void generateMaskPath(int widthPixels, int heightPixels) {
		mMaskPath = new Path();
		float[] rad = new float[8];

		// The radii array holds x and y pairs for top-left, top-right, bottom-right and
		// bottom-left; TOP rounds top-left, BOTTOM the two bottom corners, FULL all but top-right,
		// and SIDE none.
		switch (mBorderType) {
		case TOP:
			rad[0] = rad[1] = mCornerRadius;
			break;
		case BOTTOM:
			rad[4] = rad[5] = rad[6] = rad[7] = mCornerRadius;
			break;
		case FULL:
			rad[0] = rad[1] = rad[4] = rad[5] = rad[6] = rad[7] = mCornerRadius;
			break;
		}

		int delta = (int) (mBorderSize * 0.5f);

		mBGPath = new Path();
		mBGPath.addRoundRect(new RectF(0, 0, widthPixels, heightPixels), rad, Path.Direction.CW);
		// The background path fills the full bounds, while the mask is inset by half the border
		// width so the clipped edge runs along the middle of the stroke.
		mMaskPath.addRoundRect(new RectF(delta, delta, widthPixels - delta, heightPixels - delta), rad, Path.Direction.CW);
		// the mask covers everything outside the rounded rect
		mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	private Paint getBorderPaint() {
		if (mBorderPaint == null) {
			mBorderPaint = new Paint();
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderSize);
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setAntiAlias(true);
		}

		return mBorderPaint;
	}

	private Paint getMaskPaint() {
		if (mMaskPaint == null) {
			mMaskPaint = new Paint();
			// CLEAR mode wipes every pixel the path covers to transparent inside the saved layer.
			mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}

		return mMaskPaint;
	}

	private Paint getBGPaint() {
		if (mBGPaint == null) {
			mBGPaint = new Paint();
			mBGPaint.setColor(mBGColor);
		}

		return mBGPaint;
	}

	/**
	 * Masks are drawn in insertion order after the outer mask has been applied; the list is
	 * created on first use.
	 */
	public void addCroppingMask(BaseCroppingMask mask) {
		if (mCropMaskList == null) {
			mCropMaskList = new ArrayList<BaseCroppingMask>();
		}

		mCropMaskList.add(mask);
	}

	public void removeCroppingMask(CircleCroppingMask mask) {
		if (mCropMaskList != null) {
			mCropMaskList.remove(mask);
		}
	}

	public void clearCroppingMasks() {
		if (mCropMaskList != null) {
			mCropMaskList.clear();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The order matters: the background goes first so children draw over it, and the clear
		// pass comes after the children so it trims them too.
		if (mMaskPath != null) {
			canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

			if (mBGColor != 0) {
				canvas.drawPath(mBGPath, getBGPaint());
			}

			super.dispatchDraw(canvas);
			canvas.drawPath(mMaskPath, getMaskPaint());

			if (mCropMaskList != null) {
				Iterator<BaseCroppingMask> iter = mCropMaskList.iterator();

				while (iter.hasNext()) {
					iter.next().draw(canvas);
				}
			}
		} else {
			super.dispatchDraw(canvas);
		}

		// The border is stroked last so it lies over the content and the cleared corners; when the
		// paths are null because of the size fallback, nothing is drawn.
		Paint p = getBorderPaint();
		
		switch (mBorderType) {
		case TOP:
			if (topBorder != null) {
				canvas.drawPath(topBorder, p);
			}
			break;
		case BOTTOM:
			if (bottomBorder != null) {
				canvas.drawPath(bottomBorder, p);
			}
			break;
		case SIDE:
			if (sideBorder != null) {
				canvas.drawPath(sideBorder, p);
			}
			break;
		case FULL:
			if (fullBorder != null) {
				canvas.drawPath(fullBorder, p);
			}
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public void clearBackground() {
		// setBackground exists from API 16; older levels use the deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			setBackground(null);
		} else {
			setBackgroundDrawable(null);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The cap is written into the layout params rather than the measured size, so this pass
		// keeps the larger measurement and the limit takes effect on a later measure pass.
		// Example: with a max height of 500, a measured height of 700 sets the params height to
		// 500.
		if (getMeasuredHeight() > mMaxHeight) {
			getLayoutParams().height = mMaxHeight;
		}

		if (getMeasuredWidth() > mMaxWidth) {
			getLayoutParams().width = mMaxWidth;
		}
	}
}
