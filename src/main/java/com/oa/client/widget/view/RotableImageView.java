/*
 * Draws an ImageView's content rotated by mAngle degrees around the view center and shrunk so the
 * rotated content stays within the padded area. Any added cropping masks are painted first,
 * beneath the image. onMeasure derives mScale from the angle, and onDraw applies the scale and
 * rotation only around super.onDraw.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oa.client.widget.view.croppable.BaseCroppingMask;
import com.oa.client.widget.view.croppable.CircleCroppingMask;

import java.util.ArrayList;

/*** This component draws its image rotated by an angle parameter
 */
public class RotableImageView extends ImageView{

	private float mAngle = 0.f; //rotation angle, in degrees
	/**
	 * Shrink factor computed in onMeasure. Under CENTER_CROP it keeps its last value, which starts
	 * at 1.
	 */
	private float mScale = 1.f;

	private ArrayList<BaseCroppingMask> mCropMaskList;

	public RotableImageView(Context context) {
		super(context);
	}

	public RotableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAngle(float angle){
		// Switches the view to a software layer when an angle is set; nothing here switches it
		// back.
		ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
		mAngle = angle;
		requestLayout();
		invalidate();
	}

	//------------------------------
	// Cropping Masks
	//------------------------------

	/**
	 * Adds a cropping mask; multiple masks can be added to a single view
	 * @param cropMask
	 */
	public void addCroppingMask(BaseCroppingMask cropMask){
		if(mCropMaskList == null){
			mCropMaskList = new ArrayList<BaseCroppingMask>();
		}
		mCropMaskList.add(cropMask);

		invalidate();
	}

	public void removeCroppingMask(CircleCroppingMask mask){
		if(mCropMaskList != null){
			mCropMaskList.remove(mask);
			invalidate();
		}
	}

	public void clearCroppingMasks(){
		if(mCropMaskList != null){
			mCropMaskList.clear();
			invalidate();
		}
	}

	//	-------------------------------
	//	Drawing
	//	-------------------------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		//Reduce size unless the scaletype is CENTER_CROP
		if(getScaleType() != ScaleType.CENTER_CROP){
			float w = (float) getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			float h = (float) getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

			double radians = Math.toRadians(mAngle);
			// Computes the bounding box of the padded content turned by the angle, and the factor
			// that fits it back in. Example: 100x100 at 45 degrees gives about 141.4 each way, so
			// mScale is about 0.707; a 200x100 area at 90 degrees gives 100x200, so mScale is 0.5.
			float width = (float) (Math.abs(w * Math.cos(radians)) + Math.abs(h * Math.sin(radians)));
			float height = (float) (Math.abs(w * Math.sin(radians)) + Math.abs(h * Math.cos(radians)));

			float scaleW = (float) w / width;
			float scaleH = (float) h / height;

			mScale  = Math.min(scaleW, scaleH);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		//cropping masks
		if(mCropMaskList != null){
			// Masks are drawn before save and before the transforms, so they ignore the rotation
			// and scale and lie under the image.
			for(BaseCroppingMask m : mCropMaskList){
				m.draw(canvas);
			}
		}

		// save/restore keeps the scale and rotation from leaking into later drawing on this
		// canvas.
		canvas.save();

		int w = (int) (getWidth() * 0.5f);
		int h = (int) (getHeight() * 0.5f);

		canvas.scale(mScale, mScale, w, h);

		canvas.rotate(mAngle, w, h);

		super.onDraw(canvas);
		canvas.restore();
	}

}
