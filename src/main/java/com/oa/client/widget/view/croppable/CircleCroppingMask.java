package com.oa.client.widget.view.croppable;

import android.graphics.Canvas;

public class CircleCroppingMask extends BaseCroppingMask {
    public float radius;

    public CircleCroppingMask(int x, int y, float radius) {
        super(x, y);

        this.radius = radius;
    }

    @Override
    public void draw(Canvas can) {
        // Determine actual x of circle
        int xToUse = 0;
        // Only the left/right sentinels are checked for x; any other value, including ALIGN_TOP,
        // is used as a raw coordinate.
        if (getX() == ALIGN_LEFT) {
            xToUse = 0;
        } else if (getX() == ALIGN_RIGHT) {
            // Centres the circle on the right edge, so only its left half is cleared.
            xToUse = can.getWidth();
        } else {
            xToUse = getX();
        }

        // Determine actual y of circle
        int yToUse;
        if (getY() == ALIGN_TOP) {
            yToUse = 0;
        } else if (getY() == ALIGN_BOTTOM) {
            yToUse = can.getHeight();
        } else {
            yToUse = getY();
        }

        // Use a clear draw style to clear out circle
        can.drawCircle(xToUse, yToUse, radius, getCropPaint());
    }
}
