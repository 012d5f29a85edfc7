/*
 * Exposes the bitmap behind a Drawable when it is a PicassoDrawable, via its image field; any
 * other drawable yields null.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class PicassoDrawableHax {
    /**
     * Stays null unless the constructor received a PicassoDrawable.
     */
    PicassoDrawable mDrawable;

    public PicassoDrawableHax(Drawable drawable) {
        if (drawable instanceof PicassoDrawable) {
            mDrawable = (PicassoDrawable) drawable;
        }
    }

    public Bitmap getBitmap() {
        return mDrawable != null ? mDrawable.image.getBitmap() : null;
    }
}
