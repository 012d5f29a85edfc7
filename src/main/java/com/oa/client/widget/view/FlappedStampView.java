/*
 * Draws a square background bitmap centered in the view, then the image itself, then a flap bitmap
 * over the lower right, all sized from the shorter side.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrofen.utils.graphics.Graphics;
import com.oa.client.R;

/**
 * Image view drawn on a stamp background with a flap over its lower right part.
 */
public class FlappedStampView extends ImageView {
	private Bitmap mSlap;
	private Bitmap mBg;

	public FlappedStampView(Context context) {
		super(context);
		init();
	}

	public FlappedStampView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlappedStampView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		int p = (int) Graphics.dpToPx(10, getContext());
		setPadding(p, p, p, p);

		mSlap = ((BitmapDrawable) getResources().getDrawable(R.drawable.madonna_loyalty_stamp_bg_flap)).getBitmap();
		mBg = ((BitmapDrawable) getResources().getDrawable(R.drawable.madonna_loyalty_stamp_bg)).getBitmap();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// s is half the shorter side: for a 200x100 view, s is 50 and the background fills 50,0 to
		// 150,100.
		int s = (int) (Math.min(getWidth(), getHeight())*0.5f);
		float xCenter = getWidth() * 0.5f;
		float yCenter = getHeight() * 0.5f;

		int left, top, right, bottom;
		left = (int) (xCenter - s);
		top = (int) (yCenter - s);
		right = (int) (xCenter + s);
		bottom = (int) (yCenter + s);
		canvas.drawBitmap(mBg, null, new Rect(left, top, right, bottom), null);
		// Drawing the image here, between the two bitmaps, puts it above the background and below
		// the flap.
		super.onDraw(canvas);
		// In the 200x100 example the flap covers 75,25 to 150,100.
		canvas.drawBitmap(mSlap, null, new Rect((int) (xCenter - s * 0.5f), (int) (yCenter - s * 0.5f), right, bottom), null);
	}
}
