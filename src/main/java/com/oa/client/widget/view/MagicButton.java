/*
 * Draws a draggable button as a background bitmap and a rotatable icon, both centered on a point
 * inside the view. A touch that goes down on the background and then moves drags that point. On
 * release the point animates toward the corner of its quadrant, and the animation's position
 * callbacks update the point on the enabled axes. When the animation ends, the point snaps to the
 * chosen edges. A release without dragging calls the click listener. The overridden invalidate
 * moves a point lying exactly on a view edge inward by half the icon size.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.oa.client.R;
import com.oa.client.widget.view.anim.NotificableTranslateAnimation;

public class MagicButton extends View implements NotificableTranslateAnimation.OnPositionChangedListener {

	/**
	 * 1, 2 and 3 rotate the icon by 90, 180 and 270 degrees; any other value draws it unrotated.
	 */
	private int mIconOrientation = 0;
	private boolean adjustLeftRightEdges = false;
	private boolean adjustTopBottomEdges = false;

	private Drawable mIcon;
	private Drawable mBackground;
	private int mWidth;
	private int mHeight;
	private int mBgWidth;
	private int mBgHeight;

	/**
	 * Center of the button in view coordinates, moved by dragging, animation and edge snapping.
	 */
	private float mCurrentX;
	private float mCurrentY;
	private float mIconCenterX;
	private float mIconCenterY;

	private OnClickListener mButtonClick;
	private Paint mIconPaint;

	/**
	 * -1 marks a color as unset, so passing -1 (opaque white) never changes a filter.
	 */
	private int mColor = -1;
	private int mIconColor = -1;
	private Paint mColorPaint;
	/**
	 * These flags tell the paint getters to rebuild their color filter at the next draw.
	 */
	private boolean mInvalidateColor;
	private boolean mInvalidateIconColor;
	private boolean mDragging;

	public MagicButton(Context context) {
		super(context);
		init();
	}

	public MagicButton(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public MagicButton(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}

	private void init() {
		mIcon = getResources().getDrawable(R.drawable.left_arrow);
		mIconCenterX = mIcon.getIntrinsicWidth() * 0.5f;
		mIconCenterY = mIcon.getIntrinsicHeight() * 0.5f;

		mBackground = getResources().getDrawable(R.drawable.menu_button);
		mBgWidth = mBackground.getIntrinsicWidth();
		mBgHeight = mBackground.getIntrinsicHeight();
	}

	public void setColor(int color) {
		mColor = color;
		mInvalidateColor = true;
		invalidate();
	}

	public void setIconColor(int color) {
		mIconColor = color;
		mInvalidateIconColor = true;
		invalidate();
	}

	public void setIconOrientation(int icon_orientation) {
		mIconOrientation = icon_orientation;
		invalidate();
	}

	public boolean isAdjustedToLeftRight() {
		return adjustLeftRightEdges;
	}

	public boolean isAdjustedToTopBottom() {
		return adjustTopBottomEdges;
	}

	public void setAdjustEdges(boolean adjustToLeftRight, boolean adjustToTopBottom) {
		this.adjustLeftRightEdges = adjustToLeftRight;
		this.adjustTopBottomEdges = adjustToTopBottom;
		adjustToEdges();
	}

	/**
	 * Position of the last down event, reset to -1 when a drag ends.
	 */
	int curX = -1;
	int curY = -1;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int evX = 0;
		int evY = 0;

		boolean consumed = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				evX = (int) ev.getX();
				evY = (int) ev.getY();
				// The down is consumed only if it lands on the background rectangle; if it is not
				// consumed, the view gets no further events for that gesture.
				consumed = containsIcon(curX = evX, curY = evY);
				break;
			case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like an up, so a cancel without dragging also calls the click
			// listener.
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mDragging = false;
					curX = curY = -1;
					startRepositionAnimation();
				} else {
					if (mButtonClick != null) {
						mButtonClick.onClick(this);
					}
				}
				consumed = true;
				break;
			case MotionEvent.ACTION_MOVE:
				evX = (int) ev.getX();
				evY = (int) ev.getY();

				// A move counts as a drag only if it differs from the down point and stays inside
				// the view; other moves go to super.
				if ((curX != evX || curY != evY) && evX >= 0 && evX <= mWidth && evY >= 0 && evY <= mHeight) {
					mDragging = true;
					mCurrentX = evX;
					mCurrentY = evY;
					invalidate();
					consumed = true;
				} else {
					consumed = super.onTouchEvent(ev);
				}
				break;
			default:
				consumed = super.onTouchEvent(ev);
				break;
		}
		return consumed;
	}

	private void startRepositionAnimation() {
		float endX = 0f;
		float endY = 0f;

		// The animation target is the quadrant's corner, entry 0 of the result.
		float[][] coords = calculateEdgesPosition();
		endX = coords[0][0];
		endY = coords[0][1];

		NotificableTranslateAnimation anim = new NotificableTranslateAnimation(Animation.ABSOLUTE, mCurrentX, Animation.ABSOLUTE, endX, Animation.ABSOLUTE, mCurrentY, Animation.ABSOLUTE, endY);
		anim.setListener(this);
		anim.setDuration(250);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the animation ends, the point snaps to the edges and is clamped.
				adjustToEdges();
			}
		});
		startAnimation(anim);
	}

	private boolean containsIcon(int evX, int evY) {
		float iconX = getIconX();
		float iconY = getIconY();
		// The hit test uses the background size, centered on the current point.
		return evX >= (iconX) && evX <= (mBgWidth + iconX) && evY >= (iconY) && evY <= (mBgHeight + iconY);
	}

	private float getIconX() {
		return mCurrentX - (0.5f * mBgWidth);
	}

	private float getIconY() {
		return mCurrentY - (0.5f * mBgHeight);
	}

	/**
	 * Returns the quadrant's corner, then the point's distances to that corner's vertical and
	 * horizontal edges. In a 400x800 view, the point 100,700 is in quadrant 1, with corner 0,800
	 * and distances 100,100.
	 */
	private float[][] calculateEdgesPosition() {
		float xPos = 0f;
		float yPos = 0f;

		float xSet = 0f;
		float ySet = 0f;

		switch (getQuartile()) {
			case 0: // TL
				xPos = mCurrentX;
				yPos = mCurrentY;

				xSet = 0f;
				ySet = 0f;
				break;
			case 1: // BL
				xPos = mCurrentX;
				yPos = mHeight - mCurrentY;

				xSet = 0f;
				ySet = mHeight;
				break;
			case 2: // TR
				xPos = mWidth - mCurrentX;
				yPos = mCurrentY;

				xSet = mWidth;
				ySet = 0f;
				break;
			case 3: // BR
				xPos = mWidth - mCurrentX;
				yPos = mHeight - mCurrentY;

				xSet = mWidth;
				ySet = mHeight;
				break;
		}
		return new float[][] { { xSet, ySet }, { xPos, yPos } };
	}

	private void adjustToEdges() {
		float[][] coords = calculateEdgesPosition();
		float xPos = coords[1][0];
		float yPos = coords[1][1];

		float xSet = coords[0][0];
		float ySet = coords[0][1];

		if (adjustLeftRightEdges && adjustTopBottomEdges) {
			// Snap to whichever edge is closer
			if (xPos < yPos) {
				mCurrentX = xSet;// Jump to nearest vertical edge
			} else {
				mCurrentY = ySet;// Jump to nearest horizontal edge
			}
		} else {
			if (adjustLeftRightEdges) {
				mCurrentX = xSet;
			}
			if (adjustTopBottomEdges) {
				mCurrentY = ySet;
			}
		}
		// Clamping keeps the point within the view, so invalidate can pull an edge point inward.
		if (mCurrentX > mWidth) {
			mCurrentX = mWidth;
		}
		if (mCurrentY > mHeight) {
			mCurrentY = mHeight;
		}
		invalidate();
	}

	private int getQuartile() {
		float diffToVert = (0.5f * mWidth) - mCurrentX;
		float diffToHoriz = (0.5f * mHeight) - mCurrentY;
		// The comparisons are strict, so a point exactly on a midline counts as right or bottom.
		if (diffToVert > 0f) {
			return diffToHoriz > 0f ? 0 : 1;
		} else {
			return diffToHoriz > 0f ? 2 : 3;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			// On the first size, the point starts at the right edge, halfway down, before
			// snapping.
			if (mWidth == 0) {
				mCurrentX = w;
				mCurrentY = 0.5f * h;
			}
			mWidth = w;
			mHeight = h;
			adjustToEdges();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		if (!isClickable()) {
			setClickable(true);
		}
		// The listener is kept here rather than passed to super, so only onTouchEvent's release
		// handling calls it.
		mButtonClick = l;
	}

	private Paint getIconPaint() {
		if (mIconPaint == null) {
			mIconPaint = new Paint();
		}
		if (mInvalidateIconColor && mIconColor != -1) {
			mIconPaint.setColorFilter(new PorterDuffColorFilter(mIconColor, PorterDuff.Mode.MULTIPLY));
			mInvalidateIconColor = false;
		}
		return mIconPaint;
	}

	private Paint getColorPaint() {
		if (mColorPaint == null) {
			mColorPaint = new Paint();
		}
		if (mInvalidateColor && mColor != -1) {
			mColorPaint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.MULTIPLY));
			mInvalidateColor = false;
		}
		return mColorPaint;
	}

	@Override
	public void invalidate() {
		// Only exact equality with an edge triggers a shift: with a width of 400 and a 48px icon,
		// X 400 becomes 376.
		if (mCurrentX == 0f) {
			mCurrentX += mIconCenterX;
		}

		if (mCurrentX == mWidth) {
			mCurrentX -= mIconCenterX;
		}

		if (mCurrentY == 0f) {
			mCurrentY += mIconCenterY;
		}

		if (mCurrentY == mHeight) {
			mCurrentY -= mIconCenterY;
		}
		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background is drawn unrotated, and it must be a BitmapDrawable for this cast.
		canvas.drawBitmap(((BitmapDrawable) mBackground).getBitmap(), getIconX(), getIconY(), getColorPaint());

		// The rotation is about the button center and is set after the background, so it turns
		// only the icon.
		canvas.rotate(mIconOrientation == 1 ? 90f : mIconOrientation == 2 ? 180 : mIconOrientation == 3 ? 270f : 0f, mCurrentX, mCurrentY);
		canvas.drawBitmap(((BitmapDrawable) mIcon).getBitmap(), mCurrentX - mIconCenterX, mCurrentY - mIconCenterY, getIconPaint());
	}

	@Override
	public void onPositionChanged(float interpolatedTime, float dx, float dy) {
		// Only axes enabled for edge adjustment follow the animation; the values it reports are
		// used directly as the new center.
		if (adjustLeftRightEdges) {
			this.mCurrentX = dx;
		}
		if (adjustTopBottomEdges) {
			this.mCurrentY = dy;
		}
		invalidate();
	}
}
