/*
 * Crops a bitmap to a centred circle by erasing every pixel outside it with a cleared inverse-fill
 * mask, returning a new ARGB_4444 bitmap and recycling the source.
 */
package com.oa.client.widget.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.squareup.picasso.Transformation;

/**
 * The <code>CircleTransformation</code> class will transform a Bitmap into a
 * circle.
 */
public class CircleTransformation implements Transformation {
	
	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mMaskPath;
	
	private void generateMaskPath(int w, int h) {
	    mMaskPath = new Path();
	    // The diameter is the shorter side, so a 200x100 bitmap gets a circle centred at (100, 50)
	    // with radius 50, using integer division.
	    int size = w < h ? w : h;

	    mMaskPath.addCircle(w / 2, h / 2, size / 2, Path.Direction.CW);
	    // Inverse winding makes the path cover everything outside the circle, which is the area
	    // the CLEAR paint erases.
	    mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	public Bitmap transform(Bitmap source) {
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		generateMaskPath(source.getWidth(), source.getHeight());
		
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas mCanvas = new Canvas(result);
		// 4 = alpha layer save flag
		mCanvas.saveLayerAlpha(0, 0, mCanvas.getWidth(), mCanvas.getHeight(), 0xFF, 4);
		mCanvas.drawBitmap(source, 0, 0, null);
		mCanvas.drawPath(mMaskPath, mMaskPaint);
		// The layer reaches the result bitmap only when restored.
		mCanvas.restore();
		source.recycle();
	    return result;
	}

	@Override
	public String key() {
		// The key has no parameters, so every instance gives the same cache key.
		return "CircleTransformation()";
	}

}
