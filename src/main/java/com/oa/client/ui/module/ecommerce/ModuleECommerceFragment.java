/*
 * Hosts an e-commerce module that swaps child fragments per screen type and per tablet or phone
 * layout, with a persisted shopping cart. mCache acts as a navigation stack of Bundles, each
 * carrying a DataType under the GOTO key. getInitialFragment seeds that stack, notifyCall GOTO
 * pushes to it, and the back key pops it; each step restarts the loader with the matching Bundle.
 * onDataLoaded hands the cursor to the current child fragment. DO calls edit the cart, which
 * onCreate restores from SharedHelper and which is saved again after every DO call.
 */
package com.oa.client.ui.module.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.notification.Toaster;
import com.fenrofen.utils.prefs.SharedHelper;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.loader.ecommerce.ECommerceTypesLoader;
import com.oa.client.model.DBManager;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.ui.base.OABaseActivity;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.ui.module.base.navigable.OANavigatedFragment;
import com.oa.client.ui.module.ecommerce.base.ModuleECommerceTopBarBaseFragment;
import com.oa.client.ui.module.ecommerce.smartphone.ECommerceCategoriesListFragment;
import com.oa.client.ui.module.ecommerce.smartphone.ECommerceCheckoutFragment;
import com.oa.client.ui.module.ecommerce.smartphone.ECommerceHistoricalFragment;
import com.oa.client.ui.module.ecommerce.smartphone.ECommerceProductDetailFragment;
import com.oa.client.ui.module.ecommerce.smartphone.ECommerceProductsCartFragment;
import com.oa.client.ui.module.ecommerce.smartphone.ECommerceProductsListFragment;
import com.oa.client.ui.module.ecommerce.tablet.ECommerceCategoriesTabletFragment;
import com.oa.client.ui.module.ecommerce.tablet.ECommerceCheckoutTabletFragment;
import com.oa.client.ui.module.ecommerce.tablet.ECommerceCoverFragment;
import com.oa.client.ui.module.ecommerce.tablet.ECommerceHistoricalTabletFragment;
import com.oa.client.ui.module.ecommerce.tablet.ECommerceProductDetailTabletFragment;
import com.oa.client.ui.module.ecommerce.tablet.ECommerceProductsCartTabletFragment;
import com.oa.client.ui.module.ecommerce.tablet.ECommerceProductsListTabletFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ModuleECommerceFragment extends ModuleECommerceTopBarBaseFragment implements OABaseActivity.CustomOnKeyUp, Shareable {

    /**
     * Key under which getDataLoader stores the current DataType in the loader params, only when
     * the caller has not set one.
     */
    public static final String DATA_TYPE = "com.octopusapps.ecommerce.datatype_key";
    public static final int DEFAULT_ALPHA = 85;
    /**
     * DO-call opcodes; any other call value takes the remove branch of notifyCall.
     */
    public static final int CART_DO_ADD = 0, CART_DO_DELETE_ALL = 2816115;

    private Cursor mCursor;
    /**
     * Format pattern; onCreate fills it with the source, so each store keeps its own saved cart.
     */
    private String SHOPPINGCART_KEY = "com.octopusapps.ECOMMERCE.shopping_cart_persistence_key_%s";

    /**
     * Entries are unique by Product.equals; adding a product that is already present raises its
     * "quantity" instead of adding a new entry.
     */
    private LinkedList<Product> mShoppingCart = new LinkedList<Product>();

    /**
     * Navigation stack with one Bundle per shown screen; the last entry is the current screen.
     */
    private ArrayList<Bundle> mCache = new ArrayList<>();

    /**
     * Screen type now shown; getDataLoader uses it when the params carry no type.
     */
    private DataType mDataType;

    private String mApiKey, mShareSubject, mShareContent;


    /**
     * COVER has no phone fragment, so getFragmentClass(false) returns null for it;
     * getInitialFragment picks COVER only on tablets.
     */
    public static enum DataType {
        COVER(null, ECommerceCoverFragment.class),
        CATEGORIES(ECommerceCategoriesListFragment.class, ECommerceCategoriesTabletFragment.class),
        PRODUCTS(ECommerceProductsListFragment.class, ECommerceProductsListTabletFragment.class),
        PRODUCT_DETAIL(ECommerceProductDetailFragment.class, ECommerceProductDetailTabletFragment.class),
        PRODUCTS_CART(ECommerceProductsCartFragment.class, ECommerceProductsCartTabletFragment.class),
        HISTORICAL(ECommerceHistoricalFragment.class, ECommerceHistoricalTabletFragment.class),
        CHECKOUT(ECommerceCheckoutFragment.class, ECommerceCheckoutTabletFragment.class);

        public final Class<? extends OANavigableItemBaseFragment> clazz, tabletClazz;

        DataType(Class<? extends OANavigableItemBaseFragment> clazz, Class<? extends OANavigableItemBaseFragment> tabletClazz) {
            this.clazz = clazz;
            this.tabletClazz = tabletClazz;
        }

        public Class<? extends OANavigableItemBaseFragment> getFragmentClass(boolean isTablet) {
            return isTablet ? tabletClazz : clazz;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareSubject = getString(R.string.share_subject_ecommerce);
        // Share text is built from the CART argument and the app URL, so getArguments() must be
        // non-null here.
        mShareContent = getString(R.string.share_text_ecommerce,
                getArguments().getString(ECommerceTables.ECommerce.CART.fieldName), OAConfig.getAppUrl());

        if (!isTablet()) {
            lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Turns the pattern into the per-source key used for both loading and saving the cart.
        SHOPPINGCART_KEY = String.format(SHOPPINGCART_KEY, getSource());

        // The restored object is cast as a LinkedList<Product>; if it comes back null, the check
        // below starts an empty cart.
        if (SharedHelper.contains(getActivity(), SHOPPINGCART_KEY)) {
            mShoppingCart = (LinkedList<Product>) SharedHelper.getObject(getActivity(), SHOPPINGCART_KEY);
        }

        if (mShoppingCart == null)
            mShoppingCart = new LinkedList<>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Routes key-up events to onKeyUp; onDestroy unregisters the listener.
        getOActivity().setCustomKeyListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // True means the back press was consumed.
        boolean ret = false;
        if (getActivity() != null)
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // With the menu open, back only closes it (skipped while it animates) and
                    // counts as consumed.
                    if (isNavigatedMenuOut()) {
                        if (!isMenuAnimating())
                            swapMenu(null, false);
                        ret = true;
                    } else {
                        // Drops the current screen so the new last entry becomes current. Example:
                        // [CATEGORIES, PRODUCTS] becomes [CATEGORIES], prev is the CATEGORIES
                        // bundle and mDataType becomes CATEGORIES. On an emptied stack prev stays
                        // an empty Bundle and mDataType is unchanged.
                        if (!mCache.isEmpty())
                            mCache.remove(mCache.size() - 1);

                        Bundle prev = new Bundle();

                        if (!mCache.isEmpty()) {
                            prev = mCache.get(mCache.size() - 1);
                            mDataType = (DataType) prev.getSerializable(Navigable.Calls.GOTO.key);
                        }

                        // Data is reloaded for the previous screen only when a fragment was
                        // actually popped.
                        if ((ret = popBackStack(null))) {
                            restartLoader(prev);
                        }
                    }
                    break;
            }
        return ret;
    }

    @Override
    protected void onNavigableViewCreated(View view, Bundle savedInstanceState) {
        super.onNavigableViewCreated(view, savedInstanceState);
        showShareButton();
    }

    public LinkedList<Product> getShoppingCart() {
        return mShoppingCart;
    }

    @Override
    protected void onDataLoaded(Cursor data) {
        // mCursor is kept so onDestroy can close it.
        OANavigableItemBaseFragment currentFragment = getCurrentFragment();
        mCursor = data;
        currentFragment.setDataCursor(data);
    }

    @Override
    protected void onErrorLoadingData() {
    }

    @Override
    public Loader<Cursor> getDataLoader(boolean onlineMode, Bundle params) {
        // An explicit DATA_TYPE in params wins over mDataType.
        if (params == null) {
            params = new Bundle();
        }

        if (!params.containsKey(DATA_TYPE)) {
            params.putSerializable(DATA_TYPE, mDataType);
        }

        return new ECommerceTypesLoader(this, getOActivity(), getSource(), mApiKey, params, onlineMode);
    }

    @Override
    public Class<? extends OANavigableItemBaseFragment> getInitialFragment() {
        // Tablets start at the cover and phones at categories; this entry is the bottom of mCache.
        mDataType = (isTablet()) ? DataType.COVER : DataType.CATEGORIES;

        Bundle b = new Bundle();
        b.putSerializable(Navigable.Calls.GOTO.key, mDataType);
        mCache.add(b);

        return mDataType.getFragmentClass(isTablet());
    }

    @Override
    public String obtainSourceFromBundle(Bundle extras) {
        // mApiKey is set only here and is passed to every loader built by getDataLoader.
        mApiKey = OctopusApplication.getResourceString(R.string.api2cart_api_key);
        return extras.getString(ECommerceTables.ECommerce.STOREKEY.fieldName);
    }

    @Override
    public Cursor performQuery(Context context, String sourceId, String language, Integer limit, String... extraInfo) {
        Cursor c = null;
        // extraInfo[0] must be a DataType name, or valueOf throws; PRODUCTS also reads
        // extraInfo[1]. PRODUCT_DETAIL, PRODUCTS_CART and CHECKOUT fall through and return null.
        switch (DataType.valueOf(extraInfo[0])) {
            case COVER:
            case CATEGORIES:
                c = DBManager.getInstance(context).getCategoriesDataFromStore(sourceId, language);
                break;
            case PRODUCTS:
                c = DBManager.getInstance(context).getProductsDataFromStore(extraInfo[1], sourceId, language);
                break;
            case HISTORICAL:
                c = DBManager.getInstance(context).getECommerceHistorical(sourceId);
                break;
        }
        return c;
    }

    @Override
    public void onItemLoaded(OANavigableItemBaseFragment item) {
    }

    @Override
    public void notifyCall(Navigable.Calls call, Bundle params) {
        switch (call) {
            case GOTO:
                try {
                    // Null params means "go back", handled like the back key.
                    if (params == null)
                        onKeyUp(KeyEvent.KEYCODE_BACK, null);
                    else {
                        // Closes an open side menu before navigating.
                        if (isNavigatedMenuOut())
                            if (!isMenuAnimating())
                                swapMenu(null, false);

                        mDataType = (DataType) params.getSerializable(call.key);
                        Class<? extends OANavigableItemBaseFragment> clazz = mDataType.getFragmentClass(isTablet());
                        String tag = clazz.getCanonicalName();

                        // Pops back to an earlier screen of the target class. Example: with stack
                        // [CATEGORIES, PRODUCTS, PRODUCT_DETAIL] and target PRODUCTS, found is 1,
                        // mCache shrinks to [CATEGORIES] and the back stack pops to the PRODUCTS
                        // tag; the code below then pushes the target again.
                        if (params.getBoolean("com.octopusapps.OANavigatedFragment.swap_pop_back_stack_key")) {
                            int found = -1;
                            for (int i = 0; found == -1 && i < mCache.size(); i++) {
                                DataType type = (DataType) mCache.get(i).getSerializable(call.key);
                                // Matches entries whose fragment class equals the target or is a
                                // subclass of it.
                                if (clazz.isAssignableFrom(type.getFragmentClass(isTablet())))
                                    found = i;
                            }

                            if (found != -1) {
                                mCache = new ArrayList<>(mCache.subList(0, found));
                                popBackStack(tag);
                            }
                        }
                        // From the tablet cover every move uses ADD; otherwise the action comes
                        // from params, with SOFT_REPLACE as the default.
                        OANavigatedFragment.Action a = (DataType.COVER.tabletClazz.isInstance(getCurrentFragment()))
                                ? OANavigatedFragment.Action.ADD
                                : (OANavigatedFragment.Action) params.getSerializable("com.octopusapps.OANavigatedFragment.swap_action_key");
                        a = (a != null) ? a : OANavigatedFragment.Action.SOFT_REPLACE;

                        // Navigation is skipped when any stack entry already has this DataType, so
                        // one screen type appears at most once in mCache.
                        boolean doGoto = true;

                        for (Bundle data : mCache) {
                            if (mDataType == data.getSerializable(call.key)) {
                                doGoto = false;
                            }
                        }

                        if (doGoto) {
                            // Push, reload, then build the fragment by reflection; it needs a
                            // public no-argument constructor, and any exception is printed and
                            // dropped.
                            mCache.add(params);
                            restartLoader(params);
                            swap(clazz.newInstance(), a, tag, params);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case DO:
                // The opcode is removed from params so it does not become a field of the Product
                // built below.
                Object callValue = params.get(call.key);
                params.remove(call.key);

                int op = Objects.parse(callValue, Integer.class, -1);

                if (op == CART_DO_ADD) {
                    Product p = new Product(params);
                    // The match ignores quantity; the stored entry's "quantity" is parsed as an
                    // Integer and raised by one.
                    if (mShoppingCart.contains(p)) {
                        p = mShoppingCart.get(mShoppingCart.indexOf(p));
                        p.values.put("quantity", Objects.parse(p.values.get("quantity"), Integer.class) + 1);
                    } else {
                        mShoppingCart.add(p);
                    }
                    Toaster.showText(getActivity(), R.string.product_added);
                } else if (op == CART_DO_DELETE_ALL) {
                    mShoppingCart.clear();
                } else {
                    // callValue is removed by equals, so only a matching Product takes out the
                    // first equal entry.
                    mShoppingCart.remove(callValue);
                }
                // The badge counts distinct entries, not the sum of quantities.
                mShoppingCartButton.setText(String.valueOf(mShoppingCart.size()));

                SharedHelper.saveObject(getActivity(), SHOPPINGCART_KEY, mShoppingCart);
                break;
            case FILTER:
                Bundle bundle;
                // Filter params are merged into the current screen's Bundle in place, so the
                // filter stays in mCache and is reused when back returns to that screen.
                if (!mCache.isEmpty()) {
                    bundle = mCache.get(mCache.size() - 1);
                } else {
                    bundle = new Bundle();
                }

                bundle.putAll(params);
                reloadData(bundle);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds the cart button only while visible; onPause removes it by the same tag.
        if (isVisible()) {
            addTopbarButton(generateShoppingCarButton(mShoppingCart.size()), "com.octopusapps.ECOMMERCE.cart_tag");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        removeTopbarButton("com.octopusapps.ECOMMERCE.cart_tag");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getOActivity().disableCustomKeyListener();
        // Closes the last cursor handed to onDataLoaded.
        if (!(mCursor == null || mCursor.isClosed()))
            mCursor.close();

        hideShareButton();
    }

    /**
     * Copies the Bundle values into a map; Serializable, so the whole cart can be saved, which
     * also needs every stored value to be serializable.
     */
    public static class Product implements Serializable {
        public HashMap<String, Object> values;

        public Product(Bundle params) {
            this.values = new HashMap<>(params.size());
            for (String key : params.keySet()) {
                this.values.put(key, params.get(key));
            }
        }

        @Override
        public boolean equals(Object o) {
            // Only this product's keys are checked, so the test is one-way. Example: {id:1} equals
            // {id:1, color:red}, but the reverse is false. "options" values are compared by their
            // toString.
            boolean eq = false;
            if (o instanceof Product) {
                Product p = (Product) o;
                eq = true;
                // Quantity is ignored; options are compared by their string form
                for (String key : values.keySet()) {
                    if (!key.equals("quantity") && (!p.values.containsKey(key) ||
                            ((key.equals("options") ?
                                    !Objects.equals(values.get(key).toString(), p.values.get(key).toString()) :
                                    !Objects.equals(values.get(key), p.values.get(key)))))) {
                        eq = false;
                        break;
                    }
                }
            }
            return eq;
        }

        @Override
        public int hashCode() {
            // Sums the hashes of every value except "quantity", so the order of keys does not
            // matter and quantity changes leave the hash unchanged.
            int result = 0;
            for (String key : values.keySet()) {
                if (!"quantity".equals(key)) {
                    Object val = values.get(key);
                    result += (val == null ? 0 : val.hashCode());
                }
            }
            return result;
        }
    }


    @Override
    public void share() {
        // Shares only when both subject and text are non-empty.
        if (!TextUtils.isEmpty(mShareContent) && !TextUtils.isEmpty(mShareSubject)) {
            shareData(mShareContent, mShareSubject);
        }
    }
}
