/*
 * Builds the e-commerce menu row. The top bar fragment's static logo helper fills the logo
 * container from the bundle's logo and cart strings. The header is tilted by -4 and shows the
 * module title, and the optional module icon is tinted with the configured heading colour after a
 * successful load.
 */
package com.oa.client.ui.menu.madonna;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.ui.module.ecommerce.base.ModuleECommerceTopBarBaseFragment;
import com.oa.client.widget.view.RotableRelativeLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MadonnaECommerceFragment extends OAModuleFragment implements Madonnable {

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_madonna_ecommerce_row, container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		final Bundle data = getArguments();
		final View logo = view.findViewById(R.id.ecommerce_logo_container);

		// Delegates logo rendering to the shared static helper, passing the raw logo and cart
		// strings from the arguments unchanged.
		ModuleECommerceTopBarBaseFragment.processLogo(getActivity(), logo,
				data.getString(ECommerceTables.ECommerce.LOGO.fieldName),
				data.getString(ECommerceTables.ECommerce.CART.fieldName));

		RotableRelativeLayout rotable = (RotableRelativeLayout) view.findViewById(R.id.madonna_header);

		// The title view is looked up inside this rotated header, so it tilts with it.
		rotable.setAngle(-4f);

		((TextView) rotable.findViewById(R.id.madonna_title)).setText(getModuleTitle());

		if (!TextUtils.isEmpty(getModuleIcon())) {
			final ImageView icon = (ImageView) view.findViewById(R.id.madonna_icon);

			Picasso.with(getActivity()).load(getModuleIcon()).into(icon, new Callback() {

				@Override
				public void onSuccess() {
					// The MULTIPLY tint runs only on a successful load; onError does nothing, so a
					// failed icon stays untinted.
					icon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
				}

				@Override
				public void onError() {
				}
			});
		}
	}
}
