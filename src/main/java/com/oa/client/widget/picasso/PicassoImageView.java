/*
 * An ImageView that loads its image through Picasso and waits until the view has a size, so the
 * bitmap can be resized to fit it. The chainable setters store a transformation, placeholder and
 * error image that are read only when a request is built, so they must be set before a load call
 * to take effect. Each public load overload records one source and a callback, then calls the
 * private load(), which issues the request once layout has run or resizing is skipped;
 * onGlobalLayout calls it again after layout.
 */
package com.oa.client.widget.picasso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * <p>
 * The <code>PicassoImageView</code> class will load an image with Picasso and apply a transformation if added.
 * The <code>PicassoImageView</code> is an extension of <code>ImageView</code>.
 * </p>
 * <p>
 * The loaded bitmap is resized to the width and height of the view, centered inside, once the view
 * has been laid out.
 * </p>
 */
public class PicassoImageView extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set by the first global layout; until then load() builds no request unless mSkipResize is
     * set.
     */
    private boolean mMeasurized;

    /**
     * Set when either layout dimension is WRAP_CONTENT, since the view then has no fixed size to
     * resize the image to.
     */
    private boolean mSkipResize;

    private int mPlaceholderResource;

    private Drawable mPlaceholderDrawable;

    /**
     * Resource id to load, or 0 when mLoadUri is the source; each load overload sets one of the
     * two and clears the other.
     */
    private int mLoadResource;

    private Uri mLoadUri;

    private Callback mCallback;

    private Drawable mErrorDrawable;

    private int mErrorResource;

    private Transformation mTransformation;

    public PicassoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PicassoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PicassoImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // The mSkipResize term keeps the flag set, so later layout params without WRAP_CONTENT do
        // not clear it.
        if (mSkipResize || params != null && (params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                || params.width == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            mSkipResize = true;
        }
    }

    public PicassoImageView transform(Transformation transformation) {
        mTransformation = transformation;
        return this;
    }

    /**
     * Each error and placeholder setter clears the other form of the same image, so at most one of
     * them reaches the request.
     */
    public PicassoImageView error(int error) {
        mErrorResource = error;
        mErrorDrawable = null;
        return this;
    }

    public PicassoImageView error(Drawable error) {
        mErrorDrawable = error;
        mErrorResource = 0;
        return this;
    }

    public PicassoImageView placeholder(int placeholder) {
        mPlaceholderResource = placeholder;
        mPlaceholderDrawable = null;
        return this;
    }

    public PicassoImageView placeholder(Drawable placeholder) {
        mPlaceholderDrawable = placeholder;
        mPlaceholderResource = 0;
        return this;
    }

    /**
     * Will begin a request to load a bitmap resource.
     * @param resourceId
     *        The id of a drawable resource
     * @throws IllegalArgumentException
     *        if the resourceId is not positive
     */
    public void load(int resourceId) {
        load(resourceId, null);
    }

    /**
     * Non-positive ids are rejected because 0 in mLoadResource means that no resource is set.
     */
    public void load(int resourceId, Callback callback) {
        if (resourceId <= 0)
            throw new IllegalArgumentException("Invalid resource id");

        mLoadResource = resourceId;
        mLoadUri = null;
        mCallback = callback;
        load();
    }

    public void load(Uri uri, Callback callback) {
        mLoadUri = uri;
        mLoadResource = 0;
        mCallback = callback;
        load();
    }

    public void load(String url) {
        load(Uri.parse(url), null);
    }

    public void load(String url, Callback callback) {
        load(Uri.parse(url), callback);
    }

    public void load(File file) {
        load(Uri.fromFile(file), null);
    }

    public void load(File file, Callback callback) {
        load(Uri.fromFile(file), callback);
    }

    /**
     * Starts the bitmap load request
     */
    private void load() { //NOSONAR
        // Before the first layout of a view that still resizes, this returns without a request;
        // onGlobalLayout calls it again afterwards.
        if (mSkipResize || mMeasurized) {
            RequestCreator creator = null;
            // With neither a resource nor a Uri set, creator stays null and no request is made.
            if (mLoadResource > 0) {
                creator = Picasso.with(getContext()).load(mLoadResource);
            } else if (mLoadUri != null) {
                creator = Picasso.with(getContext()).load(mLoadUri);
            }

            if (creator != null) {
                if (mTransformation != null)
                    creator.transform(mTransformation);
                if (mPlaceholderDrawable != null)
                    creator.placeholder(mPlaceholderDrawable);

                if (mPlaceholderResource != 0)
                    creator.placeholder(mPlaceholderResource);
                if (mErrorDrawable != null)
                    creator.error(mErrorDrawable);
                if (mErrorResource != 0)
                    creator.error(mErrorResource);

                // Resizes to the view's current size when it has one; centerInside keeps the
                // aspect ratio so the whole image fits within it.
                if (getWidth() > 0 && getHeight() > 0)
                    creator
                            .resize(getWidth(), getHeight())
                            .centerInside();
                // Hands this view and the stored callback to Picasso; with a 300x200 view, a
                // 600x600 image arrives scaled to 200x200.
                creator.into(this, mCallback);
            }
        }
    }

    /**
     * The listener stays registered, so this runs on every layout pass of the tree and, unless
     * resizing is skipped, reissues the current request each time.
     */
    @Override
    public void onGlobalLayout() {
        mMeasurized = true;
        if (!mSkipResize)
            load();
    }

    /**
     * Cancels after setting the image, so a pending Picasso request for this view cannot later
     * replace an image set directly.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        Picasso.with(getContext()).cancelRequest(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        Picasso.with(getContext()).cancelRequest(this);
    }
}
