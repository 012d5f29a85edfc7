/*
 * Phone product list that switches between one and three columns from a top-bar button. createView
 * puts a header above the pullable list, and viewCreated wires the search box and sets spacing and
 * padding. The button is registered under this class's canonical name; it is added whenever the
 * fragment becomes visible (resume while visible, or unhide) and removed on pause or hide. A click
 * flips the column count, swaps the button icon and passes the new count to both the grid and the
 * adapter.
 */
package com.oa.client.ui.module.ecommerce.smartphone;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oa.client.R;
import com.oa.client.ui.module.ecommerce.base.ECommerceProductsBaseFragment;
import com.oa.client.widget.view.twowaygridview.TwoWayGridView;

/**
 * Smartphone products list, switchable between one and several columns
 *
 */
public class ECommerceProductsListFragment extends ECommerceProductsBaseFragment implements View.OnClickListener
{
	private static final int SINGLE_COLUMN = 1;
	private static final int MULTI_COLUMN = 3;

	private int mNumColums = SINGLE_COLUMN;
	/**
	 * Key for the top-bar button, so each removal matches the button this class added.
	 */
	private final String mClassName = getClass().getCanonicalName();

	@Override
	public void createView(final View rootView, final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Inflate Smartphone views
		final ViewGroup listRow = (ViewGroup) rootView.findViewById(R.id.pullable_root_view);
		// Index 0 places the header before the list's existing children.
		listRow.addView(inflater.inflate(R.layout.ecommerce_list_header, listRow, false), 0);
	}

	@Override
	public void viewCreated(View rootFragmentView, Bundle savedInstanceState)
	{
		mNavigableListener.getInstance().initSearchFilterBox((EditText) rootFragmentView.findViewById(R.id.ecommerce_search_box), true);

		// 1px gaps between grid cells in both directions.
		mGrid.setVerticalSpacing(1);
		mGrid.setHorizontalSpacing(1);

		final int bPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, getResources().getDisplayMetrics());
		mList.setPadding(bPadding, 0, bPadding, 0);
	}

	@Override
	public void onProductsLoaded()
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A hidden fragment that resumes adds no button; onHiddenChanged adds it when the fragment
		// is shown.
		if (this.isVisible())
			addCurrentDisplayedTopBarButton();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		removeTopbarButton(mClassName);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (hidden)
			removeTopbarButton(mClassName);
		else
			addCurrentDisplayedTopBarButton();
	}

	@Override
	public void onClick(View v)
	{
		if (mNumColums == SINGLE_COLUMN)
			mNumColums = MULTI_COLUMN;
		else
			mNumColums = SINGLE_COLUMN;

		// The button is removed and added again so its icon matches the new mode; going from 1 to
		// 3 columns it becomes the list icon.
		removeTopbarButton(mClassName);
		addCurrentDisplayedTopBarButton();

		((TwoWayGridView) mList.getRefreshableView()).setNumColumns(mNumColums);
		// The adapter gets the same count so its rows match the grid's layout.
		mAdapter.switchViewMode(mNumColums);
	}

	private void addCurrentDisplayedTopBarButton()
	{
		// The icon shows the mode a tap switches to: the grid icon while in one column, the list
		// icon while in three.
		if (mNumColums == SINGLE_COLUMN)
			addTopbarButton(this, mClassName, R.drawable.ecommerce_products_switch_grid);
		else
			addTopbarButton(this, mClassName, R.drawable.ecommerce_products_switch_list);
	}
}
