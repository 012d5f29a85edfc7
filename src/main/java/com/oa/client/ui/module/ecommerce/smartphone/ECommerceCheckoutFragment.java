/*
 * Smartphone checkout screen: it inflates its own layout and, after the base class has set up the
 * view, loads the header images and colors the checkout message with the MAIN color at alpha
 * argument 80 and BG-colored text. It also gives the base class a background color built from BG
 * with alpha argument 88.
 */
package com.oa.client.ui.module.ecommerce.smartphone;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.ecommerce.base.ECommerceCheckoutBaseFragment;

public class ECommerceCheckoutFragment extends ECommerceCheckoutBaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.ecommerce_checkout_smartphone, container, false);
	}

	@Override
	public void onViewCreated(View fragmentView, Bundle savedInstanceState)
	{
		// The base setup runs before the header and message are styled.
		super.onViewCreated(fragmentView, savedInstanceState);

		loadImagesInto((ViewPager) fragmentView.findViewById(R.id.ecommerce_header_pager));

		final TextView msg = (TextView) fragmentView.findViewById(R.id.ecommerce_checkout_msg);
		msg.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.MAIN), 80));
		msg.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
	}

	@Override
	protected int getBackgroundColor()
	{
		return Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.BG), 88);
	}
}
