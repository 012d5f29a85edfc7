/*
 * Shows a single product on a phone: an image gallery with arrow buttons, plus a name and price
 * panel inflated from a stub. Views are found in viewCreated and filled when the base class
 * reports that the product has loaded, so viewCreated must run first or the name and price fields
 * are null. A zoom icon switches between showing the data container with the image area collapsed,
 * and hiding it with the images filling the parent.
 */
package com.oa.client.ui.module.ecommerce.smartphone;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.ui.module.ecommerce.base.ECommerceProductDetailBaseFragment;

public class ECommerceProductDetailFragment extends ECommerceProductDetailBaseFragment implements View.OnClickListener
{
	private TextView mProductName;
	private TextView mProductPrice;
	private View mImagesContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View fragmentView = inflater.inflate(R.layout.ecommerce_product_detail_smartphone, container, false);
		// The data section starts out visible.
		fragmentView.findViewById(R.id.ecommerce_product_detail_data).setVisibility(View.VISIBLE);

		return fragmentView;
	}

	@Override
	public void viewCreated(View rootFragmentView, Bundle savedInstanceState)
	{
		loadImagesInto((ViewPager) rootFragmentView.findViewById(R.id.photoGallery), (ImageView) rootFragmentView.findViewById(R.id.row_left_arrow), (ImageView) rootFragmentView.findViewById(R.id.row_right_arrow));

		mImagesContainer = rootFragmentView.findViewById(R.id.images);
		// A ViewStub can be inflated only once; the returned view is the inflated layout that
		// replaces the stub.
		final View inflateInfo = ((ViewStub) rootFragmentView.findViewById(R.id.stub)).inflate();

		mProductName = (TextView) inflateInfo.findViewById(R.id.mc_elem_list_name);
		mProductPrice = (TextView) inflateInfo.findViewById(R.id.mc_elem_list_price);
		// The price field is made visible here because this shared row layout is also used
		// elsewhere.
		mProductPrice.setVisibility(View.VISIBLE);

		final ImageView magnifiedIcon = (ImageView) rootFragmentView.findViewById(R.id.row_image_zoom);
		magnifiedIcon.setOnClickListener(this);
		// MULTIPLY blends the SECONDARY color into the icon's own pixels instead of replacing
		// them.
		magnifiedIcon.getDrawable().setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);

		inflateInfo.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), 85));
		mProductName.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
		mProductPrice.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
	}

	@Override
	protected void onProductDetailLoaded(final Bundle productData)
	{
		mProductName.setText(productData.getString(ECommerceTables.ECommerceProductsData.NAME.fieldName));
		// The price comes from mPriceValue in the base class, shown through String.valueOf with no
		// currency formatting.
		mProductPrice.setText(String.valueOf(mPriceValue));
	}

	@Override
	public void onClick(View v)
	{
		final int id = v.getId();
		if (id == R.id.row_image_zoom)
		{
			// Toggles on each tap: if the data container is hidden it is shown and the image area
			// is collapsed to height 0.
			if (mDataContainer.getVisibility() == View.GONE)
			{
				mDataContainer.setVisibility(View.VISIBLE);
				mImagesContainer.getLayoutParams().height = 0;
				// Changing layout params alone does not re-measure the view, so a layout pass is
				// requested.
				mImagesContainer.requestLayout();
			}
			else
			{
				mDataContainer.setVisibility(View.GONE);
				// Otherwise the data is hidden and the image area is set to fill its parent.
				mImagesContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}
	}
}
