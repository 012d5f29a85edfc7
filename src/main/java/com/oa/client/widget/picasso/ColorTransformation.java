/*
 * Tints a bitmap by multiplying each pixel by one color through a PorterDuff MULTIPLY color
 * filter, drawing into a new bitmap of the same size and config.
 */
package com.oa.client.widget.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

public class ColorTransformation implements Transformation {

    private int mColor;

    public ColorTransformation(int color) {
        mColor = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap transformedBitmap = null;
        try {
            int w = source.getWidth();
            int h = source.getHeight();

            transformedBitmap = Bitmap.createBitmap(w, h, source.getConfig());
            Paint paint = new Paint();
            // Each channel is scaled by the color's channel over 255: a pixel channel of 200 with
            // a color channel of 128 becomes about 100, and white leaves the image unchanged.
            paint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.MULTIPLY));
            Canvas canvas = new Canvas(transformedBitmap);
            canvas.drawBitmap(source, 0, 0, paint);
            source.recycle();
        } catch (Exception ex) {
            // On failure the source is returned unchanged; it is recycled only after the draw
            // succeeds.
            transformedBitmap = source;
        }

        return transformedBitmap;
    }

    @Override
    public String key() {
        return "ColorTransformation(" + mColor + ")";
    }
}
