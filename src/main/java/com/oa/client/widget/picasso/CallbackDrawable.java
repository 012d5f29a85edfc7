/*
 * A drawable that draws nothing; each draw schedules a task that, after a delay, reports to either
 * a PicassoCallback or an ImageLoadedCallback, whichever the constructor was given.
 */
package com.oa.client.widget.picasso;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import java.util.Timer;
import java.util.TimerTask;

public class CallbackDrawable extends Drawable {

    /**
     * Delay in milliseconds before the scheduled task runs.
     */
    private static final long TIMEOUT = 10000;

    private PicassoCallback mCallback;

    private ImageLoadedCallback mTransformation;

    public CallbackDrawable(PicassoCallback listener) {
        mCallback = listener;
    }

    public CallbackDrawable(ImageLoadedCallback transform) {
        mTransformation = transform;
    }

    @Override
    public void draw(Canvas canvas) {

        // Notify the listener after a delay
        final Timer timer = new Timer();
        // The task runs on the Timer's own background thread, not the UI thread, so the listeners
        // are called from there.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                // Only one task runs on this timer, so let its thread end
                timer.cancel();

                // At most one of the two fields is non-null, because each constructor sets just
                // one of them.
                if (mCallback != null) {
                    mCallback.onImageLoaded();
                } else if (mTransformation != null) {
                    mTransformation.incrementCount();
                }

            }
        }, TIMEOUT);

    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
