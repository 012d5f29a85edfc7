/*
 * Adds a solid border around a bitmap for Picasso: the image is drawn onto a larger canvas filled
 * with the border color, and the source bitmap is recycled.
 */
package com.oa.client.widget.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.squareup.picasso.Transformation;

public class BorderTransformation implements Transformation {

    private int mColor;

    private int mSize;

    public BorderTransformation(int color, int size) {

        mColor = color;

        mSize = size;

    }

    @Override
    public Bitmap transform(Bitmap source) {

        // Each side grows by mSize, so a 100x80 source with a size of 5 becomes 110x90.
        Bitmap finalBitmap = Bitmap.createBitmap(source.getWidth() + mSize * 2,
                source.getHeight() + mSize * 2, source.getConfig());

        Canvas canvas = new Canvas(finalBitmap);

        canvas.drawColor(mColor);

        canvas.drawBitmap(source, mSize, mSize, null);

        source.recycle();

        return finalBitmap;

    }

    @Override
    public String key() {
        return "border(color=" + mColor + ",size=" + mSize + ")";
    }
}
