/*
 * Fills shopping-cart list rows from Product objects whose values map holds quantity, price, id,
 * name, options, description and image URL. getView either reuses a recycled row or builds one
 * with newView, which inflates a phone or tablet layout, tints its parts with OAConfig colors and
 * stores an ECommerceCartHolder as the row's tag. bindView then fills that holder. The quantity
 * arrows and the delete button share one click listener: it reads the Product that bindView tagged
 * onto the button and reports the change to the CartModificationCallback.
 */
package com.oa.client.widget.adapter.ecommerce;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.stream.CustomHtml;
import com.oa.client.R;
import com.oa.client.model.Holder.ECommerceCartHolder;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductImages;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductsData;
import com.oa.client.ui.module.ecommerce.CartModificationCallback;
import com.oa.client.ui.module.ecommerce.CartModificationCallback.CartVariation;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment.Product;
import com.oa.client.ui.module.ecommerce.base.ECommerceProductDetailBaseFragment.Options;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.List;

/**
 * The Class ECommerceProductsCartAdapter.
 */
public class ECommerceProductsCartAdapter extends ArrayAdapter<ModuleECommerceFragment.Product> {

	/** The Constant REF_FORMAT. */
	private static final String REF_FORMAT = "Ref. %s";
	
	/** The m nf. */
	private final NumberFormat mNf;
	
	/** The m listener. */
	private final CartModificationCallback mListener;

	/** The m inflater. */
	private final LayoutInflater mInflater;
	
	/** The m tablet. */
	private boolean mTablet;

	
	/** The m variation click. */
	private View.OnClickListener mVariationClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Product that bindView last attached to this button, so the click acts
			// on the row's current item.
			Product p = (Product) v.getTag();
			// Quantity and price are read from the map at click time, so the callback receives the
			// map's current values, not those formatted when the row was bound.
			Integer quantity = Objects.parse(p.values.get("quantity"), Integer.class);
			final float price = Objects.parse(p.values.get(ECommerceProductsData.PRICE.fieldName), Float.class);

			// Only the three views wired in newView use this listener; any other id falls through
			// and the callback is not called.
			int id = v.getId();
			if (id == R.id.qty_right_arrow) {
				// The branches pass the same product, price and quantity; only the CartVariation
				// differs.
				mListener.onElementQuantityVaried(p, price, quantity, CartVariation.QUANTITY_INCREASED);
			} else if (id == R.id.qty_left_arrow) {
				mListener.onElementQuantityVaried(p, price, quantity, CartVariation.QUANTITY_DECREASED);
			} else if (id == R.id.row_delete) {
				mListener.onElementQuantityVaried(p, price, quantity, CartVariation.ELEMENT_REMOVED);
			}
		}

	};

	/**
	 * Instantiates a new e commerce products cart adapter.
	 *
	 * @param context the context
	 * @param products the products
	 * @param listener the listener
	 * @param tablet the tablet
	 */
	public ECommerceProductsCartAdapter(Context context, List<Product> products, CartModificationCallback listener,
			boolean tablet) {
		// The resource id is -1 because getView is overridden, so ArrayAdapter's own row inflation
		// is never used.
		super(context, -1, products);

		mListener = listener;
		mInflater = LayoutInflater.from(context);
		// This uses the default-locale format with at most two decimals and no forced trailing
		// zeros, so quantity 3 at price 2.5 prints as 7.5 in an English locale.
		mNf = NumberFormat.getInstance();
		mNf.setMaximumFractionDigits(2);
		// mTablet picks the layout and tint scheme for every row, so all rows of one adapter share
		// one layout and recycled rows always match it.
		mTablet = tablet;

	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is built only when nothing is recycled.
		if (convertView == null) {
			convertView = newView(parent);
		}
		// Binding runs for both new and recycled rows, so quantity and total are always refreshed.
		bindView(convertView, position);

		return convertView;
	}

	/**
	 * New view.
	 *
	 * @param parent the parent
	 * @return the view
	 */
	private View newView(ViewGroup parent) {

		ECommerceCartHolder viewHolder = new ECommerceCartHolder();
		// attachToRoot is false, so the parent supplies layout params and the list attaches the
		// row itself.
		View v = mInflater.inflate(mTablet ? R.layout.ecommerce_cart_row_tablet : R.layout.ecommerce_cart_row, parent,
				false);

		viewHolder.closeButton = (ImageView) v.findViewById(R.id.row_delete);
		viewHolder.closeButton.setColorFilter(OAConfig.getColor(OAConfig.Color.BG), PorterDuff.Mode.MULTIPLY);
		viewHolder.photo = (ImageView) v.findViewById(R.id.mc_elem_list_photo);
		viewHolder.price = (TextView) v.findViewById(R.id.mc_elem_list_price);
		viewHolder.price.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
		viewHolder.qttyAdd = (ImageView) v.findViewById(R.id.qty_right_arrow);
		viewHolder.qttyAdd.setColorFilter(OAConfig.getColor(OAConfig.Color.TEXT), PorterDuff.Mode.MULTIPLY);
		viewHolder.qttyRmv = (ImageView) v.findViewById(R.id.qty_left_arrow);
		viewHolder.qttyRmv.setColorFilter(OAConfig.getColor(OAConfig.Color.TEXT), PorterDuff.Mode.MULTIPLY);
		viewHolder.quantityLabel = (TextView) v.findViewById(R.id.product_detail_extra_quantity_label);
		viewHolder.quantityLabel.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
		viewHolder.quantity = (TextView) v.findViewById(R.id.product_detail_extra_quantity);
		viewHolder.quantity.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
		viewHolder.quantity.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));

		// Only the tablet layout is asked for divider3 and cart_row_options_container; the phone
		// branch touches just two dividers and tints the container, name and ref differently.
		if (mTablet) {
			viewHolder.container = v.findViewById(R.id.row_container);
			viewHolder.container.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
			viewHolder.name = (TextView) v.findViewById(R.id.mc_elem_list_name);
			viewHolder.name.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
			viewHolder.options = (TextView) v.findViewById(R.id.cart_row_options);
			viewHolder.options.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
			((View) v.findViewById(R.id.cart_row_options_container)).setBackgroundColor(OAConfig
					.getColor(OAConfig.Color.SECONDARY));
			viewHolder.ref = (TextView) v.findViewById(R.id.mc_elem_list_ref);
			viewHolder.ref.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
			v.findViewById(R.id.divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
			v.findViewById(R.id.divider2).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
			v.findViewById(R.id.divider3).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
		} else {
			viewHolder.container = v.findViewById(R.id.row_container);
			viewHolder.container.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
			viewHolder.name = (TextView) v.findViewById(R.id.mc_elem_list_name);
			viewHolder.name.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
			viewHolder.options = (TextView) v.findViewById(R.id.cart_row_options);
			viewHolder.options.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
			viewHolder.ref = (TextView) v.findViewById(R.id.mc_elem_list_ref);
			viewHolder.ref.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
			v.findViewById(R.id.divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
			v.findViewById(R.id.divider2).setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
		}

		// All three buttons get the same listener, which tells them apart by view id.
		viewHolder.qttyAdd.setOnClickListener(mVariationClick);
		viewHolder.qttyRmv.setOnClickListener(mVariationClick);

		viewHolder.closeButton.setOnClickListener(mVariationClick);

		// The holder is kept as the row's tag so bindView can skip the findViewById lookups.
		v.setTag(viewHolder);
		return v;
	}

	/**
	 * Bind view.
	 *
	 * @param view the view
	 * @param position the position
	 */
	private void bindView(View view, int position) {

		ECommerceCartHolder viewHolder = (ECommerceCartHolder) view.getTag();

		Product p = getItem(position);
		// Quantity and total are set on every bind, outside the check below, so a quantity change
		// shows even when the row still holds the same product; quantity 2 at price 4.5 shows 9.
		Integer quantity = Objects.parse(p.values.get("quantity"), Integer.class);
		float price = Objects.parse(p.values.get(ECommerceProductsData.PRICE.fieldName), Float.class);
		// If quantity parses to null, unboxing it in this multiplication throws a
		// NullPointerException.
		viewHolder.price.setText(mNf.format(quantity * price));
		viewHolder.quantity.setText(String.valueOf(quantity));

		// Name, ref, options, photo and button tags are reset only when the holder holds a product
		// that is not equal by Product.equals. Changing any of these fields on an equal product
		// leaves the old values shown.
		if (!p.equals(viewHolder.product)) {
			viewHolder.product = p;

			// "unspecified" is the fallback value passed to parse, so it becomes the text after
			// "Ref. ".
			final String ref = Objects.parse(p.values.get(ECommerceProductsData.ID.fieldName), String.class,
					"unspecified");

			viewHolder.name.setText((String) p.values.get(ECommerceProductsData.NAME.fieldName));
			viewHolder.ref.setText(String.format(REF_FORMAT, ref));

			// The options entry is cast and printed, then joined by one space with the
			// HTML-stripped description; a missing options entry would throw here.
			final String opt = ((Options) p.values.get("options")).toString();
			final String shortDesc = CustomHtml.stripHtmlTags((String) p.values.get(ECommerceProductsData.DESCRIPTION
					.fieldName));

			viewHolder.options.setText(opt + " " + shortDesc);

			// The pending load is cancelled and the placeholder set first so a recycled row never
			// keeps the previous product's photo while loading or when there is no URL.
			Picasso.with(view.getContext()).cancelRequest(viewHolder.photo);
			viewHolder.photo.setImageResource(R.drawable.camera_high);
			String imgUrl = (String) p.values.get(ECommerceProductImages.URL.fieldName);
			// With no URL, the camera placeholder set above stays in place.
			if (!TextUtils.isEmpty(imgUrl)) {
				Picasso.with(view.getContext()).load(imgUrl).into(viewHolder.photo);
			}

			// The tags change only when the product changes, which is why they are set inside this
			// check.
			viewHolder.qttyAdd.setTag(p);
			viewHolder.qttyRmv.setTag(p);
			viewHolder.closeButton.setTag(p);
		}
	}
}
