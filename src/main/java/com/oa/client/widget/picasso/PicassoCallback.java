/*
 * Listener for each single image load and for the end of a batch.
 */
package com.oa.client.widget.picasso;

public interface PicassoCallback {

    public void onImageLoaded();

    public void onFinishLoadingImages();

}
