/*
 * Smartphone cart screen: it inflates its layout and turns the history and checkout button presses
 * reported by the base class into GOTO calls on the navigation listener. Each call carries its
 * destination type under the GOTO key.
 */
package com.oa.client.ui.module.ecommerce.smartphone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oa.client.R;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.ui.module.ecommerce.base.ECommerceProductsCartBaseFragment;

public class ECommerceProductsCartFragment extends ECommerceProductsCartBaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.ecommerce_cart_list_smartphone, container, false);
	}

	@Override
	protected void onHistoricalButtonPressed()
	{
		// A new bundle holds only the destination, with no row or cart data.
		Bundle data = new Bundle();
		data.putSerializable(Navigable.Calls.GOTO.key, ModuleECommerceFragment.DataType.HISTORICAL);
		mNavigableListener.notifyCall(Navigable.Calls.GOTO, data);
	}

	@Override
	protected void onCheckoutButtonPressed()
	{
		Bundle data = new Bundle();
		data.putSerializable(Navigable.Calls.GOTO.key, ModuleECommerceFragment.DataType.CHECKOUT);
		mNavigableListener.notifyCall(Navigable.Calls.GOTO, data);
	}
}
