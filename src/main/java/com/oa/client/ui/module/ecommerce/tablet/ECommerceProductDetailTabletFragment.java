/*
 * Shows a product's details on tablets. A view pager of images sits next to a horizontal strip of
 * thumbnails, with a bar below giving the name and price. The base class loads the product and its
 * image links. It then calls onProductDetailLoaded and onProductImagesLoaded, and reports page
 * changes through onPageSelected. The pager and the strip share positions: tapping a thumbnail
 * moves the pager, and moving the pager scrolls and highlights the matching thumbnail.
 */
package com.oa.client.ui.module.ecommerce.tablet;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.ui.module.ecommerce.base.ECommerceProductDetailBaseFragment;
import com.oa.client.widget.view.HorizontialListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ECommerceProductDetailTabletFragment extends ECommerceProductDetailBaseFragment {

	private TextView mProductName, mProductPrice;
	private HorizontialListView mImageList;
	private MiniImagesAdapter mImagesAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ecommerce_product_detail_tablet, container, false);
		view.findViewById(R.id.ecommerce_product_detail_data).setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	protected void onOrientationChanged(int orientation) {
		super.onOrientationChanged(orientation);
		// The layout depends on orientation, so the view is rebuilt rather than adjusted in place.
		restartView();
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		mImageList = (HorizontialListView) view.findViewById(R.id.ecommerce_product_detail_images);
		loadImagesInto(((ViewPager) view.findViewById(R.id.ecommerce_product_detail_pager)),
				((ImageView) view.findViewById(R.id.row_left_arrow)),
				((ImageView) view.findViewById(R.id.row_right_arrow)));
		ViewStub stub = (ViewStub) view.findViewById(R.id.stub);
		// The name and price bar is inflated from a stub. viewCreated must therefore run before
		// onProductDetailLoaded writes into these views.
		View priceNameContainer = stub.inflate();
		priceNameContainer.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		mProductName = (TextView) priceNameContainer.findViewById(R.id.mc_elem_list_name);
		mProductPrice = (TextView) priceNameContainer.findViewById(R.id.mc_elem_list_price);
		mProductPrice.setVisibility(View.VISIBLE);
		mProductName.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
		mProductPrice.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
	}

	@Override
	protected void onProductDetailLoaded(Bundle data) {
		mProductName.setText(data.getString(ECommerceTables.ECommerceProductsData.NAME.fieldName));
		// The price is formatted with the base class's formatter from mPriceValue, not from the
		// bundle.
		mProductPrice.setText(String.valueOf(mNf.format(mPriceValue)));
	}

	@Override
	protected void onProductImagesLoaded(ArrayList<String> imagesLinks) {
		mImageList.setAdapter(mImagesAdapter = new MiniImagesAdapter(imagesLinks));
		mImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Thumbnail index and pager page index match, because both come from the same list
				// of image links.
				if (mImagePager != null)
					mImagePager.setCurrentItem(position);
			}
		});
	}

	@Override
	public void onPageSelected(int index) {
		super.onPageSelected(index);
		// The null checks cover pages selected before the thumbnail strip has an adapter.
		if (mImageList != null)
			mImageList.scrollToPosition(index);
		if (mImagesAdapter != null)
			mImagesAdapter.setItemSelected(index);
	}

	/**
	 * Thumbnail adapter that marks one selected position, which starts at 0, so the first
	 * thumbnail is highlighted at first.
	 */
	private static class MiniImagesAdapter extends BaseAdapter {

		private ArrayList<String> mList;
		private int mItemSelected;

		public MiniImagesAdapter(ArrayList<String> list) {
			mList = list;
		}

		public void setItemSelected(int item) {
			mItemSelected = item;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int position) {
			// Each URL is loaded with "?" appended, so "a.jpg" is requested as "a.jpg?".
			return mList.get(position) + "?";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ecommerce_product_detail_tablet_miniview, parent, false);
				holder.container = convertView.findViewById(R.id.container);
				holder.filter = convertView.findViewById(R.id.filter);
				// The alpha works out to 0.235 * 255 + 0.5 = 60.425, which the cast truncates to
				// 60. This rounds 23.5% to the nearest step.
				holder.filter.setBackgroundColor(Colors.applyAlphaToColor(Color.WHITE,
						(int) (0.235f * 255f + 0.5f)));
				holder.image = ((ImageView) convertView.findViewById(R.id.image));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The selected thumbnail gets a solid secondary background and no white filter. The
			// others get the same colour at alpha 60, under the white filter.
			if (position == mItemSelected) {
				holder.container.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
				holder.filter.setVisibility(View.INVISIBLE);
			} else {
				holder.container.setBackgroundColor(Colors.applyAlphaToColor(
						OAConfig.getColor(OAConfig.Color.SECONDARY),
						(int) (0.235f * 255f + 0.5f)));
				holder.filter.setVisibility(View.VISIBLE);
			}
			Picasso.with(parent.getContext()).load(getItem(position)).into(holder.image);
			return convertView;
		}

		private static class Holder {
			private ImageView image;
			private View container;
			private View filter;
		}
	}

	@Override
	protected void onFrameAdded() {
		((ModuleECommerceFragment) mNavigableListener.getInstance()).setHeaderOpaque(0);
		((ModuleECommerceFragment) mNavigableListener.getInstance()).getHeaderHolder().searchBox
				.start(true);
	}
}
