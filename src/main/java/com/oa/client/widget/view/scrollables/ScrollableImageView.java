/*
 * Pans an enlarged copy of the view's image sideways. setNumSections with a value other than 1
 * takes the bitmap out of the drawable, then draws it through mMatrix. onMeasure derives the
 * scale, the vertical centring and the overflow width, and recalculate splits that overflow into
 * equal section widths that callers can step through with setOffset.
 */
package com.oa.client.widget.view.scrollables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScrollableImageView extends ImageView{
	
	private float mIntrinsicWidth;
	private float mIntrinsicHeight;
	
	private Bitmap mBitmap;
	
	private float mVerticalOffset;
	private float mScale;
	private float mBitmapWidth;
	private float mWidth;

	private final float WIDTH_SCALE_FACTOR = 1.5f;
	
	private int mOffset;
	private int mNumSections = 1;
	private int mSectionWidth;
	
	private Matrix mMatrix = new Matrix();
	
	public ScrollableImageView(Context context) {
		super(context);
	}
	
	public ScrollableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setNumSections(int numSections) {
		mNumSections = numSections;
		// With 1 section init never runs, mBitmap stays null, and the view draws its drawable as a
		// plain ImageView.
		if (mNumSections != 1) {
			init();
			recalculate();
		}
	}
	
	public void init() {
		setScaleType(ScaleType.MATRIX);
		Drawable draw = getDrawable();
		if (draw != null) {
			mIntrinsicWidth = draw.getIntrinsicWidth();
			mIntrinsicHeight = draw.getIntrinsicHeight();
			// The drawable must be a BitmapDrawable, and init must run after the image is set.
			// Clearing the drawable stops super.onDraw from drawing it a second time.
			mBitmap = ((BitmapDrawable) draw).getBitmap();
			setImageDrawable(null);
		}
	}
	
	public int getSectionWidth() {
		return mSectionWidth;
	}
	
	public int getOffset() {
		return mOffset;
	}

	public void setOffset(int position) {
		mOffset = position;
		// preScale applies the scale before the translation, so mOffset is in view pixels.
		mMatrix.setTranslate(mOffset,mVerticalOffset);
		mMatrix.preScale(mScale, mScale);
		invalidate();
	}
	
	private void recalculate() {
		float offset = mBitmapWidth - mWidth;
		// A count of zero or less is treated as 1. Before the first measure both widths are 0, so
		// the result is 0 until onMeasure runs it again.
		mSectionWidth = (int)(offset / (float)(mNumSections > 0 ? mNumSections : 1));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mBitmap != null) {
			final float dwidth = mIntrinsicWidth;
            final float dheight = mIntrinsicHeight;
            mWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            final float vHeight = getMeasuredHeight() -
                    getPaddingTop() - getPaddingBottom();
            final float vWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            float newWidth = dwidth;
            float newHeight = dheight;
            
            newWidth *= WIDTH_SCALE_FACTOR; //Scale image up to account for panning
            newHeight *= WIDTH_SCALE_FACTOR;
            
            // Example with a 400x300 image, a 600x800 view and no padding: scaling by 1.5 gives
            // 600x450, and 450 < 800, so the width becomes 600*800/450 ≈ 1067. Then mScale is ≈
            // 2.67, and with 2 sections the section width is (1067-600)/2 = 233.
            if (newHeight < vHeight) {
                // need to scale further
                final float scale = vHeight / newHeight;
                newWidth *= scale;
                mVerticalOffset = 0;
            } else {
                if (newWidth < vWidth) {
                    // need to scale further
                    final float scale = vWidth / newWidth;
                    newWidth *= scale * WIDTH_SCALE_FACTOR;
                    newHeight *= scale * WIDTH_SCALE_FACTOR;
                }
                // A negative shift centres the too-tall image vertically.
                mVerticalOffset = -(newHeight - vHeight) * 0.5f;
            }
            
            mScale = newWidth / dwidth;
            mBitmapWidth = newWidth;
            // Every measure resets the pan to 0.
            setOffset(0);
            recalculate();
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
		}
		
		super.onDraw(canvas);
		canvas.restore();
	}			
}
