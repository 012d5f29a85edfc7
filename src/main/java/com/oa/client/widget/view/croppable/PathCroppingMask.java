package com.oa.client.widget.view.croppable;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Region;

public class PathCroppingMask extends BaseCroppingMask {
    public Path mPath;

    public PathCroppingMask(int x, int y, Path p, boolean isSolid) {
        super(x, y);
        this.mPath = p;

        // This changes the fill type of the caller's Path. With INVERSE_WINDING, the DIFFERENCE
        // clip removes everything outside the shape, so later drawing shows only inside it. With
        // WINDING, it shows only outside.
        mPath.setFillType(isSolid ? Path.FillType.INVERSE_WINDING : Path.FillType.WINDING);
    }

    /**
     * Draws nothing itself; it narrows the canvas clip, which lasts until the caller restores the
     * canvas.
     */
    @Override
    public void draw(Canvas can) {
        // Determine actual x of path
        int xToUse = 0;
        if (getX() == ALIGN_LEFT) {
            xToUse = 0;
        } else if (getX() == ALIGN_RIGHT) {
            xToUse = can.getWidth();
        } else {
            xToUse = getX();
        }

        // Determine actual y of path
        int yToUse;
        if (getY() == ALIGN_TOP) {
            yToUse = 0;
        } else if (getY() == ALIGN_BOTTOM) {
            yToUse = can.getHeight();
        } else {
            yToUse = getY();
        }

        //Translate from x and y
        Matrix m = new Matrix();
        // Path coordinates are relative to the resolved anchor, e.g. ALIGN_RIGHT on a 500 px
        // canvas shifts every point 500 px right.
        m.preTranslate(xToUse, yToUse);

        //Translate a copy of the path so repeated draws don't accumulate the offset
        Path translated = new Path();
        mPath.transform(m, translated);

        //Mask out path from Canvas
        can.clipPath(translated, Region.Op.DIFFERENCE);
    }
}
