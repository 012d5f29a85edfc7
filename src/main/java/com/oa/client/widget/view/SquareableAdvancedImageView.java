package com.oa.client.widget.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An advanced Image view that suports dynamic square measuere. 
 * 
 * @see AdvancedImageView
 * @see #setSquaredByHeight(boolean) setSquaredByHeight
 */
public class SquareableAdvancedImageView extends AdvancedImageView {
	private boolean mSquareByHeight;

	public SquareableAdvancedImageView(Context context) {
		super(context);
	}

	public SquareableAdvancedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareableAdvancedImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Squares this ImageView according to its height or its width
	 * 
	 * @param byHeight<br/>
	 *            <code>true</code>, if the squared size is <code>height</code>, <code>width</code> otherwise.
	 */
	public void setSquaredByHeight(boolean byHeight) {
		// Takes effect only on the next measure pass, which requestLayout schedules.
		mSquareByHeight = byHeight;
		requestLayout();
	}

	/**
	 * The chosen side wins even if the parent offered less. A measured 300x200 with byHeight false
	 * becomes 300x300.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float vW = this.getMeasuredWidth();
		float vH = this.getMeasuredHeight();
		// When the sides are already equal, the parent's measurement is kept as is.
		if (vW != vH)
			if (mSquareByHeight)
				this.setMeasuredDimension((int) vH, (int) vH);
			else
				this.setMeasuredDimension((int) vW,(int) vW);
	}
}
