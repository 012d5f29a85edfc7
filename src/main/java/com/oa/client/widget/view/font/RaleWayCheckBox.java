/*
 * A checkbox that swaps its typeface for a Raleway font loaded from the app's assets. It picks the
 * weight from the android:textStyle attribute once, during construction.
 */
package com.oa.client.widget.view.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class RaleWayCheckBox extends CheckBox {
	private int mStyle;
	
	public RaleWayCheckBox (Context aContext) {
		super(aContext);
		init(aContext, null);
	}
	
	public RaleWayCheckBox (Context aContext, AttributeSet attrs) {
		super(aContext, attrs);
		init(aContext, attrs);
	}
	
	public RaleWayCheckBox (Context aContext, AttributeSet attrs, int defStyle) {
		super(aContext, attrs, defStyle);
		init(aContext, attrs);
	}
	
	private void init (Context aContext, AttributeSet attrs) {
		// With no attributes, as with the code-only constructor, mStyle stays 0, which equals
		// Typeface.NORMAL.
		if (attrs != null) {
			TypedArray typedArray = aContext.obtainStyledAttributes(attrs, new int[] { android.R.attr.textStyle });
			mStyle = typedArray.getInt(0, Typeface.NORMAL);
			typedArray.recycle();
		}
		if (!isInEditMode()) {
			Typeface tf;
			// Only BOLD picks the Light file, while NORMAL, ITALIC and any other style fall
			// through to ExtraLight, so bold text renders one weight heavier.
			switch (mStyle) {
				case Typeface.BOLD:
					tf = Typeface.createFromAsset(aContext.getAssets(), "fonts/raleway/Raleway-Light.otf");
					break;
				case Typeface.NORMAL:
				default:
					tf = Typeface.createFromAsset(aContext.getAssets(), "fonts/raleway/Raleway-ExtraLight.otf");
			}
			setTypeface(tf);
		}
	}
}
