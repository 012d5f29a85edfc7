package com.fenrofen.utils.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * This class helps handle toast showing easily
 */
@SuppressWarnings("ucd")
public final class Toaster {

    /**
     * Utility method to show a toast
     * 
     * @param context
     * @param text
     * @param duration
     */
    public static void showText(Context context, CharSequence text, Duration duration) {
        Toast.makeText(context, text, duration.duration).show();
    }

    /**
     * Utility method to show a toast
     * 
     * @param context
     * @param text
     */
    public static void showText(Context context, CharSequence text) {
        showText(context, text, Duration.SHORT);
    }

    /**
     * Utility method to show a toast
     * 
     * @param context
     * @param resourceId
     * @param duration
     */
    public static void showText(Context context, int resourceId, Duration duration) {
        Toast.makeText(context, resourceId, duration.duration).show();
    }

    /**
     * Utility method to show a toast
     * 
     * @param context
     * @param resourceId
     */
    public static void showText(Context context, int resourceId) {
        showText(context, resourceId, Duration.SHORT);
    }

    /**
     * {@link Toast} builder that takes an application context.
     *
     * @param context
     * @return
     */
    public static ToastBuilder with(Context context) {
        return new ToastBuilder(context);
    }

    /**
     * This enum mimics the {@link Toast} constants associated with toast durations.
     */
    public enum Duration {
        SHORT(Toast.LENGTH_SHORT),
        LONG(Toast.LENGTH_LONG);

        int duration;

        Duration(int duration) {
            this.duration = duration;
        }
    }

    public static final class ToastBuilder {
        private Context mContext;

        private String mText;
        private View mCustomView;
        private Duration mDuration;
        private int mGravity,
                mXoffset,
                mYoffset;
        private float mHorizontalMargin,
                mVerticalMargin;

        private ToastBuilder(Context context) {
            // Only the application context is kept, so a builder never holds on to an Activity;
            // text resources and toasts are created against that context.
            mContext = context.getApplicationContext();
        }

        public ToastBuilder setText(int txt) {
            return setText(mContext.getResources().getString(txt));
        }

        public ToastBuilder setText(String txt) {
            mText = txt;
            return this;
        }

        public ToastBuilder setDuration(Duration duration) {
            mDuration = duration;
            return this;
        }

        public ToastBuilder setView(View customView) {
            mCustomView = customView;
            return this;
        }

        public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
            mGravity = gravity;
            mXoffset = xOffset;
            mYoffset = yOffset;
            return this;
        }

        public ToastBuilder setMargin(float horizontalMargin, float verticalMargin) {
            mHorizontalMargin = horizontalMargin;
            mVerticalMargin = verticalMargin;
            return this;
        }

        /**
         * Returns the toast without showing it; the caller must call show().
         */
        @SuppressLint("ShowToast")
        public Toast build() {
            Toast toast;

            // A custom view takes precedence: when both a view and text are set, the text is
            // ignored.
            if (mCustomView != null) {
                toast = new Toast(mContext);
                toast.setView(mCustomView);
                toast.setDuration(computeDuration());
            } else {
                toast = Toast.makeText(mContext, mText, computeDuration());
            }

            // Gravity, offsets and margins are always applied, so any that were never set are
            // passed as 0 rather than left at the toast's own defaults.
            toast.setGravity(mGravity, mXoffset, mYoffset);
            toast.setMargin(mHorizontalMargin, mVerticalMargin);

            return toast;
        }

        private int computeDuration() {
            // An unset duration falls back to LENGTH_SHORT, the same default the two-argument
            // showText overloads use.
            return mDuration != null ? mDuration.duration : Toast.LENGTH_SHORT;
        }
    }
}
