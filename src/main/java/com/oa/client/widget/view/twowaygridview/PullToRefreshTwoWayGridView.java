/*
 * Plugs a TwoWayGridView into the pull-to-refresh library. The base class gets the grid once from
 * createRefreshableView and calls the two readiness checks to decide whether a pull may begin at
 * either end. Both answers come from the scroll state left by the grid's last layout.
 */
package com.oa.client.widget.view.twowaygridview;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

/**
 * The pull-to-refresh library's wrapper around a {@link TwoWayGridView}: pulled down at the
 * start of the grid it refreshes, pulled up at its end it loads more (as the mode allows).
 */
public class PullToRefreshTwoWayGridView extends PullToRefreshBase<TwoWayGridView> {

	public PullToRefreshTwoWayGridView(Context context) {
		super(context);
	}

	public PullToRefreshTwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected TwoWayGridView createRefreshableView(Context context, AttributeSet attrs) {
		TwoWayGridView grid = new TwoWayGridView(context, attrs);
		// The grid must not take the wrapper's id from the shared attributes.
		grid.setId(R.id.gridview);
		return grid;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull from the start is allowed only when the first line sits flush at the start.
		return getRefreshableView().isAtStart();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return getRefreshableView().isAtEnd();
	}
}
