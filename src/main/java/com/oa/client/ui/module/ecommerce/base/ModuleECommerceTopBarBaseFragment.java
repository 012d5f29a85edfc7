/*
 * Adds a tablet-specific animated header to navigated e-commerce screens and routes top bar button
 * changes into it. On tablets, onNavigableViewCreated uses its own header layout, wraps the menu
 * background, buttons, logo, divider and search box in animation wrappers held by a HeaderHolder,
 * and starts with the header transparent. setHeaderOpaque and setHeaderTransparent animate those
 * header parts, the title toggles a categories menu whose background fades through swapMenu, and
 * top bar buttons are placed into the header's button group by tag. On phones the superclass
 * header and top bar are used. The class also builds a reusable cart button whose count can be
 * updated and whose click asks to go to the cart screen.
 */
package com.oa.client.ui.module.ecommerce.base;

import android.content.Context;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.anim.FadeAnimationWrapper;
import com.fenrofen.utils.anim.TranslateAnimationWrapper;
import com.fenrofen.utils.anim.TranslateAnimationWrapper.Direction;
import com.fenrofen.utils.graphics.Graphics;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.ECommerceTables.ECommerce;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.Navigable.Calls;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.ui.module.base.navigable.OANavigatedFragment;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment.DataType;
import com.squareup.picasso.Picasso;

public abstract class ModuleECommerceTopBarBaseFragment extends OANavigatedFragment {

	/**
	 * Holds the animation wrappers for the tablet header parts; created only on tablets.
	 */
	public static class HeaderHolder{
		public FadeAnimationWrapper menu_container;
		public TranslateAnimationWrapper logo;
		public TranslateAnimationWrapper buttons;
		public TranslateAnimationWrapper divider;
		public TranslateAnimationWrapper searchBox;
	}
	
	/**
	 * Stays null on phones, where onNavigableViewCreated builds nothing.
	 */
	private HeaderHolder mHeaderHolder;
	
	public HeaderHolder getHeaderHolder(){
		return mHeaderHolder;
	}
	
	@Override
	protected int getHeaderLayout() {
		// Tablets use the e-commerce header layout that holds the views looked up in
		// onNavigableViewCreated; phones keep the superclass layout.
		return isTablet() ? R.layout.ecommerce_navigated_header : super.getHeaderLayout();
	};
	
	@Override
	protected void onNavigableViewCreated(View view, Bundle savedInstanceState) {
		if (isTablet()){
			
			mHeaderHolder = new HeaderHolder();
			
			View menuContainer = view.findViewById(R.id.ecommerce_navigated_menu_bg);
			menuContainer.setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
			menuContainer.setVisibility(View.INVISIBLE);
			mHeaderHolder.menu_container = new FadeAnimationWrapper(menuContainer);
			// Buttons, logo, divider and search box all get the same upward translation with the
			// same arguments, so they move together.
			mHeaderHolder.buttons = new TranslateAnimationWrapper(view.findViewById(R.id.ecommerce_navigated_header_buttons), Direction.UP, 100, true);
			mHeaderHolder.logo = new TranslateAnimationWrapper(view.findViewById(R.id.ecommerce_logo_container), Direction.UP, 100, true);
			mHeaderHolder.divider = new TranslateAnimationWrapper(view.findViewById(R.id.divider2), Direction.UP, 100, true);
			mHeaderHolder.searchBox = new TranslateAnimationWrapper(view.findViewById(R.id.ecommerce_search_box), Direction.UP, 100, true);

			// Arguments must hold the logo URL and cart name fields; processLogo needs a non-null
			// logo string.
			Bundle data = getArguments();
			
			processLogo(getActivity(), mHeaderHolder.logo.getView(), data.getString(ECommerce.LOGO.fieldName), data.getString(ECommerce.CART.fieldName));
			
			mHeaderHolder.divider.getView().setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));
			
			initSearchFilterBox((EditText) mHeaderHolder.searchBox.getView(), true);
			
			view.findViewById(R.id.divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));
			
			TextView title = (TextView) view.findViewById(R.id.ecommerce_navigated_menu_title_text);
			title.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
			
			title.setOnClickListener(mOnMenuClick);
			
			// The header starts transparent, which also runs updateTabletHeader(true) on the four
			// translated parts.
			setHeaderTransparent();
		}
	}

	// Shows the logo image if there is a URL, otherwise the cart name as text
	public static void processLogo(Context ctx, View container, String logoUrl, String cartName){
		ImageView image = (ImageView) container.findViewById(R.id.ecommerce_logo_image);
		TextView text = (TextView) container.findViewById(R.id.ecommerce_logo_text);
		// An empty URL selects the text fallback, and a null URL would throw here. Picasso loads a
		// non-empty URL into the ImageView asynchronously.
		if (logoUrl.isEmpty()){
			image.setVisibility(View.GONE);
			text.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
			text.setText(cartName);
		} else {
			text.setVisibility(View.GONE);
			Picasso.with(ctx).load(logoUrl).into(image);
		}
		
	}
	
	private View.OnClickListener mOnMenuClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				// Clicks during a menu animation are ignored, so a swap cannot start twice.
				if (!isMenuAnimating()){
					if (!isNavigatedMenuOut()){						
						// A new categories fragment is created by reflection each time the menu
						// opens; reflection failures are printed and the click then does nothing.
						swapMenu(DataType.CATEGORIES.tabletClazz.newInstance(), true);
					} else {
						swapMenu(null, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void swapMenu(OANavigableItemBaseFragment nextFragment,boolean which) {
		super.swapMenu(nextFragment, which);
		// The menu background fades with the same flag passed to the superclass, true when
		// opening.
		mHeaderHolder.menu_container.start(which);
	}
	
	// The requested colour is ignored; the header always uses the main colour
	@Override
	public synchronized void setHeaderOpaque(int color) {
		super.setHeaderOpaque(OAConfig.getColor(OAConfig.Color.MAIN));
		// Opaque passes false and transparent passes true, so the two calls drive the header parts
		// in opposite directions.
		updateTabletHeader(false);
	}
	
	@Override
	public synchronized void setHeaderTransparent() {
		super.setHeaderTransparent();
		updateTabletHeader(true);
	}
	
	/**
	 * Starts all four translate wrappers with one flag so they animate together.
	 */
	private void updateTabletHeader(boolean hide){
		mHeaderHolder.searchBox.start(hide);
		mHeaderHolder.buttons.start(hide);
		mHeaderHolder.divider.start(hide);
		mHeaderHolder.logo.start(hide);
	}
	
	@Override
	public void addTopbarButton(View view, String tag) {
		if (isTablet()){
			// Tablet buttons go to index 0 of the header button group, so the most recently added
			// one appears first.
			innerAddTopbarButton(view, tag,0);
		} else {
			super.addTopbarButton(view, tag);
		}
	}
	
	@Override
	public void addTopbarButton(OnClickListener listener, String tag,
			int resIcon) {
		if (isTablet()){
			innerAddTopbarButton(listener, tag,resIcon,0);
		} else {
			super.addTopbarButton(listener, tag, resIcon);
		}
	}
	
	@Override
	public void removeTopbarButton(String tag) {
		
		if (isTablet()){
			innerRemoveTopbarButton(tag);
		} else {
			super.removeTopbarButton(tag);
		}
	}
	
	private void innerAddTopbarButton(OnClickListener listener, String tag,
			int resIcon, int position) {
		ImageView button = new ImageView(getActivity());
		button.setId(resIcon);
		// Each generated button uses its icon resource as its view id, has 7.5dp horizontal
		// padding on each side, and is tinted with the heading colour by multiplying.
		int padding = (int) Graphics.dpToPx(7.5f, getActivity());
		button.setPadding(padding, 0, padding, 0);
		button.setImageResource(resIcon);
		button.getDrawable().setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING),Mode.MULTIPLY);
		button.setOnClickListener(listener);
		innerAddTopbarButton(button, tag, position);
		
	}
	
	private void innerAddTopbarButton(View view,String tag, int position) {		
		if (mHeaderHolder != null){
			ViewGroup buttons = (ViewGroup) mHeaderHolder.buttons.getView();
			// If a view with this tag is already present, the new one is skipped, so repeated
			// adds, as on each resume, do not duplicate it.
			if (buttons.findViewWithTag(tag) == null){
				view.setTag(tag);
				// A view can have only one parent, so it is detached first; this lets a reused
				// view such as the cart button move into the header.
				if (view.getParent() != null){
					((ViewGroup)view.getParent()).removeView(view);
				}
				buttons.addView(view,position);
			}
		}
	}
	
	private void innerRemoveTopbarButton(String tag) {
		if (mHeaderHolder != null){
			// A tag that is not found is ignored.
			View v = mHeaderHolder.buttons.getView().findViewWithTag(tag);
			if (v != null){
				((ViewGroup)mHeaderHolder.buttons.getView()).removeView(v);
			}
		}		
	}
	
	protected final String CART_TAG = "com.octopusapps.ECOMMERCE.cart_tag";
	protected TextView mShoppingCartButton;
	
	// Inflates the cart button once and afterwards only updates its count
	protected View generateShoppingCarButton(int size){
		View container;
		// The first call inflates the layout, wires its click to cart navigation and tints the
		// count badge; mutate keeps the tint from affecting other users of the same drawable.
		if (mShoppingCartButton == null){
			container = LayoutInflater.from(getActivity()).inflate(R.layout.ecommerce_topbar_cart,null,false);
			container.setOnClickListener(mOnTopBarButtonClickListener);
			mShoppingCartButton = (TextView) container.findViewById(R.id.ecommerce_shoplist_count);
			mShoppingCartButton.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
			mShoppingCartButton.getBackground().mutate().setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING),Mode.MULTIPLY);
		} else {
			// Later calls reuse the count view's parent instead of inflating again, so callers get
			// the same container each time with only the count changed, for example 3 for size 3.
			container = (ViewGroup) mShoppingCartButton.getParent();
		}
		mShoppingCartButton.setText(String.valueOf(size));
		return container;		
	}
	
	private final OnClickListener mOnTopBarButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Bundle p = new Bundle();
			// The target screen is passed as the serializable DataType.PRODUCTS_CART under the
			// GOTO key.
			p.putSerializable(Navigable.Calls.GOTO.key,DataType.PRODUCTS_CART);
			notifyCall(Calls.GOTO, p);
		}
	};
	
}
