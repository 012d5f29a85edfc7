/*
 * Lists the cart's products in a grid on tablets: one column in portrait and two in landscape. The
 * header is painted in theme colours. The base class reports the history and checkout buttons, and
 * this class turns them into navigation calls to the parent. Checkout is opened added over the
 * cart, so the cart refreshes when it becomes the top frame again.
 */
package com.oa.client.ui.module.ecommerce.tablet;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigatedFragment;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.ui.module.ecommerce.base.ECommerceProductsCartBaseFragment;

public class ECommerceProductsCartTabletFragment extends ECommerceProductsCartBaseFragment {

	private static final int NUM_COLUMNS_PORTRAIT = 1,
			NUM_COLUMNS_LANDSCAPE = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ecommerce_cart_list_tablet, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView header = (TextView) view.findViewById(R.id.car_list_header);
		header.setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));
		header.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
		// Index 0 is the header's left compound drawable, so the layout must define one. It is
		// mutated first so the multiply tint does not reach other users of the same drawable.
		Drawable resId = header.getCompoundDrawables()[0];
		resId.mutate().setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING),
				PorterDuff.Mode.MULTIPLY);
		updateOrientation(getOrientation());
	}

	private void updateOrientation(int orientation) {
		// Orientation values other than these two leave the column count unchanged.
		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE :
				mList.setNumColumns(NUM_COLUMNS_LANDSCAPE);
				break;
			case Configuration.ORIENTATION_PORTRAIT :
				mList.setNumColumns(NUM_COLUMNS_PORTRAIT);
				break;
		}
	}

	@Override
	protected void onOrientationChanged(int orientation) {
		super.onOrientationChanged(orientation);
		updateOrientation(orientation);
	}

	@Override
	protected void onHistoricalButtonPressed() {
		Bundle p = new Bundle();
		p.putSerializable(Navigable.Calls.GOTO.key, ModuleECommerceFragment.DataType.HISTORICAL);
		mNavigableListener.notifyCall(Navigable.Calls.GOTO, p);
	}

	@Override
	protected void onCheckoutButtonPressed() {
		Bundle p = new Bundle();
		p.putSerializable(Navigable.Calls.GOTO.key, ModuleECommerceFragment.DataType.CHECKOUT);
		// The checkout is added over the cart instead of replacing it.
		p.putSerializable("com.octopusapps.OANavigatedFragment.swap_action_key", OANavigatedFragment.Action.ADD);
		mNavigableListener.notifyCall(Navigable.Calls.GOTO, p);
	}

	@Override
	protected void onFrameAdded() {
		((ModuleECommerceFragment) mNavigableListener.getInstance()).getHeaderHolder().searchBox
				.start(true);
		// Back from the checkout added over it, which may have emptied the cart: shown again.
		if (getView() != null)
			onHiddenChanged(false);
	}
}
