/*
 * Swipe paging is switched off while setScrollEnabled(false) is in effect or while the adapter
 * holds exactly one page; in those cases every touch event is refused instead of reaching
 * ViewPager.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AdvViewPager extends ViewPager {
	private boolean mScrollDisabled;
	
	public AdvViewPager(Context context) {
		super(context);
	}

	public AdvViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the gesture to the children and parents, so nothing moves; with
		// no adapter the pager behaves normally.
		return (mScrollDisabled || (getAdapter() != null && getAdapter().getCount() == 1)) ? false : super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return (mScrollDisabled || (getAdapter() != null && getAdapter().getCount() == 1)) ? false : super.onTouchEvent(ev);
	}
	
	public void setScrollEnabled(boolean enabled) {
		mScrollDisabled = !enabled;
	}
}
