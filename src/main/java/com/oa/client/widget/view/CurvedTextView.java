/*
 * Replaces TextView's text painting with its own. On every draw, onDraw builds a half-oval path
 * across the content width and draws the whole text along it with the view's own paint. TextView's
 * normal text drawing is never called.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is drawn centred along an upward arc that spans the view's width, in the
 * view's text colour and size; {@link #setTypeFace(String)} takes the font from an asset path.
 */
public class CurvedTextView extends TextView {

	private final Path mPath = new Path();
	private final RectF mOval = new RectF();

	public CurvedTextView(Context context) {
		super(context);
	}

	public CurvedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CurvedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTypeFace(String assetPath) {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final CharSequence text = getText();
		if (text == null || text.length() == 0) {
			// Empty text returns before the paint or path is touched, so nothing is drawn.
			return;
		}
		final Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.setTextAlign(Paint.Align.LEFT);

		// The arc is the upper half of an oval whose centre lies on the text's baseline at the
		// bottom of the content area, and whose top leaves room for the text above it.
		final float left = getPaddingLeft();
		final float right = getWidth() - getPaddingRight();
		final float top = getPaddingTop() - paint.ascent();
		final float baseline = getHeight() - getPaddingBottom() - paint.descent();
		// The oval is twice as tall as the gap from top to baseline, so its middle lies on the
		// baseline; for top 20 and baseline 80 the oval runs from 20 to 140, and a baseline above
		// the top gives a flat oval.
		final float bottom = top + 2 * Math.max(baseline - top, 0f);
		mOval.set(left, top, right, bottom);
		mPath.reset();
		// Starting at 180 degrees and sweeping 180 traces the upper half from the left end to the
		// right end, the direction the text runs.
		mPath.addArc(mOval, 180f, 180f);

		final String str = text.toString();
		final float length = new PathMeasure(mPath, false).getLength();
		// Text longer than the arc starts at the arc's left end instead of before it.
		final float hOffset = Math.max((length - paint.measureText(str)) / 2f, 0f);
		canvas.drawTextOnPath(str, mPath, hOffset, 0f, paint);
	}
}
