/*
 * Lays out adapter views line by line along one scroll axis and keeps only the lines that reach
 * into the view. The scroll state is the first laid-out position plus that line's offset, and
 * dragging changes the offset. Each layout pass walks lines back or forward until the first line
 * straddles the start, then fills lines until the view is full. Views are claimed per position in
 * mUsed, reusing the previous children in mViews. Unclaimed views go to per-type scrap lists,
 * which the adapter receives back as convert views.
 */
package com.oa.client.widget.view.twowaygridview;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A grid of the adapter's views that scrolls either vertically or horizontally, the direction
 * chosen for each screen orientation (0 vertical, 1 horizontal). A vertical grid has
 * {@link #setNumColumns(int)} columns of equal width; a horizontal one has as many rows of equal
 * height. Cells take their length along the scroll from their layout params (or their own
 * measure). Only the lines in view hold child views; the others are given back to the adapter as
 * convert views. A drag scrolls, a tap reports the item to the {@link OnItemClickListener}.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

	private static final int SCROLL_VERTICAL = 0;

	private ListAdapter mAdapter;
	/**
	 * Any change or invalidation of the data makes the next layout bind every shown cell again
	 * through getView.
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

	private int mNumColumns = 1;
	private int mHorizontalSpacing;
	private int mVerticalSpacing;
	private int mScrollDirectionPortrait = SCROLL_VERTICAL;
	private int mScrollDirectionLandscape = SCROLL_VERTICAL;
	/**
	 * The axis of the last layout; every pass chooses it again from the orientation.
	 */
	private boolean mVertical = true;
	private int mColumnWidth;
	private Drawable mSelector;

	/** Adapter position of the first item of the first line laid out. */
	private int mFirstPosition;
	/** Where that line starts along the scroll, from the start of the content area (0 or less). */
	private int mFirstOffset;
	/**
	 * Set by the observer, by setAdapter and by an axis change; cleared once a pass has bound
	 * every cell it shows.
	 */
	private boolean mDataChanged;
	private boolean mInLayout;
	/** True when the last line has been laid out, and where it ends. */
	private boolean mReachedEnd = true;
	private int mLastEnd;

	/** The children laid out, by adapter position. */
	private SparseArray<View> mViews = new SparseArray<View>();
	/** The views taken during one layout pass, by adapter position. */
	private SparseArray<View> mUsed = new SparseArray<View>();
	/**
	 * Views out of view, by view type, given back to the adapter as convert views. mViewTypes
	 * records the type each view was made for; a view without an entry never enters scrap.
	 */
	private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
	private final HashMap<View, Integer> mViewTypes = new HashMap<View, Integer>();

	private final int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * Position along the scroll at the last drag step, so each move scrolls by the difference.
	 */
	private int mLastMotion;
	private boolean mDragging;
	/**
	 * mMoved marks movement past the slop in any direction and cancels the tap; mDragging marks
	 * such movement along the scroll only.
	 */
	private boolean mMoved;
	private View mPressedChild;
	private int mPressedPosition;

	public TwoWayGridView(Context context) {
		this(context, null);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Old children and scrap came from the old adapter, so they are dropped rather than
		// recycled, and the next layout starts at position 0 and binds everything.
		removeAllViewsInLayout();
		mViews.clear();
		mScrap.clear();
		mViewTypes.clear();
		clearPressed();
		mFirstPosition = 0;
		mFirstOffset = 0;
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	/**
	 * Scrolls so that the line holding this position is the first one shown (or as near as the
	 * end of the content lets it).
	 */
	@Override
	public void setSelection(int position) {
		// fillView clamps this position to the count and rounds it down to the start of its line.
		// Its end check then pulls the content back if the lines after it don't fill the view.
		mFirstPosition = Math.max(0, position);
		mFirstOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Columns of a vertical grid, rows of a horizontal one.
	 */
	public void setNumColumns(int numColumns) {
		// Values below 1 become 1, which also keeps the division and modulo in layout from
		// dividing by zero.
		mNumColumns = Math.max(1, numColumns);
		requestLayout();
	}

	/**
	 * The width of a column of a vertical grid (the height of a row of a horizontal one), as the
	 * last layout gave it.
	 */
	public int getColumnWidth() {
		return mColumnWidth;
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		mHorizontalSpacing = horizontalSpacing;
		requestLayout();
	}

	public void setVerticalSpacing(int verticalSpacing) {
		mVerticalSpacing = verticalSpacing;
		requestLayout();
	}

	/**
	 * The drawable shown behind the item being pressed.
	 */
	public void setSelector(Drawable selector) {
		mSelector = selector;
		invalidate();
	}

	/**
	 * @param direction 0 scrolls vertically, 1 horizontally, in portrait
	 */
	public void setScrollDirectionPortrait(int direction) {
		mScrollDirectionPortrait = direction;
		requestLayout();
	}

	/**
	 * @param direction 0 scrolls vertically, 1 horizontally, in landscape
	 */
	public void setScrollDirectionLandscape(int direction) {
		mScrollDirectionLandscape = direction;
		requestLayout();
	}

	/** True when the content is scrolled to its start (nothing hidden before it). */
	boolean isAtStart() {
		// fillLines never leaves the offset above 0, so this holds only with the first line flush
		// at the start.
		return mFirstPosition == 0 && mFirstOffset >= 0;
	}

	/** True when the end of the content is in view. */
	boolean isAtEnd() {
		// mLastEnd is where the last laid line ends: with 800 of room and the last line ending at
		// 790, the end is in view.
		return mReachedEnd && mLastEnd <= mainSize();
	}

	@Override
	public void requestLayout() {
		// Binding children during a layout pass must not ask for another pass.
		if (!mInLayout) {
			super.requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The grid takes the size its parent offers; its content never decides it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private int mainSize() {
		return mVertical ? getHeight() - getPaddingTop() - getPaddingBottom()
				: getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int mainSpacing() {
		return mVertical ? mVerticalSpacing : mHorizontalSpacing;
	}

	private void layoutChildren() {
		// The axis is read from the current configuration on each pass, so rotating the screen
		// switches it at the next layout.
		int direction = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
				mScrollDirectionLandscape : mScrollDirectionPortrait;
		boolean vertical = direction == SCROLL_VERTICAL;
		if (vertical != mVertical) {
			mVertical = vertical;
			mFirstOffset = 0;
			// The cells are bound again: an adapter may size them by the orientation.
			mDataChanged = true;
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// With no items, every child goes to scrap and the scroll state resets, so later data
		// starts at the top.
		if (count == 0) {
			for (int i = 0; i < mViews.size(); i++) {
				toScrap(mViews.valueAt(i));
			}
			mViews.clear();
			mFirstPosition = 0;
			mFirstOffset = 0;
			mReachedEnd = true;
			mLastEnd = 0;
			mDataChanged = false;
			return;
		}
		// Before the view has a size there is nothing to fill, and the state is kept for the first
		// real pass.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}

		// The finally block clears the flag even if the adapter throws during binding.
		mInLayout = true;
		try {
			fillView(count);
		} finally {
			mInLayout = false;
		}
		// A redraw follows every fill so the selector and moved children are drawn at their new
		// places.
		invalidate();
	}

	private void fillView(int count) {
		int crossSize = mVertical ? getWidth() - getPaddingLeft() - getPaddingRight()
				: getHeight() - getPaddingTop() - getPaddingBottom();
		int crossSpacing = mVertical ? mHorizontalSpacing : mVerticalSpacing;
		// Example: 1000 across, 3 columns and spacing 10 give (1000 - 20) / 3 = 326; the 2
		// leftover pixels stay at the end of the line.
		mColumnWidth = Math.max(0, (crossSize - (mNumColumns - 1) * crossSpacing) / mNumColumns);

		// After the data shrinks, a first position past the end moves to the last item.
		if (mFirstPosition >= count) {
			mFirstPosition = count - 1;
			mFirstOffset = 0;
		}
		// Lines always start at a multiple of the column count: position 7 with 3 columns becomes
		// 6.
		mFirstPosition -= mFirstPosition % mNumColumns;

		// A fresh map for this pass; obtainView fills it and moves views out of mViews as it
		// claims them.
		mUsed = new SparseArray<View>();
		SparseArray<View> laid = fillLines(count, crossSpacing);
		int gap = mainSize() - mLastEnd;
		if (mReachedEnd && gap > 0 && !isAtStart()) {
			// Scrolled past the end: pull the content back so that its end meets the view's.
			mFirstOffset += gap;
			// The second fill finds its views already in mUsed, so it binds only lines that have
			// newly come into view.
			laid = fillLines(count, crossSpacing);
		}

		// Views claimed but not laid, such as those measured only while walking to the first line,
		// go to scrap. The same happens to old children that no position claimed.
		for (int i = 0; i < mUsed.size(); i++) {
			if (laid.get(mUsed.keyAt(i)) == null) {
				toScrap(mUsed.valueAt(i));
			}
		}
		for (int i = 0; i < mViews.size(); i++) {
			toScrap(mViews.valueAt(i));
		}
		mViews = laid;
		mUsed = new SparseArray<View>();
		// A press on a child that left the grid in this pass is dropped.
		if (mPressedChild != null && mPressedChild.getParent() != this) {
			clearPressed();
		}
		mDataChanged = false;
	}

	/**
	 * Lays out the lines in view from mFirstPosition and mFirstOffset, first moving them so that
	 * the first line is the one at the start of the view.
	 *
	 * @return the views laid out, by position
	 */
	private SparseArray<View> fillLines(int count, int crossSpacing) {
		int spacing = mainSpacing();
		int mainSize = mainSize();
		while (mFirstOffset > 0 && mFirstPosition > 0) {
			mFirstPosition -= mNumColumns;
			mFirstOffset -= lineSize(mFirstPosition, count) + spacing;
		}
		// At position 0 nothing lies before the content, so the gap is closed by snapping to 0.
		if (mFirstOffset > 0) {
			mFirstOffset = 0;
		}
		// Steps forward past lines that end at or before the start, but never past the last line.
		// From an offset of -170, a 200-high line ends at 30 and stays first.
		while (mFirstPosition + mNumColumns < count) {
			int size = lineSize(mFirstPosition, count);
			if (mFirstOffset + size > 0) {
				break;
			}
			mFirstOffset += size + spacing;
			mFirstPosition += mNumColumns;
		}

		SparseArray<View> laid = new SparseArray<View>();
		int position = mFirstPosition;
		int start = mFirstOffset;
		mLastEnd = start;
		while (position < count && start < mainSize) {
			int size = lineSize(position, count);
			for (int k = 0; k < mNumColumns && position + k < count; k++) {
				// lineSize just above measured and claimed each cell of this line, so mUsed holds
				// it.
				View child = mUsed.get(position + k);
				// Cells sit at a fixed stride across: with width 326 and spacing 10, column 2
				// starts 672 from the padding.
				int cross = k * (mColumnWidth + crossSpacing);
				int left = getPaddingLeft() + (mVertical ? cross : start);
				int top = getPaddingTop() + (mVertical ? start : cross);
				// Each cell keeps its own measured size; the line's length is its longest cell, so
				// shorter cells leave space after them.
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
				laid.put(position + k, child);
			}
			mLastEnd = start + size;
			start += size + spacing;
			position += mNumColumns;
		}
		// True only when the loop ran out of items rather than out of room.
		mReachedEnd = position >= count;
		return laid;
	}

	/**
	 * The length along the scroll of the line that starts at this position: its longest cell.
	 */
	private int lineSize(int position, int count) {
		int size = 0;
		for (int k = 0; k < mNumColumns && position + k < count; k++) {
			// Measuring a line is also what creates and binds its views.
			View child = obtainView(position + k);
			size = Math.max(size, mVertical ? child.getMeasuredHeight() : child.getMeasuredWidth());
		}
		return size;
	}

	/**
	 * The measured child for this position during a layout pass: the one already shown there
	 * (bound again if the data changed), or one the adapter makes from a scrap view.
	 */
	private View obtainView(int position) {
		// A view already claimed in this pass is returned as is, so no position is bound twice in
		// one pass.
		View child = mUsed.get(position);
		if (child != null) {
			return child;
		}
		int type = mAdapter.getItemViewType(position);
		View old = mViews.get(position);
		if (old != null) {
			mViews.remove(position);
			Integer oldType = mViewTypes.get(old);
			// After a data change, an old view whose type differs or is unknown cannot serve as
			// convert view for this position.
			if (mDataChanged && (oldType == null || oldType != type)) {
				toScrap(old);
				old = null;
			}
		}
		// Without a data change, the shown view is kept and getView is not called.
		if (old != null && !mDataChanged) {
			child = old;
		} else {
			View convert = old != null ? old : fromScrap(type);
			child = mAdapter.getView(position, convert, this);
			// If the adapter returned a different view, the old one is recycled instead of lost.
			if (old != null && child != old) {
				toScrap(old);
			}
		}
		mViewTypes.put(child, type);
		// Only a view that is not already a child is added, inside layout so no new layout is
		// requested; a view without layout params gets the default ones.
		if (child.getParent() != this) {
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, lp, true);
		}
		measureCell(child);
		mUsed.put(position, child);
		return child;
	}

	private void measureCell(View child) {
		LayoutParams lp = child.getLayoutParams();
		int crossSpec = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
		// A fixed length in the layout params sets the cell's length along the scroll exactly;
		// match_parent and wrap_content, which are negative, let the cell choose.
		int length = mVertical ? lp.height : lp.width;
		int mainSpec = length >= 0 ? MeasureSpec.makeMeasureSpec(length, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (mVertical) {
			child.measure(crossSpec, mainSpec);
		} else {
			child.measure(mainSpec, crossSpec);
		}
	}

	private void toScrap(View child) {
		if (child.getParent() == this) {
			removeViewInLayout(child);
		}
		// A view with no recorded type is detached but kept out of scrap.
		Integer type = mViewTypes.remove(child);
		if (type != null) {
			ArrayList<View> list = mScrap.get(type);
			if (list == null) {
				list = new ArrayList<View>();
				mScrap.put(type, list);
			}
			list.add(child);
		}
	}

	private View fromScrap(int type) {
		ArrayList<View> list = mScrap.get(type);
		// Takes from the end of the list; null makes the adapter create a new view.
		return list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
	}

	/**
	 * Moves the content along the scroll by this many pixels (positive towards the end of the
	 * view, showing what lies before) and lays the lines in view.
	 */
	private void trackMotionScroll(int delta) {
		// A drag of +30 pixels raises the offset by 30, and the next fillLines steps back lines to
		// cover the gap.
		mFirstOffset += delta;
		layoutChildren();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The selector is drawn before the children so it shows behind the pressed cell.
		if (mSelector != null && mPressedChild != null) {
			mSelector.setBounds(mPressedChild.getLeft(), mPressedChild.getTop(),
					mPressedChild.getRight(), mPressedChild.getBottom());
			mSelector.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	private void clearPressed() {
		if (mPressedChild != null) {
			mPressedChild.setPressed(false);
			mPressedChild = null;
			invalidate();
		}
	}

	private void startPress(float x, float y) {
		for (int i = 0; i < mViews.size(); i++) {
			View child = mViews.valueAt(i);
			// Hit test in the grid's own coordinates over laid-out children only; a touch between
			// cells presses nothing.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				mPressedChild = child;
				mPressedPosition = mViews.keyAt(i);
				child.setPressed(true);
				invalidate();
				return;
			}
		}
	}

	/**
	 * Follows a gesture: past the touch slop along the scroll it drags the content, past it in
	 * any direction it is no longer a tap.
	 */
	private void trackMove(MotionEvent ev) {
		float along = mVertical ? ev.getY() - mDownY : ev.getX() - mDownX;
		float across = mVertical ? ev.getX() - mDownX : ev.getY() - mDownY;
		if (!mMoved && (Math.abs(along) > mTouchSlop || Math.abs(across) > mTouchSlop)) {
			mMoved = true;
			clearPressed();
		}
		if (!mDragging && Math.abs(along) > mTouchSlop) {
			mDragging = true;
			// Dragging starts from the current point rather than the down point, so the content
			// does not jump by the slop.
			mLastMotion = (int) (mVertical ? ev.getY() : ev.getX());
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
		// Once a drag starts, returning true takes the rest of the gesture away from the child
		// that had it.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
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
				// The press shows at once; trackMove clears it if the finger moves past the slop.
				startPress(ev.getX(), ev.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				trackMove(ev);
				if (mDragging) {
					int motion = (int) (mVertical ? ev.getY() : ev.getX());
					if (motion != mLastMotion) {
						trackMotionScroll(motion - mLastMotion);
						mLastMotion = motion;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// A tap is an up on a pressed child without movement past the slop. The press is
				// cleared before the listener runs, so the listener sees an unpressed view.
				if (!mMoved && mPressedChild != null) {
					View child = mPressedChild;
					int position = mPressedPosition;
					clearPressed();
					performItemClick(child, position, mAdapter.getItemId(position));
				}
				clearPressed();
				mDragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				clearPressed();
				mDragging = false;
				break;
		}
		// Every touch is kept so that the moves and the up of this gesture reach the grid.
		return true;
	}
}
