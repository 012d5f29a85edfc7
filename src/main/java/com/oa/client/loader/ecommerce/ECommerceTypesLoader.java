/*
 * Downloads e-commerce categories or products as JSON from a remote REST API when online mode is
 * on, rewrites the matching local tables in one transaction, and then returns a cursor that the
 * Loadable queries from the local database. setParams fixes the data type, filter and parent, and
 * both the download and the query use them. loadInBackground picks getCategories or getProducts by
 * data type. getProducts also stores each product's images, options and option values, and
 * insertProductOptionsValues adds the values to that product's option transaction. A failing
 * record is logged through error and skipped, so one bad entry does not abort the whole batch.
 */
package com.oa.client.loader.ecommerce;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenrofen.utils.db.SQLiteTransaction;
import com.fenrofen.utils.stream.CustomHtml;
import com.fenrofen.utils.stream.Net;
import com.oa.client.loader.MutableCursorLoader;
import com.oa.client.model.DBManager;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.model.table.module.ECommerceTables.ECommerceCategoriesData;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductImages;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductOptions;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductOptionsValues;
import com.oa.client.model.table.module.ECommerceTables.ECommerceProductsData;
import com.oa.client.ui.module.base.Loadable;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECommerceTypesLoader extends MutableCursorLoader {

    private static final String BASE_URL = "https://api.api2cart.com/v1.0/";

    /**
     * Filled by String.format with the API key first and the store key second, so callers must
     * pass them in that order.
     */
    private static final String BASE_KEY_PARAMS = "api_key=%s&store_key=%s";

    private static final String ITEM_PARAMETERS = "&params=";

    private static final String BASE_RESPONSE_LANG = ".json?";

    private static final String MAXIMUM_COUNT = "20";

    /**
     * Always asks for records from offset zero and at most MAXIMUM_COUNT of them, so only the
     * first 20 categories are fetched and stored.
     */
    private static final String CATEGORIES_LIST = BASE_URL + "category.list" + BASE_RESPONSE_LANG + BASE_KEY_PARAMS + "&start=0&count=" + MAXIMUM_COUNT;

    private static final String PRODUCTS_LIST_PARAMS = "id,name,price,description,special_price,categories_ids,images,options";

    private static final String PRODUCTS_LIST_CAT = "&category_id=";

    /**
     * Restricts the product response to the listed fields; the category filter is appended to the
     * end of this URL when a category applies.
     */
    private static final String PRODUCTS_LIST = BASE_URL + "product.list" + BASE_RESPONSE_LANG + BASE_KEY_PARAMS + "&start=0&count=" + MAXIMUM_COUNT
            + ITEM_PARAMETERS + PRODUCTS_LIST_PARAMS;

    /**
     * Splits the comma-separated category ids of a product before they are re-encoded for storage.
     */
    private static final Pattern PATTERN_CATEGORIESIDS_SEP = Pattern.compile(",");

    private final Loadable mLoadable;

    private final String mApiKey;

    private final String mStoreKey;
    
    private final boolean onlineMode;

    /**
     * Decides both which remote list is fetched and which query the Loadable runs; the constructor
     * and setParams read it from the bundle.
     */
    private ModuleECommerceFragment.DataType mDataType;

    /**
     * Narrows the local query only; it never changes what is downloaded.
     */
    private String mFilter;
    
    /**
     * Holds a parent category id for categories, defaulting to "0", or the selected category id
     * for products, which may be null.
     */
    private String mParent;
    
    /**
     * A product parent equal to this id adds no category restriction to the product URL.
     */
    private static final String DEFAULT_CATEGORY_ID = "-1";
    
    /**
     * Matches option entries whose tag field equals a fixed value; such an option supplies the
     * product price instead of describing a real option.
     */
    private enum Adaptation {
        
        OPTIONS_PRICE("name", "PrecioAlt1");
        
        public String tag;
        
        public String value;

        private Adaptation(String tag, String value) {
            this.tag = tag;
            this.value = value;
        }
        
        /**
         * Compares case-insensitively and returns null when no constant uses the tag.
         */
        public static Adaptation byTag(String tag) {
            for (Adaptation ad : values()) {
                if (ad.tag.equalsIgnoreCase(tag)) {
                    return ad;
                }
            }
            return null;
        }
        
        /**
         * optString yields an empty string for a missing tag, so an option without that field
         * never matches.
         */
        public boolean check(JSONObject data) {
            return value.equalsIgnoreCase(data.optString(tag));
        }
    }

    public ECommerceTypesLoader(Loadable loadable, Context ctx, String storeKey, String apiKey, Bundle params, boolean fetchData) {
        super(ctx);
        mLoadable = loadable;
        mApiKey = apiKey;
        onlineMode = fetchData;
        mStoreKey = storeKey;
        // Must be set before setParams runs, because setParams switches on the data type even when
        // the bundle lacks the type key.
        mDataType = (ModuleECommerceFragment.DataType) params.getSerializable("com.octopusapps.ecommerce.datatype_key");
        mFilter = null;
        setParams(params);
    }

    @Override
    public void setParams(final Bundle args) {
        if (args.containsKey("com.octopusapps.ecommerce.datatype_key")) {
            mDataType = (ModuleECommerceFragment.DataType) args.getSerializable("com.octopusapps.ecommerce.datatype_key");
        }
        // A bundle without a filter key leaves the previous filter in place, so filters persist
        // across calls until they are replaced.
        switch (mDataType) {
            case COVER:
            case CATEGORIES:
                String data = args.getString(Navigable.Calls.FILTER.key);
                if (data != null) {
                    // For categories an empty filter becomes null, which clears filtering; for
                    // products an empty filter is kept as it is.
                    if (TextUtils.isEmpty(data)) {
                        data = null;
                    }
                    mFilter = data;
                }
                String parent = args.getString(ECommerceTables.ECommerceCategoriesData.PARENT.fieldName);
                if (parent == null) {
                    parent = "0";
                }
                mParent = parent;
                break;
            case PRODUCTS:
                // For products the parent is the selected category id. A missing id leaves mParent
                // null, so the product URL is not limited to any category.
                data = args.getString(Navigable.Calls.FILTER.key);
                if (data != null) {
                    mFilter = data;
                }
                mParent = args.getString(ECommerceTables.ECommerceCategoriesData.ID.fieldName);
                break;
            default:
                break;
        }
    }

    @Override
    public Cursor loadInBackground() {
        // Download failures are only printed and swallowed, so the local query still runs and
        // returns whatever was stored earlier.
        if (onlineMode) {
            try {
                switch (mDataType) {
                    case COVER:
                    case CATEGORIES:
                        getCategories();
                        break;
                    case PRODUCTS:
                        getProducts();
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Cursor c = null;
        try {
            // The data type name tells the Loadable which table to read. If the query throws, the
            // error is logged and null is returned instead of a cursor.
            c = mLoadable.performQuery(getContext(), mStoreKey, mFilter, null, mDataType.name(), mParent);
        } catch (Exception ex) {
            error(ex);
        }

        return c;
    }

    private void getCategories() throws Exception {
        String finalUrl = String.format(CATEGORIES_LIST, mApiKey, mStoreKey);
        JSONObject data = new JSONObject(Net.get(finalUrl));
        // A nonzero return code aborts before any table is touched, so the stored categories stay
        // as they were.
        int retCode = data.optInt("return_code");
        String retMsg = data.optString("return_code");
        if (retCode != 0) {
            throw new Exception("Error obtaining ECommerce's categories: " + retMsg);
        }

        SQLiteTransaction trans = DBManager.getInstance(getContext()).newSQLiteTransaction();
        // The truncate is queued in the same transaction as the inserts, so the table is emptied
        // and refilled only at commit.
        trans.appendTruncate("ECOMMERCE_CATEGORIES");
        JSONArray cats = data.getJSONObject("result").getJSONArray("category");
        for (int i = 0; i < cats.length(); i++) {
            // A category without an id throws on getString and is logged and skipped, while the
            // other categories are still inserted.
            try {
                JSONObject cat = cats.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put(ECommerceCategoriesData.ID.fieldName, cat.getString(ECommerceCategoriesData.ID.fieldName));
                values.put(ECommerceCategoriesData.NAME.fieldName, cat.optString(ECommerceCategoriesData.NAME.fieldName));
                String desc = cat.optString(ECommerceCategoriesData.DESCRIPTION.fieldName);
                // The description is trimmed before the HTML entities are decoded.
                values.put(ECommerceCategoriesData.DESCRIPTION.fieldName, CustomHtml.decodeHtml(desc.trim()));
                values.put(ECommerceCategoriesData.PARENT.fieldName, cat.optString(ECommerceCategoriesData.PARENT.fieldName));
                values.put(ECommerceCategoriesData.SOURCE_STORE.fieldName, mStoreKey);
                trans.appendInsert("ECOMMERCE_CATEGORIES", null, values, true);
            } catch (Exception e) {
                error(e);
            }
        }
        trans.commit();
    }

    private void getProducts() throws Exception {
        String finalUrl = String.format(PRODUCTS_LIST, mApiKey, mStoreKey);
        // The default id "-1" and a null parent both fetch products from every category; any other
        // parent appends a category filter.
        if (!DEFAULT_CATEGORY_ID.equalsIgnoreCase(mParent)) {
            if (mParent != null) {
                finalUrl += PRODUCTS_LIST_CAT + mParent;
            }
        }
        JSONObject data = new JSONObject(Net.get(finalUrl));
        int retCode = data.optInt("return_code");
        String retMsg = data.optString("return_code");
        if (retCode != 0) {
            throw new Exception("Error obtaining ECommerce's products: " + retMsg);
        }

        // All four product tables are emptied on each fetch, so after a category-filtered fetch
        // only that category's products stay stored locally.
        SQLiteTransaction trans = DBManager.getInstance(getContext()).newSQLiteTransaction();
        trans.appendTruncate("ECOMMERCE_PRODUCTS");
        trans.appendTruncate("ECOMMERCE_PRODUCT_IMAGES");
        trans.appendTruncate("ECOMMERCE_PRODUCT_OPTIONS");
        trans.appendTruncate("ECOMMERCE_PRODUCT_OPTIONS_VALUES");
        JSONArray prods = data.getJSONObject("result").getJSONArray("product");
        for (int i = 0; i < prods.length(); i++) {
            try {
                JSONObject cat = prods.getJSONObject(i);
                ContentValues values = new ContentValues();
                String prodId = cat.getString(ECommerceProductsData.ID.fieldName);
                values.put(ECommerceProductsData.ID.fieldName, prodId);
                values.put(ECommerceProductsData.NAME.fieldName, cat.optString(ECommerceProductsData.NAME.fieldName));
                values.put(ECommerceProductsData.PRICE.fieldName, cat.optString(ECommerceProductsData.PRICE.fieldName));
                // Removes every brace-delimited segment, non-greedily, before decoding. For
                // example "Shirt {size} red" becomes "Shirt  red".
                String desc = cat.optString(ECommerceProductsData.DESCRIPTION.fieldName).replaceAll("\\{.*?\\}", "").trim();
                values.put(ECommerceProductsData.DESCRIPTION.fieldName, CustomHtml.decodeHtml(desc));
                // Each id is wrapped in bars so a single id can be matched exactly. For example
                // "3,7" is stored as "|3||7|". An empty field yields one empty id, stored as "||".
                String[] catIds = PATTERN_CATEGORIESIDS_SEP.split(cat.optString(ECommerceProductsData.CATEGORY.fieldName));
                StringBuilder catIdsStr = new StringBuilder(catIds.length);
                for (String catId : catIds) {
                    catIdsStr.append(String.format("|%s|", catId));
                }
                values.put(ECommerceProductsData.CATEGORY.fieldName, catIdsStr.toString());
                values.put(ECommerceProductsData.SOURCE_STORE.fieldName, mStoreKey);
                JSONArray imgs = null;
                // Only the first entry of the images array is read; a missing images array or item
                // list leaves imgs null, so no images are stored.
                try {
                    imgs = cat.getJSONArray("images").getJSONObject(0).getJSONArray("item");
                } catch (JSONException ex) {
                    // no images
                }
                if (imgs != null) {
                    for (int j = 0; j < imgs.length(); j++) {
                        try {
                            JSONObject img = imgs.getJSONObject(j);
                            ContentValues values2 = new ContentValues();
                            values2.put(ECommerceProductImages.PID.fieldName, prodId);
                            values2.put(ECommerceProductImages.URL.fieldName, img.optString(ECommerceProductImages.URL.fieldName));
                            values2.put(ECommerceProductImages.TYPE.fieldName, img.optString(ECommerceProductImages.TYPE.fieldName));
                            trans.appendInsert("ECOMMERCE_PRODUCT_IMAGES", null, values2, true);
                        } catch (Exception e) {
                            error(e);
                        }
                    }
                }
                // Options are collected in their own transaction so that they can be dropped as a
                // whole for the product.
                if (cat.has("product_options")) {
                    try {
                        SQLiteTransaction optionsTrans = DBManager.getInstance(getContext()).newSQLiteTransaction();
                        JSONArray options = cat.getJSONArray("product_options").getJSONObject(0).getJSONArray("option");
                        boolean ignoreOptionsFromAdaptation = false;
                        // The loop stops right after an option matches the price adaptation, so
                        // the options after it are never read.
                        for (int j = 0; j < options.length() && !ignoreOptionsFromAdaptation; j++) {
                            try {
                                JSONObject option = options.getJSONObject(j);
                                ContentValues values2 = new ContentValues();
                                // Option ids are derived from the product id and the option's
                                // position. For example the second option of product 12 gets
                                // "12.1", and its values reference that id.
                                String optionGeneratedId = prodId + "." + j;
                                // an option matching the price adaptation carries the product price instead of a real option
                                ignoreOptionsFromAdaptation = Adaptation.OPTIONS_PRICE.check(option);
                                if (ignoreOptionsFromAdaptation) {
                                    // Takes the name of the first value of the matching option as
                                    // the product price, replacing the price read earlier; this
                                    // must happen before the product row is inserted below.
                                    String price = option.getJSONArray("option_value").getJSONObject(0)
                                            .getJSONArray("value").getJSONObject(0).getString(ECommerceProductOptionsValues.NAME.fieldName);
                                    values.put(ECommerceProductsData.PRICE.fieldName, price);
                                } else {
                                    values2.put(ECommerceProductOptions.ID.fieldName, optionGeneratedId);
                                    values2.put(ECommerceProductOptions.PRODUCT_ID.fieldName, prodId);
                                    values2.put(ECommerceProductOptions.OPTION_ID.fieldName, option.optString("id"));
                                    values2.put(ECommerceProductOptions.NAME.fieldName, option.optString(ECommerceProductOptions.NAME.fieldName));
                                    values2.put(ECommerceProductOptions.TYPE.fieldName, option.optString(ECommerceProductOptions.TYPE.fieldName));
                                    // The values are queued ahead of their option row in the
                                    // option transaction.
                                    insertProductOptionsValues(option, optionGeneratedId, optionsTrans);
                                    optionsTrans.appendInsert("ECOMMERCE_PRODUCT_OPTIONS", null, values2, true);
                                }
                            } catch (Exception e) {
                                error(e);
                            }
                        }
                        // When the price adaptation matched, the option transaction is discarded,
                        // which also drops any options queued before the match.
                        if (!ignoreOptionsFromAdaptation) {
                            trans.appendStatements(optionsTrans);
                        }
                    } catch (Exception ex) {
                        // malformed options are skipped
                    }
                }
                // The product row is inserted last so that it carries any price set by the
                // adaptation; a product whose id is missing has already failed and been skipped.
                trans.appendInsert("ECOMMERCE_PRODUCTS", null, values, true);
            } catch (Exception e) {
                error(e);
            }
        }
        trans.commit();
    }

    /**
     * Does nothing for an option without an option_value field. Only the first option_value
     * entry's value array is read.
     */
    private void insertProductOptionsValues(final JSONObject optionsJOpt, final String optionId, final SQLiteTransaction outerTrans) throws JSONException {
        if (optionsJOpt.has("option_value")) {
            JSONArray ovalues = optionsJOpt.getJSONArray("option_value").getJSONObject(0).getJSONArray("value");
            for (int k = 0; k < ovalues.length(); k++) {
                try {
                    JSONObject ovalue = ovalues.getJSONObject(k);
                    ContentValues values3 = new ContentValues();
                    values3.put(ECommerceProductOptionsValues.OPTION_ID.fieldName, optionId);
                    // A value without an id throws, and it is logged and skipped while the other
                    // values continue.
                    values3.put(ECommerceProductOptionsValues.VALUE_ID.fieldName, ovalue.getString("id"));
                    values3.put(ECommerceProductOptionsValues.NAME.fieldName, ovalue.optString("name"));
                    values3.put(ECommerceProductOptionsValues.PRICE.fieldName, ovalue.optString("price"));
                    values3.put(ECommerceProductOptionsValues.PRICE_TYPE.fieldName, ovalue.optString("type_price"));
                    outerTrans.appendInsert("ECOMMERCE_PRODUCT_OPTIONS_VALUES", null, values3, true);
                } catch (Exception e) {
                    error(e);
                }
            }
        }
    }

    /**
     * Logs at debug level with the full exception and lets the caller continue; it is used for
     * per-record failures and for query failures.
     */
    public void error(Exception ex) {
        Log.d(getClass().getCanonicalName(), "Error while retrieving ecommerce data: " + ex.getLocalizedMessage(), ex);
    }
}
