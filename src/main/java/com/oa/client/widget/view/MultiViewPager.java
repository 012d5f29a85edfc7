/*
 * Hosts a ViewPager inside a wider FrameLayout so the pager is one page wide and centered, while
 * clipping is turned off so neighboring pages stay visible beside it. The pager is created in
 * onFinishInflate and is sized in setViewsParams whenever the container's width changes. Optional
 * left and right shadow views, each half a page wide, sit at the edges. Taps landing outside the
 * pager step it one page back or forward. Page-change callbacks pass through this class to a
 * caller-supplied listener, and redraws are forced while a scroll is in progress.
 */
package com.oa.client.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MultiViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {

	/**
	 * True while the pager is not idle; during that time onPageScrolled invalidates the container
	 * so pages drawn outside the pager's bounds repaint.
	 */
	boolean					mNeedsRedraw = false;
	ViewPager.OnPageChangeListener mOnPageChangeListener;

	private ViewPager		mPager;
	private View			mLeftShadow, mRightShadow;
	private int 			mNumPages = 1;
	private int 			minWidth = 0;

	public MultiViewPager(Context context) {
		super(context);
		init();
	}

	public MultiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MultiViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClipChildren(false);
		ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void setMinWidth(int width) {
		minWidth = width;
	}

	/**
	 * Read when the pager is created, for its offscreen page limit, and at each width change, for
	 * the page width. A value of zero makes the divisions in setViewsParams throw
	 * ArithmeticException.
	 */
	public void setNumPages(int numPages) {
		mNumPages = numPages;
	}

	/**
	 * The shadow view is created and added on first use. In a FrameLayout, children added later
	 * draw on top, so calling this after inflation places the shadow above the pager. Its size is
	 * set only at the next width change.
	 */
	public void setLeftShadowDrawable(Drawable d) {
		if(mLeftShadow == null){
			mLeftShadow =  new View(getContext());
			addView(mLeftShadow);
		}

		setBackground(mLeftShadow, d);
	}

	public void setRightShadowDrawable(Drawable d) {
		if(mRightShadow == null){
			mRightShadow =  new View(getContext());
			addView(mRightShadow);
		}

		setBackground(mRightShadow, d);
	}

	public void clearShadows() {
		if (mRightShadow != null) {
			setBackground(mRightShadow, null);
		}
		if (mLeftShadow != null) {
			setBackground(mLeftShadow, null);
		}
	}

	@Override
	protected void onFinishInflate() {
		mPager = new ViewPager(getContext());
		mPager.setId(37001251);
		mPager.setClipChildren(false);
		mPager.setOnPageChangeListener(this);
		// Keeps mNumPages + 1 pages on each side alive, so the visible side pages are already
		// built. setNumPages must be called before inflation finishes to affect this limit.
		mPager.setOffscreenPageLimit(mNumPages + 1);
		addView(mPager);
	}

	/**
	 * mPager exists only after onFinishInflate, so the view must be inflated before this is
	 * called.
	 */
	public void setAdapter(PagerAdapter adapter) {
		mPager.setAdapter(adapter);
	}

	public ViewPager getViewPager(){
		return mPager;
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){

		if(w != 0 && oldw != w){ //only when the width changes
			setViewsParams();
		}

	}

	private void setViewsParams(){
		// Example: 900 px wide with 3 pages and minWidth 0 gives a 300 px pager centered
		// horizontally and two 150 px shadows at the edges. minWidth can only widen the pager, not
		// the shadows.
		LayoutParams lpp = new LayoutParams(Math.max(minWidth, getWidth() / mNumPages), LayoutParams.MATCH_PARENT);
		lpp.gravity = Gravity.CENTER_HORIZONTAL;
		if (mPager != null) {
			mPager.setLayoutParams(lpp);
		}

		if(mLeftShadow != null){
			LayoutParams lpl = new LayoutParams((getWidth() / mNumPages) / 2, LayoutParams.MATCH_PARENT);
			lpl.gravity = Gravity.LEFT;
			mLeftShadow.setLayoutParams(lpl);
		}
		
		if(mRightShadow != null){
			LayoutParams lpr = new LayoutParams((getWidth() / mNumPages) / 2, LayoutParams.MATCH_PARENT);
			lpr.gravity = Gravity.RIGHT;
			mRightShadow.setLayoutParams(lpr);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean isConsumed = true;
		switch (e.getAction()) {
		// Consuming ACTION_DOWN is what makes the framework deliver the matching ACTION_UP to this
		// view.
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:

			final int vpPos = mPager.getCurrentItem();
			final int vpCount = mPager.getAdapter().getCount();

			float upX = e.getX();
			// Coordinates are in this container's space, so anything left of mPager's left edge is
			// the area showing the previous page.
			if (upX < mPager.getLeft() && vpPos > 0){// click left part of the viewpager, move to previous page
				mPager.setCurrentItem(mPager.getCurrentItem()-1);
				break;
			} 
			if(upX > mPager.getRight() && vpPos < vpCount){// click right part of the viewpager, move to next page
				mPager.setCurrentItem(mPager.getCurrentItem()+1);
				break;
			}

		// An up inside the pager's span, or one that matched neither branch, falls through to
		// here. It returns false, as does every action other than down.
		default:
			isConsumed = false;
			break;
		}

		return isConsumed;
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(i, v, i2);
		}
		if (mNeedsRedraw) invalidate();
	}

	@Override
	public void onPageSelected(int i) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(i);
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(i);
		}

		mNeedsRedraw = (i != ViewPager.SCROLL_STATE_IDLE);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static final void setBackground(View v, Drawable d){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			v.setBackground(d);
		}else{
			v.setBackgroundDrawable(d);
		}
	}
}
