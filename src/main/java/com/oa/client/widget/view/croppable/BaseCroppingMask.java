/*
 * Holds a mask's anchor position and one anti-aliased paint whose CLEAR transfer mode turns pixels
 * drawn with it transparent; subclasses implement draw to cut their shape into a canvas at that
 * anchor.
 */
package com.oa.client.widget.view.croppable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public abstract class BaseCroppingMask {
    /**
     * These values go into the same x and y fields as real coordinates, and a subclass's draw
     * compares against them to snap to a canvas edge.
     */
    public static final int ALIGN_TOP = 212057951;
    public static final int ALIGN_BOTTOM = 212057950;
    public static final int ALIGN_RIGHT = 212057952;
    public static final int ALIGN_LEFT = 212057953;

    private int xPos;
    private int yPos;
    private Paint mCropPaint;

    public BaseCroppingMask(int x, int y) {
        this.xPos = x;
        this.yPos = y;

        mCropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCropPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public int getX() {
        return xPos;
    }

    public int getY() {
        return yPos;
    }

    public Paint getCropPaint() {
        return mCropPaint;
    }

    public abstract void draw(Canvas can);
}
