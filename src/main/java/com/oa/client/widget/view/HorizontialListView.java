/*
 * Keeps one child view for every adapter item and places the children left to right at their
 * measured widths. Scrolling moves the view's scroll offset over that row; views are not recycled.
 * mDataChanged links the pieces: the observer and setAdapter set it, and the next measure or
 * layout rebuilds the children before sizing them. Touch handling tells taps from drags by the
 * system touch slop. It presses the child under the finger and scrolls only once the move goes
 * sideways. Because children follow adapter order, a position is also a child index.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays all of the adapter's views side by side in one row and scrolls it
 * horizontally. A tap on an item is reported both to the OnItemClickListener and to the
 * OnItemSelectedListener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Both a change and an invalidation mark the children stale and ask for a new layout, so the
	 * children are rebuilt on the next measure.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	/**
	 * True while the children do not match the adapter; only rebuildChildren clears it.
	 */
	private boolean mDataChanged;
	/** The view type of each child, by position, as the adapter gave it. */
	private int[] mViewTypes = new int[0];
	/**
	 * Set by setSelection and by taps without a check against the adapter's count, so
	 * getSelectedView gives null for a position past the children.
	 */
	private int mSelectedPosition = INVALID_POSITION;
	/** The position to bring into view at the next layout, or INVALID_POSITION. */
	private int mPendingScrollPosition = INVALID_POSITION;

	private final int mTouchSlop;
	/**
	 * Where the current gesture went down, and the x of the last drag step, in view coordinates.
	 */
	private float mDownX, mDownY;
	private float mLastX;
	/**
	 * mDragging means the gesture has passed the slop sideways and now scrolls; mMoved means it
	 * has passed the slop in any direction and can no longer be a tap.
	 */
	private boolean mDragging;
	private boolean mMoved;
	/**
	 * The child shown as pressed during a possible tap; it is cleared when the children change or
	 * the gesture stops being a tap.
	 */
	private View mPressedChild;

	public HorizontialListView(Context context) {
		this(context, null);
	}

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed first so later changes to that adapter no longer
		// relayout this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Children, their types, the pressed child, the selection and the scroll are all reset, so
		// no view from the old adapter is offered as a convert view.
		removeAllViewsInLayout();
		mViewTypes = new int[0];
		mPressedChild = null;
		mSelectedPosition = INVALID_POSITION;
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		int index = mSelectedPosition;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	/**
	 * Marks this position as the selected item (the one {@link #getSelectedView()} gives).
	 */
	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
	}

	/**
	 * Scrolls the row as little as needed to show the whole item at this position.
	 */
	public void scrollToPosition(int position) {
		mPendingScrollPosition = position;
		// When the children are fresh and no layout is pending, their positions are current and
		// the scroll can happen now; otherwise onLayout applies it after placing them.
		if (!mDataChanged && !isLayoutRequested()) {
			applyPendingScroll();
		} else {
			requestLayout();
		}
	}

	private void applyPendingScroll() {
		int position = mPendingScrollPosition;
		// The pending position is cleared before use, so each request scrolls at most once.
		mPendingScrollPosition = INVALID_POSITION;
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		View child = getChildAt(position);
		int x = getScrollX();
		int visibleRight = x + getWidth() - getPaddingRight();
		int visibleLeft = x + getPaddingLeft();
		// For a 300 px view with no padding at scroll 0, a child spanning 250 to 400 scrolls the
		// row to 100; a child starting left of the visible edge moves x back by the gap.
		if (child.getRight() > visibleRight) {
			x += child.getRight() - visibleRight;
		}
		if (child.getLeft() < visibleLeft) {
			x -= visibleLeft - child.getLeft();
		}
		scrollToClamped(x);
	}

	private int maxScroll() {
		int count = getChildCount();
		if (count == 0) {
			return 0;
		}
		// The row ends at the last child's right edge plus the right padding; a row narrower than
		// the view gives 0, so it cannot scroll.
		int contentRight = getChildAt(count - 1).getRight() + getPaddingRight();
		return Math.max(0, contentRight - getWidth());
	}

	private void scrollToClamped(int x) {
		// Keeps the scroll between 0 and maxScroll; with content ending at 900 in a 300 px view,
		// scrollToClamped(700) settles at 600.
		scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
	}

	/**
	 * Makes the children again from the adapter after its data changed, handing each old child
	 * back as the convert view of its position when the view type matches.
	 */
	private void rebuildChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		int[] oldTypes = mViewTypes;
		removeAllViewsInLayout();
		mPressedChild = null;
		mViewTypes = new int[count];
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			// An old child is offered back only at the same position with the same view type;
			// positions beyond the old count get null.
			View convert = i < old.length && i < oldTypes.length && oldTypes[i] == type ? old[i] : null;
			View child = mAdapter.getView(i, convert, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				// Children without their own params take their natural width and fill the row's
				// height.
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout adds the child without requesting another layout, since this runs
			// inside measure.
			addViewInLayout(child, -1, lp, true);
			mViewTypes[i] = type;
		}
		mDataChanged = false;
	}

	private static int childWidthSpec(LayoutParams lp) {
		// A fixed width is imposed exactly; any other width, wrap or match, is left unconstrained,
		// so the child takes its natural width and match_parent does not fill the row.
		return lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			// Measure is the first pass after a data change that can size the children, so they
			// are rebuilt here.
			rebuildChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int padding = getPaddingTop() + getPaddingBottom();
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// As tall as the tallest item, within what the parent allows.
			int tallest = 0;
			// This first pass gives each child no height limit unless it has a fixed height, to
			// find the tallest natural height.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				LayoutParams lp = child.getLayoutParams();
				int childHeightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				child.measure(childWidthSpec(lp), childHeightSpec);
				tallest = Math.max(tallest, child.getMeasuredHeight());
			}
			height = tallest + padding;
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		// Content height after padding; when the height is smaller than the padding this is 0, not
		// a negative size.
		int content = Math.max(0, height - padding);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int childHeightSpec;
			// With the final height known, match_parent children fill it exactly and wrap_content
			// children may use up to it.
			if (lp.height >= 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (lp.height == LayoutParams.MATCH_PARENT) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(content, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(content, MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec(lp), childHeightSpec);
		}
		// The width follows the parent's spec, not the children's total; the total only sets how
		// far the row can scroll.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mDataChanged) {
			// The data changed after the last measure: measure again with the same size.
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
		// Children sit edge to edge from the left padding at their measured sizes, with no spacing
		// between them.
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Clamping first pulls the scroll back in when the row has become shorter, before any
		// pending scroll is applied to the new positions.
		scrollToClamped(getScrollX());
		applyPendingScroll();
	}

	private void clearPressed() {
		if (mPressedChild != null) {
			mPressedChild.setPressed(false);
			mPressedChild = null;
		}
	}

	/**
	 * Past the touch slop in any direction a gesture is no longer a tap; past it sideways it
	 * drags the row, which its parents then leave alone.
	 */
	private void trackMove(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (!mMoved && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
			mMoved = true;
			clearPressed();
		}
		if (!mDragging && Math.abs(dx) > mTouchSlop) {
			mDragging = true;
			mLastX = ev.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				// From here the parents leave the rest of this gesture to this view, so a scroller
				// around the row does not take it.
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				mMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				trackMove(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
		}
		// Once a sideways drag starts, the rest of the gesture goes to onTouchEvent instead of the
		// children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no adapter, touches are not consumed and pass on to the parent.
		if (mAdapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				mMoved = false;
				clearPressed();
				// The touch point is shifted by the scroll into content coordinates, the same
				// space as the children's bounds.
				int x = (int) ev.getX() + getScrollX();
				int y = (int) ev.getY() + getScrollY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						mPressedChild = child;
						child.setPressed(true);
						break;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				trackMove(ev);
				if (mDragging) {
					// The content follows the finger: a 30 px move to the right lowers the scroll
					// by 30, clamped to the row.
					scrollToClamped(getScrollX() - (int) (ev.getX() - mLastX));
					mLastX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Only a gesture that never passed the slop and began on a child counts as a tap,
				// and that child's index is its adapter position.
				if (!mMoved && mPressedChild != null) {
					View child = mPressedChild;
					clearPressed();
					int position = indexOfChild(child);
					long id = mAdapter.getItemId(position);
					mSelectedPosition = position;
					// performItemClick reports to the OnItemClickListener, and the selected
					// listener is then called directly with the same child, position and id.
					performItemClick(child, position, id);
					if (getOnItemSelectedListener() != null) {
						getOnItemSelectedListener().onItemSelected(this, child, position, id);
					}
				}
				clearPressed();
				mDragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				clearPressed();
				mDragging = false;
				break;
		}
		// Every event is consumed while an adapter is set, so the whole gesture keeps coming here
		// after ACTION_DOWN.
		return true;
	}
}
