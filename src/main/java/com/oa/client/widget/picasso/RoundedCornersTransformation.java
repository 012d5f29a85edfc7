package com.oa.client.widget.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * The <code>RoundedCornersTransformation</code> class will transform a Bitmap with rounded
 * corners. The corner size and location are customizable. 
 */
public class RoundedCornersTransformation implements Transformation {

	private Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mMaskPath;
	/**
	 * The constructor always replaces this default with its radius argument.
	 */
	private int mCornerRadius = 10;
	private boolean tleft, tright, bleft, bright;
	
	/**
	 * @param tleft set true if you want to round corner at top left
	 * @param tright set true if you want to round corner at top right
	 * @param bleft set true if you want to round corner at bottom left
	 * @param bright set true if you want to round corner at bottom right
	 * @param radius radius you want as corner
	 */
	public RoundedCornersTransformation(boolean tleft, boolean tright, boolean bleft, boolean bright, int radius) {
		this.mCornerRadius = radius;
		this.tleft = tleft;
		this.tright = tright;
		this.bleft = bleft;
		this.bright = bright;
	}

	/**
	 * Rebuilt on every transform because each source bitmap may have a different size.
	 */
	private void generateMaskPath(int w, int h) {

		mMaskPath = new Path();
		// addRoundRect reads four x/y radius pairs clockwise from the top left; a corner left at 0
		// stays square.
		float[] corners = new float[8];

		if(tleft) {
			corners [0] = mCornerRadius;
			corners [1] = mCornerRadius;
		}

		if(tright) {
			corners [2] = mCornerRadius;
			corners [3] = mCornerRadius;
		}

		// Bottom right comes before bottom left to follow that clockwise order.
		if(bright) {
			corners [4] = mCornerRadius;
			corners [5] = mCornerRadius;
		}

		if(bleft) {
			corners [6] = mCornerRadius;
			corners [7] = mCornerRadius;
		}
		mMaskPath.addRoundRect(new RectF(0, 0, w, h), corners, Path.Direction.CW);
		// The inverse fill selects everything outside the rounded rectangle for the CLEAR paint to
		// erase.
		mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);

	}

	@Override
	public Bitmap transform(Bitmap source) {
		// CLEAR makes every pixel under the mask fully transparent, which cuts away the selected
		// corners.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		generateMaskPath(source.getWidth(), source.getHeight());

		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
		Canvas mCanvas = new Canvas(result);
		// 4 = alpha layer save flag
		mCanvas.saveLayerAlpha(0, 0, mCanvas.getWidth(), mCanvas.getHeight(), 0xFF, 4);
		mCanvas.drawBitmap(source, 0, 0, null);
		mCanvas.drawPath(mMaskPath, mMaskPaint);
		// The layer reaches the result bitmap only when restored.
		mCanvas.restore();
		// The source is recycled here, so callers may use only the returned bitmap.
		source.recycle();
		return result;
	}

	@Override
	public String key() {
        return "RoundedCornersTransformation(" + tleft + "," + tright + "," + bleft + "," + bright + "," + mCornerRadius + ")";
    }
}
