/*
 * Shows the shopping cart owned by the parent e-commerce module in a grid, keeps a footer with the
 * total item count and price in step with it, and offers checkout and order history hooks for
 * subclasses. The cart list is fetched in onCreate and shared with the parent. Each time the
 * fragment resumes or is shown again, init rebuilds the adapter from a copy of that list and
 * recomputes the totals. Quantity changes from the adapter arrive through onElementQuantityVaried,
 * which edits the shared Product values and then refreshes the totals and the checkout footer. A
 * cursor loader counts stored orders on each resume; once any exist, a top bar history button is
 * added, and it is removed again on pause.
 */
package com.oa.client.ui.module.ecommerce.base;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.helper.OAConfig.Color;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.ui.module.base.navigable.Navigable.Calls;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.ui.module.ecommerce.CartModificationCallback;
import com.oa.client.ui.module.ecommerce.CartModificationCallback.CartVariation;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment.Product;
import com.oa.client.widget.adapter.ecommerce.ECommerceProductsCartAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;

public abstract class ECommerceProductsCartBaseFragment extends OANavigableItemBaseFragment implements OnClickListener, CartModificationCallback{

	protected GridView mList;
	private ECommerceProductsCartAdapter mAdapter;
	private TextView checkoutQuantity;
	private TextView price;
	private NumberFormat nf;
	private ImageView mCheckoutButton;
	private View mCheckoutFooter;
	/**
	 * Same list object as the parent module's shopping cart, so changes made there are seen here;
	 * the adapter gets only a copy of the list, not copies of its Product elements.
	 */
	private LinkedList<Product> mCart;
	/**
	 * Only ever set to true, by the loader when at least one stored order exists; once true, the
	 * history button is re-added on every resume.
	 */
	private boolean mShowHistorical;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Requires mNavigableListener to be set before onCreate and its instance to be a
		// ModuleECommerceFragment, or the cast fails.
		mCart = ((ModuleECommerceFragment) mNavigableListener.getInstance()).getShoppingCart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mList = (GridView) view.findViewById(R.id.ecommerce_cart_list);		
		nf = NumberFormat.getInstance();
		// Totals show at most two decimals in the device locale's format, so 8.456 is shown as
		// 8.46.
		nf.setMaximumFractionDigits(2);
		mCheckoutFooter = view.findViewById(R.id.car_list_footer_container);
		mCheckoutFooter.setBackgroundColor(OAConfig.getColor(Color.BG));
		mCheckoutButton = (ImageView) mCheckoutFooter.findViewById(R.id.car_list_checkout);
		
		checkoutQuantity = (TextView) view.findViewById(R.id.ecommerce_shoplist_count);
		checkoutQuantity.setTextColor(OAConfig.getColor(Color.MAIN));
		checkoutQuantity.getBackground().setColorFilter(OAConfig.getColor(Color.MAIN),Mode.MULTIPLY);
		TextView priceLabel = (TextView) view.findViewById(R.id.car_list_checkout_price_label);
		priceLabel.setTextColor(OAConfig.getColor(Color.MAIN));
		price = (TextView) view.findViewById(R.id.car_list_checkout_price);
		price.setTextColor(OAConfig.getColor(Color.MAIN));
		mCheckoutButton = (ImageView) view.findViewById(R.id.car_list_checkout);
		mCheckoutButton.getDrawable().mutate().setColorFilter(OAConfig.getColor(Color.HEADING),Mode.MULTIPLY);
		// Sets the footer's clickability from the cart as it stands when the view is built, before
		// the first init.
		updateCheckoutButton();
	}

	/**
	 * Hook for subclasses, called only from a footer click while the cart is not empty; the base
	 * class does nothing.
	 */
	protected void onCheckoutButtonPressed() {
		
	}

	// The checkout footer is only clickable while the cart has products
	private void updateCheckoutButton() {
		if (mCart != null && mCart.size() > 0){
			mCheckoutButton.setVisibility(View.VISIBLE);
			mCheckoutFooter.setOnClickListener(this);
		} else {
			mCheckoutButton.setVisibility(View.INVISIBLE);
			mCheckoutFooter.setOnClickListener(null);
			
		}
	}

	/**
	 * Sums quantity, and quantity times price, over the shared cart, both parsed from the
	 * Product's string values. For example, two items at 3.5 and one at 1 give q = 3 and p = 8.0,
	 * shown as 3 and 8; an empty cart shows 0 and 0.
	 */
	private void updateQuantity() {
		int q = 0;
		float p = 0;
		for (Product element : mCart){
			int count = Objects.parse(element.values.get("quantity"),Integer.class);
			float price = Objects.parse(element.values.get(ECommerceTables.ECommerceProductsData.PRICE.fieldName), Float.class);
			q += count;
			p = p + (count*price);
		}		
		price.setText(nf.format(p > 0 ? p : 0));
		checkoutQuantity.setText(String.valueOf(q > 0 ? q : 0));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {		
		if (!hidden){
			init();
		}
	}

	private void init() {		
		// A fresh ArrayList copy is handed over, so removals through the adapter do not alter
		// mCart itself; the Product objects are shared, so quantity edits reach both.
		mAdapter = new ECommerceProductsCartAdapter(getOActivity(),new ArrayList<Product>(mCart),this,isTablet());
		mList.setAdapter(mAdapter);
		updateQuantity();
	}

	@Override
	public void onDataChanged() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_list_footer_container:
			if (mCart.size() > 0)
				onCheckoutButtonPressed();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onElementQuantityVaried(Product product,
			Float elementPrice, Integer currentNumberOfElements,
			CartVariation variation) {
		
		switch (variation) {
		case QUANTITY_INCREASED:
			// The new count comes from the adapter-supplied currentNumberOfElements, not from
			// re-reading the product: 2 becomes 3.
			product.values.put("quantity",String.valueOf(currentNumberOfElements+1));
			mAdapter.notifyDataSetChanged();
			break;
		case QUANTITY_DECREASED:
			// Quantity never drops below 1 this way; taking an item out needs ELEMENT_REMOVED.
			if (currentNumberOfElements > 1){
				product.values.put("quantity",String.valueOf(currentNumberOfElements-1));
				mAdapter.notifyDataSetChanged();
			}
			break;

		case ELEMENT_REMOVED:
			// The removed product goes to the navigable listener as a Calls.DO call; mCart is not
			// edited here, only the adapter's copy.
			if (mNavigableListener != null){
				Bundle b = new Bundle();
				b.putSerializable(Calls.DO.key, product);
				mNavigableListener.notifyCall(Calls.DO,b);
			}
			mAdapter.remove(product);
		default:
			break;
		}		
		// Runs for every variation, so the totals and footer follow each change.
		updateQuantity();
		updateCheckoutButton();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		init();
		// Restarting instead of only initialising the loader reruns the history query on each
		// resume.
		getLoaderManager().restartLoader(HISTORICAL_COUNT_LOADER, null, mHistoricalCountLoader);
		// Re-adds the button at once if an earlier load already found orders, since onPause
		// removed it.
		checkHistoricalButton();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removes the history button by its tag, so it is not left in the shared top bar while
		// this fragment is paused.
		removeTopbarButton(HISTORICAL_TAG);
	}
	
	private static final int HISTORICAL_COUNT_LOADER = 16172730;
	private static final String HISTORICAL_TAG = "com.octopusapps.ECOMMERCE.historical_tag";
	
	// Shows the historical button once there is at least one stored order
	private LoaderCallbacks<Cursor> mHistoricalCountLoader = new LoaderCallbacks<Cursor>(){

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Queries history for the module's source key.
			return new MiniLoader(getActivity(), mNavigableListener.getInstance().getSource());
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (data != null && !data.isClosed() && data.getCount() > 0){
				mShowHistorical = true;
				checkHistoricalButton();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {	}
		
	};
	
	private void checkHistoricalButton(){
		if (mShowHistorical){
			addTopbarButton(mGoToHistoricalClickListener,HISTORICAL_TAG, R.drawable.ecommerce_historical);
		}
	}
	
	private final OnClickListener mGoToHistoricalClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			onHistoricalButtonPressed();
		}
		
	};
	
	/**
	 * Hook for subclasses, called from the top bar history button; the base class does nothing.
	 */
	protected void onHistoricalButtonPressed() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the history loader held by this fragment's loader manager.
		getLoaderManager().destroyLoader(HISTORICAL_COUNT_LOADER);
	}
	
	private static class MiniLoader extends CursorLoader{
		private String mKey;
		public MiniLoader(Context context, String key) {
			super(context);
			mKey = key;
		}
		
		@Override
		public Cursor loadInBackground() {			
			// Runs on a background thread through CursorLoader; the returned cursor's row count
			// decides whether the history button appears.
			return DBManager.getInstance(getContext()).getECommerceHistorical(mKey);
		}
	}
	
}
