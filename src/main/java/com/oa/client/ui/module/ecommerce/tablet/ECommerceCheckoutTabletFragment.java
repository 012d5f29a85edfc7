/*
 * Shows the checkout message on the tablet, painted with the theme's background and text colours.
 * A tap on the gap view asks the navigable parent to navigate with no arguments.
 */
package com.oa.client.ui.module.ecommerce.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.ecommerce.base.ECommerceCheckoutBaseFragment;

public class ECommerceCheckoutTabletFragment extends ECommerceCheckoutBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ecommerce_checkout_tablet, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The base class runs first. The message view is then coloured with getBackgroundColor,
		// which this class overrides below to return the theme background.
		super.onViewCreated(view, savedInstanceState);
		TextView msg = (TextView) view.findViewById(R.id.ecommerce_checkout_msg);
		msg.setBackgroundColor(getBackgroundColor());
		msg.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
		view.findViewById(R.id.gap).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNavigableListener.notifyCall(Navigable.Calls.GOTO, null);
			}
		});
	}

	@Override
	protected int getBackgroundColor() {
		return OAConfig.getColor(OAConfig.Color.BG);
	}
}
