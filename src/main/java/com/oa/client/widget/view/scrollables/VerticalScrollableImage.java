package com.oa.client.widget.view.scrollables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A view that sizes itself to a bitmap scaled to fit its content width, then draws it shifted
 * vertically by mOffset. The bitmap arrives through setBitmap or as a Picasso Target in
 * onBitmapLoaded.
 */
public class VerticalScrollableImage extends View implements Target{
	
	private Bitmap mBitmap;
	
	private int mOffset;
	private float mScale;
	
	private Matrix mMatrix = new Matrix();
	
	public VerticalScrollableImage(Context context) {
		super(context);
	}
	
	public VerticalScrollableImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollableImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public int getOffset() {
		return mOffset;
	}

	public void setOffset(int position) {
		mOffset = position;
		// Because of preScale, the scale is applied first and the offset is in view pixels.
		mMatrix.setTranslate(0,mOffset);
		mMatrix.preScale(mScale, mScale);
		invalidate();
	}
	
	public void setBitmap(Bitmap bmp) {
		mBitmap = bmp;
		// Requests a new layout so onMeasure recomputes the scale and height for the new bitmap.
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mBitmap != null) {
			final float dwidth = (float)mBitmap.getWidth();
            final float dheight = (float)mBitmap.getHeight();
            float vWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            float newWidth = dwidth;
            float newHeight = dheight;
            
            //Scale to fit the view width
            float scale = vWidth/newWidth;
            // This resets the matrix to a bare scale and drops any earlier offset until setOffset
            // is called again.
            mMatrix.setScale(scale,scale);
            mScale = scale;
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a 200x500 bitmap in a 400-pixel-wide view gives a scale of 2 and a height
            // of 1000. The width ignores padding, but the height adds none.
            setMeasuredDimension(width,(int)(newHeight * scale));

			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
		}
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
		setBitmap(bitmap);
	}

	@Override
	public void onPrepareLoad(Drawable placeholderDrawable) {
	}			
}
