/*
 * Shows one product's details: its price, HTML description, image pager and a collapsible panel of
 * option values and quantity, then hands the chosen configuration onward at checkout.
 * onViewCreated reads the product Bundle from the fragment arguments, sets the starting price and
 * quantity, runs the subclass hooks and then builds or loads the option rows. Subclasses call
 * loadImagesInto to start the image loader. The options loader fills mOptions, and setupExtrasUI
 * turns those rows into checkbox or radio groups. Toggling a value changes mPriceValue and
 * mSelectedOptions, recalculateFinalPrice shows quantity times price, and the checkout click sends
 * arguments, options, quantity and price as a Navigable DO call.
 */
package com.oa.client.ui.module.ecommerce.base;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrofen.utils.Misc;
import com.fenrofen.utils.Objects;
import com.fenrofen.utils.db.Table;
import com.oa.client.R;
import com.oa.client.loader.ecommerce.ECommerceProductDetailsLoader;
import com.oa.client.loader.ecommerce.ECommerceProductDetailsLoader.ProductDetail;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductImages;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductOptions;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductOptions.OptionType;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductOptionsValues;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductOptionsValues.ValueType;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductOptionsValues.ValueType.Type;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductsData;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.widget.adapter.ecommerce.ECommerceImagesPagerAdapter;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Abstract base for product detail screens; subclasses get views and data through the viewCreated,
 * onProductImagesLoaded and onProductDetailLoaded hooks, and it listens to its own image pager to
 * keep the paging arrows in step.
 */
public abstract class ECommerceProductDetailBaseFragment extends OANavigableItemBaseFragment implements OnPageChangeListener {

    /**
     * matches() needs the whole string to be digits, so "3" passes while "3.5", "-1" and " 3" are
     * rejected.
     */
    private final static Pattern NUMBER_PATTERN = Pattern.compile("\\d+");
    /**
     * Unit price plus the deltas of every checked value; mCheckBoxListener changes it as values
     * are toggled, and the shown total is this times mCurrentQuant.
     */
    protected float mPriceValue;
    protected ViewPager mImagePager;
    /**
     * Created in onViewCreated before initData, which formats the first total with it; it allows
     * at most two fraction digits.
     */
    protected NumberFormat mNf;
    private ECommerceImagesPagerAdapter mAdapter;
    private ImageView mPagerLeftArrow;
    private ImageView mPagerRightArrow;
    private TextView mCheckoutButton;
    private TextView mProductDescription;
    private View mPriceSeparator;
    private TextView mFinalPriceText;
    protected View mDataContainer;
    private EditText mExtraQuantity;
    private ImageView mExtraQuantityDecrease;
    private ImageView mExtraQuantityIncrease;
    private ViewGroup mExtrasView;
    /**
     * The two ids only tell mLoaderCallback which ECommerceProductDetailsLoader kind to build and
     * how to handle its cursor.
     */
    private static final int IMAGES_LOADER = 52774552;
    private static final int OPTIONS_LOADER = 52774553;
    /**
     * recalculateFinalPrice keeps this at or above mMinQuant. mMinQuant stays 1 unless initData
     * parses an all-digit string.
     */
    private int mCurrentQuant;
    private int mMinQuant = 1;
    /**
     * The fragment arguments, set in onViewCreated; they are also the params of both loaders.
     */
    private Bundle mProductData;
    /**
     * Maps a value view's id, which is the option value ID, to that value's whole option row. The
     * checkout click sends what it holds.
     */
    private final HashMap<Integer, Bundle> mSelectedOptions = new HashMap<Integer, Bundle>();
    /**
     * Held by the fragment instance, not the view, so a recreated view rebuilds its rows from here
     * without restarting the options loader.
     */
    private final ArrayList<Bundle> mOptions = new ArrayList<Bundle>();

    /**
     * Each arrow moves the quantity by one, and recalculateFinalPrice clamps it. For example, with
     * minimum 1 and quantity 1, decreasing gives 0, which is reset to 1.
     */
    private OnClickListener mQuantityClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == mExtraQuantityDecrease.getId()) {
                mCurrentQuant--;
                recalculateFinalPrice();
            } else if (viewId == mExtraQuantityIncrease.getId()) {
                mCurrentQuant++;
                recalculateFinalPrice();
            }
        }
    };

    /**
     * Steps the pager one page and ignores moves past either end. For example, with 3 pages at
     * index 2, right computes 3, which is not below 3, so nothing happens.
     */
    private OnClickListener mImagePagingClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == mPagerLeftArrow.getId()) {
                int toScrollItem = mImagePager.getCurrentItem() - 1;
                if (toScrollItem >= 0) {
                    mImagePager.setCurrentItem(toScrollItem, true);
                }
            } else if (viewId == mPagerRightArrow.getId()) {
                int toScrollItem = mImagePager.getCurrentItem() + 1;
                if (toScrollItem < mImagePager.getAdapter().getCount()) {
                    mImagePager.setCurrentItem(toScrollItem, true);
                }
            }
        }
    };

    private OnClickListener mOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            // Copies every argument, then adds the selected options, the quantity and the float
            // price. The float price goes under the PRICE key, replacing the string price that
            // initData parsed.
            if (viewId == R.id.ecommerce_product_detail_checkout) {
                Bundle args = new Bundle();
                args.putAll(getArguments());
                Options options = new Options();
                for (Bundle opt : mSelectedOptions.values()) {
                    options.add(new Options.Option(opt));
                }
                args.putSerializable("options", options);
                args.putInt("quantity", mCurrentQuant);
                args.putFloat(ECommerceProductsData.PRICE.fieldName, mPriceValue);

                args.putInt(Navigable.Calls.DO.key, 0);
                mNavigableListener.notifyCall(Navigable.Calls.DO, args);
            }
            // Clicking the bottom container collapses or expands the checkout button, extras,
            // separator and total together, keyed on the extras panel's current visibility.
            if (viewId == R.id.ecommerce_product_detail_container_bottom) {
                if (mExtrasView.getVisibility() == View.VISIBLE) {
                    mCheckoutButton.setVisibility(View.GONE);
                    mExtrasView.setVisibility(View.GONE);
                    mPriceSeparator.setVisibility(View.GONE);
                    mFinalPriceText.setVisibility(View.GONE);
                } else {
                    mCheckoutButton.setVisibility(View.VISIBLE);
                    mExtrasView.setVisibility(View.VISIBLE);
                    mPriceSeparator.setVisibility(View.VISIBLE);
                    mFinalPriceText.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    /**
     * Builds and consumes the image and options loaders; for any other id it returns a null
     * loader.
     */
    private LoaderCallbacks<Cursor> mLoaderCallback = new LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle params) {
            Loader<Cursor> loader = null;

            switch (id) {
                case IMAGES_LOADER:
                    loader = new ECommerceProductDetailsLoader(getActivity(), params, ProductDetail.IMAGES);
                    break;

                case OPTIONS_LOADER:
                    loader = new ECommerceProductDetailsLoader(getActivity(), params, ProductDetail.OPTIONS);
                    break;

                default:
                    break;
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            switch (loader.getId()) {
                case IMAGES_LOADER:
                    // The URLs are copied into a list for the subclass hook before the cursor goes
                    // to the adapter. From then on the adapter holds the cursor, and later loads
                    // swap it with changeCursor.
                    ArrayList<String> images = new ArrayList<String>(cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        images.add(Table.getStringWithNull(cursor, ECommerceProductImages.URL));
                        cursor.moveToNext();
                    }
                    onProductImagesLoaded(images);
                    if (mAdapter == null) {
                        mAdapter = new ECommerceImagesPagerAdapter(cursor, ECommerceProductImages.URL.fieldName, true);
                        mImagePager.setAdapter(mAdapter);
                    } else {
                        mAdapter.changeCursor(cursor);
                    }
                    // Refreshes the arrow visibility for the new page count.
                    onPageSelected(0);
                    break;

                case OPTIONS_LOADER:
                    // A non-empty result replaces mOptions, so repeated loads don't duplicate
                    // rows, and is handed to setupExtrasUI; an empty cursor is closed here because
                    // nothing keeps it.
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            mOptions.clear();
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                mOptions.add(Misc.getBundleFromCursor(cursor));
                                cursor.moveToNext();
                            }
                            setupExtrasUI(mOptions);
                        } else {
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Do nothing
        }
    };

    /**
     * Installs an empty adapter first so the pager always has one before images arrive. Call it
     * from viewCreated or later, because the image loader takes mProductData, which onViewCreated
     * sets just before viewCreated.
     */
    protected void loadImagesInto(ViewPager pager, ImageView toPrevious, ImageView toNext) {

        mImagePager = pager;
        mImagePager.setOnPageChangeListener(this);
        mImagePager.setAdapter(mAdapter = new ECommerceImagesPagerAdapter(null, ECommerceProductImages.URL.fieldName, true));

        mPagerLeftArrow = toPrevious;
        mPagerLeftArrow.setOnClickListener(mImagePagingClickListener);
        mPagerRightArrow = toNext;
        mPagerRightArrow.setOnClickListener(mImagePagingClickListener);

        mPagerLeftArrow.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), Mode.MULTIPLY);
        mPagerRightArrow.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), Mode.MULTIPLY);

        getLoaderManager().restartLoader(IMAGES_LOADER, mProductData, mLoaderCallback);
    }

    @Override
    public void onDataChanged() {
        // No-op. Don't reload products
    }

    /**
     * Final, so subclasses hook in through viewCreated. Views are looked up and styled before
     * initData, because initData writes to the description, total and quantity views and uses mNf.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNf = NumberFormat.getInstance();
        mNf.setMaximumFractionDigits(2);
        mDataContainer = view.findViewById(R.id.ecommerce_product_detail_data_container);
        mProductDescription = (TextView) view.findViewById(R.id.ecommerce_product_detail_desc);
        mProductDescription.setMovementMethod(new ScrollingMovementMethod());
        mPriceSeparator = view.findViewById(R.id.separator);
        mFinalPriceText = (TextView) view.findViewById(R.id.ecommerce_product_detail_fprice);
        mExtrasView = (ViewGroup) view.findViewById(R.id.product_extras);
        mExtraQuantity = (EditText) mExtrasView.findViewById(R.id.product_detail_extra_quantity);
        mExtraQuantityDecrease = (ImageView) mExtrasView.findViewById(R.id.qty_left_arrow);
        mExtraQuantityIncrease = (ImageView) mExtrasView.findViewById(R.id.qty_right_arrow);
        mCheckoutButton = (TextView) view.findViewById(R.id.ecommerce_product_detail_checkout);

        // The panel starts collapsed; a click on the bottom container expands it.
        mExtrasView.setVisibility(View.GONE);
        mPriceSeparator.setVisibility(View.GONE);
        mFinalPriceText.setVisibility(View.GONE);
        mCheckoutButton.setVisibility(View.GONE);

        mExtraQuantityIncrease.setOnClickListener(mQuantityClickListener);
        mExtraQuantityDecrease.setOnClickListener(mQuantityClickListener);

        mCheckoutButton.setOnClickListener(mOnClick);

        mProductDescription.setVerticalScrollBarEnabled(true);
        mExtraQuantity.addTextChangedListener(mQuantityTextWatcher);

        // We just show a label here
        mExtraQuantity.setEnabled(false);
        // The quantity field is disabled, so only the arrows change it; its colors are inverted
        // against the panel.
        mExtraQuantity.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
        mExtraQuantity.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));

        View optionsContainer = view.findViewById(R.id.ecommerce_product_detail_container_bottom);
        optionsContainer.setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));
        optionsContainer.setOnClickListener(mOnClick);

        ((TextView) view.findViewById(R.id.quantity_label)).setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
        ((TextView) view.findViewById(R.id.ecommerce_product_detail_add)).setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));

        mCheckoutButton.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));

        view.findViewById(R.id.product_extras_container_separator).setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));

        mExtraQuantityDecrease.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), Mode.MULTIPLY);
        mExtraQuantityIncrease.setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), Mode.MULTIPLY);

        mProductDescription.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
        mProductDescription.setTextColor(OAConfig.getColor(OAConfig.Color.BG));

        mExtrasView.setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));

        mPriceSeparator.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));

        mFinalPriceText.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));

        // Order matters: the price and quantity exist before the hooks run, and the hooks run
        // before any option row is built.
        initData(mProductData = getArguments());
        viewCreated(view, savedInstanceState);
        onProductDetailLoaded(mProductData);

        // A recreated view reuses the option rows already loaded; otherwise the options loader
        // starts with the product arguments.
        if (mOptions.size() > 0) {
            setupExtrasUI(mOptions);
        } else {
            getLoaderManager().restartLoader(OPTIONS_LOADER, mProductData, mLoaderCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Passing a null cursor lets the adapter let go of its image cursor when the fragment
            // is destroyed.
            mAdapter.changeCursor(null);
        }
    }

    /**
     * Float.parseFloat throws if the price string is missing or not numeric. A quantity string
     * that is all digits becomes the minimum, and the current quantity always starts at that
     * minimum.
     */
    private void initData(Bundle productArgs) {
        mPriceValue = Float.parseFloat(productArgs.getString(ECommerceProductsData.PRICE.fieldName));
        mProductDescription.setText(Html.fromHtml(productArgs.getString(ECommerceProductsData.DESCRIPTION.fieldName)));
        String minimumQuantity = productArgs.getString(ECommerceProductsData.DESCRIPTION.fieldName);
        if (!TextUtils.isEmpty(minimumQuantity) && NUMBER_PATTERN.matcher(minimumQuantity).matches()) {
            mMinQuant = Integer.parseInt(minimumQuantity);
        }
        mCurrentQuant = mMinQuant;
        recalculateFinalPrice();
    }

    /**
     * Hook called once per view, after the price and quantity are set and before
     * onProductDetailLoaded.
     */
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Subclasses overrides
    }

    /**
     * Hook that gets the image URLs in cursor order, before the pager adapter takes the cursor.
     */
    protected void onProductImagesLoaded(ArrayList<String> imageList) {
        // Subclasses overrides
    }

    /**
     * Hook that gets the fragment arguments right after viewCreated.
     */
    protected void onProductDetailLoaded(Bundle productData) {
        // Subclasses overrides
    }

    /**
     * Each row is one option value. A new group starts whenever the option ID differs from the
     * previous row's, so rows must arrive grouped by option ID, or one option splits into several
     * groups.
     */
    private void setupExtrasUI(ArrayList<Bundle> list) {
        // We only make this setup once. We support no change in products 
        if (mExtrasView.getChildCount() <= 1) {
            View currentView = null;
            ViewGroup currentValuesGroup = null;
            String prevOptionId = null;
            for (Bundle data : list) {
                String optionId = data.getString(ECommerceProductOptions.ID.fieldName);
                String optionName = data.getString("option_name");
                Bundle optionsValues = data;
                OptionType optionType = OptionType.byName(data.getString(ECommerceProductOptions.TYPE.fieldName));
                // Rows whose type OptionType.byName does not recognize are skipped entirely.
                if (optionType != null) {

                    // The value ID becomes the button's view id and therefore its key in
                    // mSelectedOptions.
                    int valueId = Objects.parse(data.getString(ECommerceProductOptionsValues.ID.fieldName), Integer.class);
                    String valueName = data.getString(ECommerceProductOptionsValues.NAME.fieldName);
                    ValueType valueType = new ValueType();
                    valueType.type = ValueType.Type.byName(data.getString(ECommerceProductOptionsValues.PRICE_TYPE.fieldName));
                    // A leading plus sign is stripped, so "+5" gives 5; Integer.parseInt throws on
                    // a decimal such as "2.5".
                    valueType.price = Integer.parseInt(data.getString(ECommerceProductOptionsValues.PRICE.fieldName).replace("+", ""));
                    // Check if we are on a new row
                    boolean newRow = !optionId.equalsIgnoreCase(prevOptionId);

                    if (newRow) {
                        // CHECKBOX gets the check layout, while RADIO and SELECT share the radio
                        // layout, so a SELECT option also shows as radio buttons.
                        switch (optionType) {
                            case CHECKBOX:
                                currentView = View.inflate(getActivity(), R.layout.ecommerce_product_detail_extra_check, null);
                                currentValuesGroup = (ViewGroup) currentView.findViewById(R.id.checkbox_group);
                                break;

                            case RADIO:
                            case SELECT:
                                currentView = View.inflate(getActivity(), R.layout.ecommerce_product_detail_extra_radio, null);
                                currentValuesGroup = (ViewGroup) currentView.findViewById(R.id.radio_group);
                                break;

                            default:
                                break;
                        }

                        TextView etitle = (TextView) currentView.findViewById(R.id.product_detail_extra_title);
                        etitle.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
                        etitle.setText(optionName + ':');

                        // Separator before every option group
                        View separator = new View(mExtrasView.getContext());
                        separator.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                                getResources().getDisplayMetrics());
                        lp.setMargins(margin, 0, margin, 0);
                        // Not same option

                        mExtrasView.addView(separator, lp);
                        mExtrasView.addView(currentView);
                    }

                    CompoundButton value = null;

                    // Checkbox labels add the price delta's text to the value name, while radio
                    // labels show the name alone.
                    switch (optionType) {
                        case CHECKBOX:
                            CheckBox checkBox = new CheckBox(currentView.getContext());
                            checkBox.setText(valueName + valueType.toString());
                            checkBox.setOnCheckedChangeListener(mCheckBoxListener);
                            value = checkBox;
                            break;

                        case RADIO:
                        case SELECT:
                            RadioButton radioButton = (RadioButton) View.inflate(getActivity(), R.layout.ecommerce_product_detail_extra_radio_elem,
                                    null);
                            radioButton.setText(valueName);
                            radioButton.setBackgroundColor(Color.TRANSPARENT);
                            radioButton.setOnCheckedChangeListener(mCheckBoxListener);
                            radioButton.setOnClickListener(mRadioSelectUncheckerListener);
                            value = radioButton;
                            break;

                        default:
                            break;
                    }

                    // TAG_KEY_1 holds the price delta and TAG_KEY_2 the whole row Bundle;
                    // mCheckBoxListener reads both.
                    value.setId(valueId);
                    value.setTag(R.id.TAG_KEY_1, valueType);
                    value.setTag(R.id.TAG_KEY_2, optionsValues);
                    value.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
                    currentValuesGroup.addView(value);
                    prevOptionId = optionId;
                }
            }
        }
    }

    /**
     * Lets a checked radio button be unchecked by clicking it again. A click toggles the button
     * before onClick runs, so a fresh check has already set TAG_KEY_3 to true, and this clears the
     * flag. On the next click the flag is false and the button is still checked, so the group is
     * cleared, which fires mCheckBoxListener with false and removes the delta.
     */
    private OnClickListener mRadioSelectUncheckerListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if ((Boolean) v.getTag(R.id.TAG_KEY_3)) {
                v.setTag(R.id.TAG_KEY_3, false);
            } else if (((CompoundButton) v).isChecked()) {
                ((RadioGroup) v.getParent()).clearCheck();
            }
        }
    };

    /**
     * A percent delta scales the price by (p + 100) / 100 and the uncheck divides by the same
     * factor: 20 with +10% becomes 22, then 22 / 1.1 gives 20. Fixed deltas are added and
     * subtracted. Checking another radio in a group first unchecks the old one, which removes its
     * delta.
     */
    private OnCheckedChangeListener mCheckBoxListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ValueType priceDelta = (ValueType) buttonView.getTag(R.id.TAG_KEY_1);
            // Stored for mRadioSelectUncheckerListener, which reads it on the click that follows.
            buttonView.setTag(R.id.TAG_KEY_3, isChecked);
            if (isChecked) {
                if (priceDelta.type == Type.PERCENT) {
                    mPriceValue *= (priceDelta.price + 100) / 100f;
                } else {
                    mPriceValue += priceDelta.price;
                }
                // Only radio buttons are highlighted with inverted colors when checked; checkboxes
                // keep their look.
                if (!(buttonView instanceof CheckBox)) {
                    buttonView.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
                    buttonView.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
                }
                mSelectedOptions.put(buttonView.getId(), (Bundle) buttonView.getTag(R.id.TAG_KEY_2));
            } else {
                if (priceDelta.type == Type.PERCENT) {
                    mPriceValue /= (priceDelta.price + 100) / 100f;
                } else {
                    mPriceValue -= priceDelta.price;
                }
                if (!(buttonView instanceof CheckBox)) {
                    buttonView.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
                    buttonView.setBackgroundColor(Color.TRANSPARENT);
                }
                mSelectedOptions.remove(buttonView.getId());
            }
            recalculateFinalPrice();
            buttonView.requestFocus();
        }
    };

    /**
     * Clamps the quantity to the minimum and hides the decrease arrow there. It then shows
     * quantity times unit price: 3 at 12.5 gives "37.5".
     */
    private void recalculateFinalPrice() {
        if (mCurrentQuant <= mMinQuant) {
            mCurrentQuant = mMinQuant;
            mExtraQuantityDecrease.setVisibility(View.INVISIBLE);
        } else {
            if (mExtraQuantityDecrease.getVisibility() == View.INVISIBLE) {
                mExtraQuantityDecrease.setVisibility(View.VISIBLE);
            }
        }
        mFinalPriceText.setText(mNf.format(mCurrentQuant * mPriceValue));
        // The watcher is detached while the text is set, or afterTextChanged would call this
        // method again.
        mExtraQuantity.removeTextChangedListener(mQuantityTextWatcher);
        mExtraQuantity.setText(String.valueOf(mCurrentQuant));
        mExtraQuantity.addTextChangedListener(mQuantityTextWatcher);
    }

    private TextWatcher mQuantityTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text that isn't an integer, such as an empty field, throws here and is ignored, so
            // the quantity stays as it was.
            try {
                mCurrentQuant = Integer.parseInt(s.toString());
                recalculateFinalPrice();
            } catch (Exception e) {
            }

        }
    };

    /**
     * The selected values sent at checkout; ArrayList is Serializable. toString joins the values
     * with ", ", giving for example "Size L, Color Red".
     */
    public static class Options extends ArrayList<Options.Option> {

        @Override
        public String toString() {
            String s;
            if (isEmpty()) {
                s = "";
            } else {
                StringBuilder buffer = new StringBuilder(size() * 16);
                Iterator<?> it = iterator();

                while (it.hasNext()) {
                    Object next = it.next();
                    // Skips an entry that is this list itself, so a list holding itself can't
                    // recurse forever.
                    if (next != this) {
                        buffer.append(next);
                    }
                    if (it.hasNext()) {
                        buffer.append(", ");
                    }
                }

                s = buffer.toString();
            }
            return s;
        }

        /**
         * Copies each key of the row Bundle with getString; a key holding a non-String value is
         * stored as null.
         */
        public static class Option implements Serializable {
            public HashMap<String, String> values = new HashMap<String, String>();

            public Option(Bundle data) {
                for (String key : data.keySet()) {
                    values.put(key, data.getString(key));
                }
            }

            @Override
            public String toString() {
                // Option name and value name joined by a space; a missing key prints as "null".
                String s = values.get("option_name") + " "
                        + values.get(ECommerceProductOptionsValues.NAME.fieldName);
                return "" + s;
            }

        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing here

    }

    /**
     * Fewer than two pages hides both arrows, the first page hides only the left one, and the last
     * page hides only the right one. For example, with 3 pages at position 2, 2 + 1 >= 3, so the
     * right arrow is hidden.
     */
    @Override
    public void onPageSelected(int position) {
        if (mAdapter != null) {
            if (mAdapter.getCount() < 2) {
                mPagerLeftArrow.setVisibility(View.INVISIBLE);
                mPagerRightArrow.setVisibility(View.INVISIBLE);
            } else if (position == 0) {
                mPagerLeftArrow.setVisibility(View.INVISIBLE);
                mPagerRightArrow.setVisibility(View.VISIBLE);
            } else if (position + 1 >= mAdapter.getCount()) {
                mPagerRightArrow.setVisibility(View.INVISIBLE);
                mPagerLeftArrow.setVisibility(View.VISIBLE);
            } else {
                mPagerLeftArrow.setVisibility(View.VISIBLE);
                mPagerRightArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing here

    }

}
