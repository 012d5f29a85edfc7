/*
 * Lays out up to four images, loaded by Picasso from the paths passed to addImage, in a grid whose
 * split depends on how many paths are held. All four ImageViews are created and added as children
 * once. addImage fills the next free view in order, and clearImages cancels pending loads and
 * blanks every view. onMeasure takes exact sizes as given and otherwise derives them from the
 * children's current sizes. onLayout repositions children only when bounds or the image count
 * change.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TwitterMultiImageView extends ViewGroup {
    /**
     * Must match the four ImageViews built in init and the four cases in the measure and layout
     * switches.
     */
    public static final int MAX_IMAGES = 4;

    private ImageView[] mImageViews;
    private ArrayList<String> mImages;
    /**
     * Image count at the last child layout, compared with the current count to decide whether
     * children must be placed again.
     */
    private int mLastItemLayout;

    public TwitterMultiImageView(Context context) {
        super(context);
        init();
    }

    public TwitterMultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterMultiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mImages = new ArrayList<String>();
        mImageViews = new ImageView[]{
            new ImageView(getContext()),
            new ImageView(getContext()),
            new ImageView(getContext()),
            new ImageView(getContext())
        };

        // Center-crop fills each grid cell whatever the image's aspect ratio.
        for (ImageView image : mImageViews) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image);
        }
    }

    /**
     * clearImages and addImage both lock on this view, so a clear and an add cannot interleave.
     */
    public synchronized void clearImages() {
        mImages.clear();
        for (ImageView image : mImageViews) {
        	// Cancelling first stops a load started for an earlier path from landing in a view
        	// after it was blanked.
        	Picasso.with(getContext()).cancelRequest(image);
            image.setImageDrawable(null);
        }
    }

    public synchronized void addImage(String imagePath) {
        // Paths past the fourth are ignored; the index is taken after the add, so the n-th kept
        // path goes into the n-th view.
        if (mImages.size() < MAX_IMAGES) {
        	mImages.add(imagePath);
            Picasso.with(getContext()).load(imagePath).into(mImageViews[mImages.size() - 1]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured, including those unused for the current count.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(measureSpec);
        int widthSize = MeasureSpec.getSize(measureSpec);

        // getWidth gives each child's size from the last layout pass, so the smallest of the used
        // children, minus horizontal padding, is taken; before any layout that is 0, and AT_MOST
        // then caps the result at the offered size.
        if (widthMode == MeasureSpec.EXACTLY) {
            result = widthSize;
        } else {
            if (!mImages.isEmpty()) {
                switch (mImages.size()) {
                    case 1:
                        result = mImageViews[0].getWidth();
                        break;
                    case 2:
                        result = com.fenrofen.utils.Math.min(mImageViews[0].getWidth(), mImageViews[1].getWidth());
                        break;
                    case 3:
                        result = com.fenrofen.utils.Math.min(mImageViews[0].getWidth(), mImageViews[1].getWidth(), mImageViews[2].getWidth());
                        break;
                    case 4:
                        result = com.fenrofen.utils.Math.min(mImageViews[0].getWidth(), mImageViews[1].getWidth(), mImageViews[2].getWidth(), mImageViews[3].getWidth());
                        break;
                }
                result -= getPaddingLeft() + getPaddingRight();
            }

            if (widthMode == MeasureSpec.AT_MOST) {
                result = com.fenrofen.utils.Math.min(result, widthSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(measureSpec);
        int heightSize = MeasureSpec.getSize(measureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            result = heightSize;
        } else {
            // Same rule as measureWidth, using heights and vertical padding.
            if (!mImages.isEmpty()) {
                switch (mImages.size()) {
                    case 1:
                        result = mImageViews[0].getHeight();
                        break;
                    case 2:
                        result = com.fenrofen.utils.Math.min(mImageViews[0].getHeight(), mImageViews[1].getHeight());
                        break;
                    case 3:
                        result = com.fenrofen.utils.Math.min(mImageViews[0].getHeight(), mImageViews[1].getHeight(), mImageViews[2].getHeight());
                        break;
                    case 4:
                        result = com.fenrofen.utils.Math.min(mImageViews[0].getHeight(), mImageViews[1].getHeight(), mImageViews[2].getHeight(), mImageViews[3].getHeight());
                        break;
                }
                result -= getPaddingTop() + getPaddingBottom();
            }

            if (heightMode == MeasureSpec.AT_MOST) {
                result = com.fenrofen.utils.Math.min(result, heightSize);
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(changed, l, t, r, b);
    }

    private void layoutChildren(boolean changed, int left, int top, int right, int bottom) {
        // Children are repositioned when this view's bounds changed or when the image count differs
        // from the last layout.
        if (!mImages.isEmpty() && (changed || mLastItemLayout != mImages.size())) {
            // Children are placed in this view's own coordinates
            int width = right - left;
            int height = bottom - top;
            // Halves truncate, so a 301 px width gives halfWidth 150 and a right column 151 wide.
            int halfWidth = (int) (width * 0.5f);
            int halfHeight = (int) (height * 0.5f);

            // Recorded before placing, so later passes skip this work unless bounds or count
            // change; clearImages leaves this value unchanged.
            mLastItemLayout = mImages.size();

            // Example for 300x200 with three images: a left column 0-150 at full height, and a
            // right column split into 150-300 by 0-100 and 150-300 by 100-200. Views past the
            // count get an empty 0,0,0,0 rect, so they draw nothing.
            switch (mLastItemLayout) {
                case 1:
                    mImageViews[0].layout(0, 0, width, height);
                    mImageViews[1].layout(0, 0, 0, 0);
                    mImageViews[2].layout(0, 0, 0, 0);
                    mImageViews[3].layout(0, 0, 0, 0);
                    break;

                case 2:
                    mImageViews[0].layout(0, 0, halfWidth, height);
                    mImageViews[1].layout(halfWidth, 0, width, height);
                    mImageViews[2].layout(0, 0, 0, 0);
                    mImageViews[3].layout(0, 0, 0, 0);
                    break;

                case 3:
                    mImageViews[0].layout(0, 0, halfWidth, height);
                    mImageViews[1].layout(halfWidth, 0, width, halfHeight);
                    mImageViews[2].layout(halfWidth, halfHeight, width, height);
                    mImageViews[3].layout(0, 0, 0, 0);
                    break;

                case 4:
                    mImageViews[0].layout(0, 0, halfWidth, halfHeight);
                    mImageViews[1].layout(halfWidth, 0, width, halfHeight);
                    mImageViews[2].layout(0, halfHeight, halfWidth, height);
                    mImageViews[3].layout(halfWidth, halfHeight, width, height);
                    break;
            }
        }
    }
}
