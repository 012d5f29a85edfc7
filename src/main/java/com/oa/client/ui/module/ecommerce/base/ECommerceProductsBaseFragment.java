/*
 * Base fragment that shows a product cursor in a two-way grid inside a pull-to-refresh view and
 * opens a product's detail on tap. The final onCreateView and onViewCreated set up the grid and
 * leave createView and viewCreated as subclass hooks. When onDataChanged fires, the cursor
 * inherited from the superclass is bound to a reused adapter and onProductsLoaded is called, and
 * item clicks read that same cursor by position.
 */
package com.oa.client.ui.module.ecommerce.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrofen.utils.Misc;
import com.oa.client.R;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.widget.adapter.ecommerce.ECommerceProductsSwitchableAdapter;
import com.oa.client.widget.view.twowaygridview.TwoWayAdapterView;
import com.oa.client.widget.view.twowaygridview.TwoWayGridView;

public abstract class ECommerceProductsBaseFragment extends OANavigableItemBaseFragment implements
		TwoWayAdapterView.OnItemClickListener {

	protected PullToRefreshBase mList;

	protected ECommerceProductsSwitchableAdapter mAdapter;

	protected TwoWayGridView mGrid;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.pullable_grid_layout, container, false);
		createView(view, inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		mList = (PullToRefreshBase) view.findViewById(R.id.pullableView);
		// Shows the refresh indicator at once; it stays until onDataChanged completes it.
		mList.setRefreshing();
		mGrid = (TwoWayGridView) mList.getRefreshableView();
		mGrid.setOnItemClickListener(this);
		viewCreated(view, savedInstanceState);
		super.onViewCreated(view, savedInstanceState);
	}

	protected void viewCreated(View view, Bundle savedInstanceState) {
	}

	protected void createView(View view, LayoutInflater inflater,
							  ViewGroup container,
							  Bundle savedInstanceState) {
	}

	@Override
	public void onDataChanged() {
		// Posting runs the adapter update on the UI thread after the current work, whatever thread
		// reported the change.
		mList.post(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				mList.onRefreshComplete();
				// The adapter is created on the first load and only has its cursor swapped
				// afterwards.
				if (mAdapter == null)
					mAdapter = new ECommerceProductsSwitchableAdapter(getOActivity(), mCursor);
				else
					mAdapter.changeCursor(mCursor);
				TwoWayAdapterView view = (TwoWayAdapterView) mList.getRefreshableView();
				view.setAdapter(mAdapter);
				onProductsLoaded();
			}
		});
	}

	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
		// A position the cursor cannot move to, or a missing listener, makes the click do nothing.
		if (mCursor.moveToPosition(position) && mNavigableListener != null) {
			// The Bundle carries every column of the clicked row plus the data type that tells the
			// parent to open the product detail.
			Bundle b = Misc.getBundleFromCursor(mCursor);
			b.putSerializable(Navigable.Calls.GOTO.key, ModuleECommerceFragment.DataType.PRODUCT_DETAIL);
			mNavigableListener.notifyCall(Navigable.Calls.GOTO, b);
		}
	}

	public abstract void onProductsLoaded();

}
