/*
 * Draws a filled circle, white by default, and erases from it the shape of the current image, so
 * opaque image pixels become holes in the circle. The bitmap is taken from whatever drawable or
 * bitmap the view is given and kept in mBitmap. onMeasure squares the view and fits that bitmap,
 * centered, inside the inner padding by filling mBitmapMatrix. onDraw composes the circle and the
 * bitmap offscreen, then copies the result onto the view's canvas.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.PicassoDrawableHax;

public class MaskedImageView extends ImageView{
	/**
	 * mBitmapPaint uses DST_OUT, so the destination keeps only what the source's alpha leaves:
	 * opaque bitmap pixels remove the circle beneath them.
	 */
	private Paint mBitmapPaint, mBackgroundPaint;
	private Bitmap mBitmap;
	private Matrix mBitmapMatrix;
	private float mDensity;

	private int mInnerPaddingLeft, mInnerPaddingRight, mInnerPaddingTop, mInnerPaddingBottom;  

	public MaskedImageView(Context context) {
		super(context);
		init();
	}

	public MaskedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		mDensity = getContext().getResources().getDisplayMetrics().density;
		mBitmapMatrix = new Matrix();
		mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundPaint.setColor(Color.WHITE);
	}
	
	/**
	 * Values are in dp and are truncated to whole pixels, e.g. 10 at density 1.5 gives 15. They
	 * are read only in onMeasure, so they take effect at the next measure pass.
	 */
	public void setInnerPadding(float left, float top, float right, float bottom){
		mInnerPaddingLeft = (int) (left * mDensity);
		mInnerPaddingTop = (int) (top * mDensity);
		mInnerPaddingRight = (int) (right * mDensity);
		mInnerPaddingBottom = (int) (bottom * mDensity);
	}

	//	-------------------------------
	//	Drawing
	//	-------------------------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		float vSize = getMeasuredWidth(); 
		float rSize = getMeasuredHeight();

		
		// The view is forced square using the measured width, e.g. 300x200 becomes 300x300.
		if(vSize != rSize){
			vSize = rSize = getMeasuredWidth(); //use view.spec.width as the size
			setMeasuredDimension((int)vSize, (int)rSize);
		}

		if(vSize != 0 && rSize != 0 && mBitmap != null){
			float minSize = getMeasuredWidth() - mInnerPaddingLeft - mInnerPaddingRight;
			float maxSize = getMeasuredHeight() - mInnerPaddingTop - mInnerPaddingBottom;

			
			float bitmapWidth = mBitmap.getWidth();
			float bitmapHeight = mBitmap.getHeight();

			//calculate scale
			float maxBitmapSize = minSize > maxSize ? minSize : maxSize;
			float maxBoundSize = bitmapWidth > bitmapHeight ? bitmapWidth : bitmapHeight;
			// The bitmap is scaled so its longer side equals the larger inner side. Example: a
			// 200x200 view with 20 px inner padding on every side gives 160; an 80x40 bitmap gets
			// scale 2, becomes 160x80, and is translated by (20, 60) to center it. The matrix is
			// set only here, from the bitmap present at measure time.
			float scale = maxBitmapSize / maxBoundSize;
			mBitmapMatrix.setScale(scale, scale);

			//bitmap center in view
			mBitmapMatrix.postTranslate(vSize * 0.5f - scale * bitmapWidth * 0.5f, rSize * 0.5f - scale * bitmapHeight * 0.5f);
		}
	}
	@Override
	protected void onDraw (Canvas canvas){

		final int cWidth = canvas.getWidth();
		final int cHeight = canvas.getHeight();
		// Composing in a separate ARGB_8888 bitmap confines the DST_OUT erase to this bitmap,
		// which holds only the circle. A new bitmap is allocated on every draw.
		Bitmap destBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(destBitmap);

		// The radius is half the shorter canvas side, so the circle touches the two nearer edges.
		final int radius = (int) ((cWidth > cHeight ? cHeight : cWidth) * 0.5f);

		c.drawCircle(cWidth * 0.5f, cHeight * 0.5f, radius, mBackgroundPaint);
		if(mBitmap != null){
			c.drawBitmap(mBitmap, mBitmapMatrix, mBitmapPaint);
		}

		canvas.drawBitmap(destBitmap, 0.f, 0.f, null);

	}
	
	/**
	 * Recolors the circle paint instead of the view background; the new color shows at the next
	 * draw.
	 */
	@Override
	public void setBackgroundColor(int color){
		mBackgroundPaint.setColor(color);
	}

	@Override
	public void setImageDrawable (Drawable drawable){
		super.setImageDrawable (drawable);
		
		// Asks PicassoDrawableHax for a bitmap first, then falls back to a plain BitmapDrawable's
		// bitmap. Any other drawable leaves mBitmap null, so the circle is drawn whole.
		PicassoDrawableHax hax = new PicassoDrawableHax(drawable);
		Bitmap bmp = hax.getBitmap();
		if(bmp == null && drawable instanceof BitmapDrawable){
			BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
			bmp = bmpDrawable.getBitmap();
		}
		mBitmap = bmp;
		invalidate();
	}

	@Override
	public void setImageBitmap (Bitmap bitmap){
		super.setImageBitmap(bitmap);
		mBitmap = bitmap;

		invalidate();
	}

}
