/*
 * Shows the order history as pages in a view pager on tablets. How many pages it keeps off screen
 * depends on the orientation. Each data change builds a new paginated adapter from mData. The
 * current orientation is then pushed to both the pager and the adapter.
 */
package com.oa.client.ui.module.ecommerce.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oa.client.R;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.widget.adapter.ecommerce.ECommerceHistoricalPaginatedAdapter;
import com.oa.client.widget.view.AdvViewPager;

public class ECommerceHistoricalTabletFragment extends OANavigableItemBaseFragment {

	private AdvViewPager mHistoricalList;
	private ECommerceHistoricalPaginatedAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mHistoricalList = (AdvViewPager) inflater.inflate(
				R.layout.ecommerce_historical_tablet, container, false);
		return mHistoricalList;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateOrientation(getOrientation());
	}

	/**
	 * Keeps 3 pages off screen in portrait and 4 in landscape. Any other orientation value leaves
	 * the limit as it was. The orientation is passed on only after an adapter exists.
	 */
	private void updateOrientation(int orientation) {
		switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT :
				mHistoricalList.setOffscreenPageLimit(3);
				break;
			case Configuration.ORIENTATION_LANDSCAPE :
				mHistoricalList.setOffscreenPageLimit(4);
				break;
		}
		if (mAdapter != null)
			mAdapter.setOrientation(orientation);
	}

	@Override
	protected void onOrientationChanged(int orientation) {
		super.onOrientationChanged(orientation);
		updateOrientation(orientation);
	}

	@Override
	public void onDataChanged() {
		mAdapter = new ECommerceHistoricalPaginatedAdapter(getActivity(), ECommerceHistoricalPaginatedAdapter
				.makeGroups(mData), true);
		mHistoricalList.setAdapter(mAdapter);
		// The new adapter has not yet been given the orientation, so it is applied again here.
		updateOrientation(getOrientation());
	}
}
