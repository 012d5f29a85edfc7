/*
 * Measures the pager twice: once normally, then, unless the parent fixed the height, again with an
 * exact height taken from its pages. Only pages that are children after the first pass count, so
 * the height follows the pages the pager holds now, not the whole adapter.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that, when its height is not fixed by its parent (wrap_content), is as tall as its
 * tallest page.
 */
public class WrappeableViewPager extends ViewPager {

	public WrappeableViewPager(Context context) {
		super(context);
	}

	public WrappeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass makes the pages the adapter needs now.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			return;
		}
		int childWidthSpec = MeasureSpec.makeMeasureSpec(
				Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (child.getVisibility() != GONE && !lp.isDecor) {
				// An UNSPECIFIED height lets each page report its natural height at the pager's
				// inner width; decor views are left out.
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				tallest = Math.max(tallest, child.getMeasuredHeight());
			}
		}
		int height = tallest + getPaddingTop() + getPaddingBottom();
		// Example: a tallest page of 300 with padding 10 and 10 under AT_MOST 250 gives 250.
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
