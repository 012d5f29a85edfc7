package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class RotableTextView extends TextView{

	private float mDegrees = 0; //rotation angle in degrees

	//	-------------------------------
	//	Init
	//	-------------------------------

	public RotableTextView(Context context) {
		super(context);
	}

	public RotableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotableTextView(Context context,  AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextRotation(float degrees){
		mDegrees = degrees;
		requestLayout();
		invalidate();
	}

	//	-------------------------------
	//	Drawing
	//	-------------------------------

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing at all is drawn in the layout editor.
		if (!isInEditMode()) { // nothing is drawn in the layout editor
			// Only exactly 0 and 360 take the normal path. Values such as -360 or 720 are still
			// drawn through the rotated path.
			if(mDegrees != 0 && mDegrees != 360){ //only when the text is rotated

				canvas.save();
				//translate it to fix the middle; a positive angle turns the text's lower edge left of
				//the origin, so it is moved right by that much
				canvas.translate(mDegrees > 0 ? (float) ((getExtendedPaddingTop() + getLayout().getHeight()) * Math.sin(Math.toRadians(mDegrees))) : 0,
						mDegrees > 0 ? 0 : (0.5f * (getHeight() - getPaddingTop() - getPaddingBottom())));
				canvas.rotate(mDegrees);

				// Because the layout is drawn by hand, the padding that super.onDraw would apply
				// is added here.
				canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

				// Only the text layout is drawn while rotated. Compound drawables and anything
				// else TextView.onDraw paints are skipped.
				getLayout().draw(canvas);
				canvas.restore();
			}else{
				super.onDraw(canvas);
			}
		}
	}

	//	-------------------------------
	//	Measurement from rotation
	//	-------------------------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The size becomes the bounding box of the rotated text. For example, 100x20 at 90°
		// becomes 20x100.
		int[] dimens = measureWithRotation(widthMeasureSpec, heightMeasureSpec, getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(dimens[0], dimens[1]); 		
	}

	/**
	 * Handle special measurement for rotated view.
	 */
	private int[] measureWithRotation(int widthMeasureSpec, int heightMeasureSpec, float widthMeasured, int heightMeasured){
		// get the mode of each to use also under the rotated View
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

		double radians = Math.toRadians(mDegrees);
		float width = (float) (Math.abs(widthMeasured * Math.cos(radians)) + Math.abs(heightMeasured * Math.sin(radians)));
		float height = (float) (Math.abs(widthMeasured * Math.sin(radians)) + Math.abs(heightMeasured * Math.cos(radians)));

		int[] dimens = {(int) width, (int) height}; //return width, height in this order

		//Fixing the sizes according to the mode
		if(widthMode == View.MeasureSpec.EXACTLY){
			dimens[0] = (int) widthMeasured;
		}

		if(heightMode == View.MeasureSpec.EXACTLY){
			dimens[1] = heightMeasured;
		}

		return dimens;
	}

}
