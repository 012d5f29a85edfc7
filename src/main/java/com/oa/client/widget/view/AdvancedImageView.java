/*
 * An image view whose measured height follows the drawable's aspect ratio under FIT_CENTER, with
 * an optional rectangular border stroked over the image. Preset image dimensions come from XML
 * attributes and are only exposed through getters, not used in layout. On API levels below 14,
 * replacing a drawable with another of identical intrinsic size sets a one-shot flag that makes
 * the next requestLayout call do nothing.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oa.client.R;
import com.oa.client.widget.picasso.PicassoImageView;

public class AdvancedImageView extends PicassoImageView {
	/**
	 * Read from indices 0 and 1 of the styled attribute array in init; stay 0 when no attributes
	 * are given or the attribute is absent.
	 */
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	private Paint mBorderPaint;
	private int mBorderColor;
	private int mBorderSize;
	/**
	 * One-shot flag set by setImageDrawable and consumed by the very next requestLayout call.
	 */
	private boolean mIgnoreNextRequestLayout = false;

	public AdvancedImageView(Context context) {
		super(context);
		init(null);
	}

	public AdvancedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AdvancedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AdvancedImageView);
			mImageWidth = a.getDimensionPixelSize(0, 0);
			mImageHeight = a.getDimensionPixelSize(1, 0);
			a.recycle();
		}
	}

	public int getImageWidth() {
		return mImageWidth;
	}

	public int getImageHeight() {
		return mImageHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The height is recomputed only for FIT_CENTER with a drawable of positive size; otherwise
		// ImageView's measurement stands. Example: a 200x100 drawable measured at width 300 gives
		// ceil(100 * 300 / 200) = 150.
		if (getScaleType() == ImageView.ScaleType.FIT_CENTER) {
			Drawable d = getDrawable();

			if (d != null) {
				int w = d.getIntrinsicWidth();
				int h = d.getIntrinsicHeight();

				if ((w > 0) && (h > 0)) {
					// keep the drawable's aspect ratio at the measured width
					w = getMeasuredWidth();
					h = (int) Math.ceil(((double) h) * w / d.getIntrinsicWidth());

					setMeasuredDimension(w, h);
				}
			}
		}
	}

	/**
	 * Built lazily from the current color and size and then cached; setBorder drops the cache so
	 * the next draw picks up new values.
	 */
	private Paint getPaint() {
		if (mBorderPaint == null) {
			mBorderPaint = new Paint();
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderSize);
			mBorderPaint.setColor(mBorderColor);
		}

		return mBorderPaint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mBorderSize > 0) {
			// Half the stroke width is inset so the stroke, which is centered on the rectangle,
			// stays inside the view; a 4-pixel border gives an inset of 2 and covers pixels 0 to
			// 4.
			int borderDelta = (int) (mBorderSize * 0.5f);

			canvas.drawRect(borderDelta, borderDelta, getWidth() - borderDelta, getHeight() - borderDelta, getPaint());
		}
	}

	public void setBorder(int color, int width) {
		mBorderColor = color;
		mBorderSize = width;
		mBorderPaint = null;

		invalidate();
	}

	/**
	 * The cached paint is kept, but a size of 0 makes onDraw skip the border entirely.
	 */
	public void clearBorder() {
		mBorderColor = 0;
		mBorderSize = 0;

		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// When the old and new drawables share intrinsic width and height, the layout pass
		// triggered by super.setImageDrawable is skipped because the measured size would not
		// change.
		if (Build.VERSION.SDK_INT < 14) {
			if (drawable != null) {
				Drawable d = getDrawable();

				if ((d != null) && (d != drawable)) {
					int w = d.getIntrinsicWidth();
					int h = d.getIntrinsicHeight();

					// skip the layout pass when the new drawable has the same size
					mIgnoreNextRequestLayout = (h == drawable.getIntrinsicHeight()) && (w == drawable.getIntrinsicWidth());
				}
			}
		}

		super.setImageDrawable(drawable);
	}

	/**
	 * The flag is cleared on every call, whether or not the call was skipped, so at most one
	 * layout request is ever ignored.
	 */
	@Override
	public void requestLayout() {
		if (!mIgnoreNextRequestLayout) {
			super.requestLayout();
		}

		mIgnoreNextRequestLayout = false;
	}
}
