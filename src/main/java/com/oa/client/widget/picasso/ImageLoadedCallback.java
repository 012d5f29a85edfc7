/*
 * Counts loaded images by acting as a Picasso transformation that passes each bitmap through
 * unchanged; CallbackDrawable can also advance the same count.
 */
package com.oa.client.widget.picasso;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ImageLoadedCallback implements Transformation {

    private int mNumItems = 0;

    private int mImageCount = 0;

    private PicassoCallback mListener;

    public ImageLoadedCallback(PicassoCallback listener, int numItems) {
        this.mListener = listener;

        mNumItems = numItems;

    }

    @Override
    public Bitmap transform(Bitmap source) {

        incrementCount();
     
        return source;
    }

    @Override
    public String key() {
        return null;
    }

    public void incrementCount() {
        mImageCount++;
        checkCount();
    }

    private void checkCount() {
    	
        if (mListener != null) {
        	
        	mListener.onImageLoaded();
            
            // Fires only on exact equality, so the finish callback runs at most once, when the
            // count reaches mNumItems, and never if mNumItems is zero or negative.
            if(mNumItems == mImageCount)
            	mListener.onFinishLoadingImages();
        }

    }

}
