/*
 * Displays purchase history in a ListView, with a header row above each day's rows that shows the
 * date and that day's spending total. addHeaders is a static pass to run on the raw rows before
 * building the adapter. It inserts header Bundles, which differ from purchase rows by holding
 * HEADER_DATE_KEY, and then reverses the list. getView picks the header or row layout from that
 * key, inflates it once per recycled view, caches the child views in a holder stored as the view
 * tag, and binds the Bundle's fields. The tablet flag picks layouts, colors and the quantity
 * format for the whole adapter.
 */
package com.oa.client.widget.adapter.ecommerce;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.date.DateManager;
import com.oa.client.R;
import com.oa.client.model.Holder;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.ECommerceTables;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class ECommerceHistoricalListAdapter extends ArrayAdapter<Bundle> {
    private LayoutInflater mInflater;
    /**
     * Format for the quantity text: on tablets it takes the quantity and then the description, on
     * phones the quantity alone.
     */
    private String mQuantityFormat;
    private boolean mTablet;

    private final static String REF_FORMAT = "Ref. %s";
    /**
     * Only header Bundles hold this key, which is how getItemViewType tells them apart from
     * purchase rows, so row Bundles must not use it.
     */
    private final static String HEADER_DATE_KEY = "header_date_key";
    private final static String HEADER_PRICE_KEY = "header_price_key";

    /**
     * getItemViewType returns ordinals and getView maps them back through values(), so the
     * constant order is the view-type numbering and getViewTypeCount equals the number of
     * constants.
     */
    private enum ViewType {
        HEADER(R.layout.ecommerce_historical_row_header),
        ROW(R.layout.ecommerce_historical_row, R.layout.ecommerce_historical_row_tablet);
        int layout;
        int tabletLayout;

        /**
         * Constants given a single layout use it on tablets too.
         */
        ViewType(int layout) {
            this(layout, layout);
        }

        ViewType(int layout, int tabletLayout) {
            this.layout = layout;
            this.tabletLayout = tabletLayout;
        }
    }

    public ECommerceHistoricalListAdapter(Context context, ArrayList<Bundle> objects, boolean tablet) {
        // The resource id is never read, since getView inflates its own layouts.
        super(context, -1, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mQuantityFormat = context.getString(R.string.quantity_format);
        if (tablet) {
            // Tablet rows have no separate quantity label, so the description is appended to the
            // quantity text and bindView passes both values.
            mQuantityFormat += ". %s";
        }
        mTablet = tablet;
    }

    /**
     * Expects rows sorted oldest first by DATE, because a new day starts only when a row's day is
     * later than the current one; an earlier day that follows a later one is counted under the
     * later day. Each day's header is appended after its rows, and the final reverse puts every
     * header above its rows with the newest day first, also reversing the rows within a day. For
     * D1 rows A, B and D2 row C, [A,B,H(D1),C,H(D2)] becomes [H(D2),C,H(D1),B,A]. An empty list is
     * returned as it is.
     */
    public static ArrayList<Bundle> addHeaders(ArrayList<Bundle> items) {
        if (items.size() == 0) {
            return items;
        }

        SimpleDateFormat date = new SimpleDateFormat("dd-MMM-y");
        // Seeding the current day from the first row keeps that row from emitting a header before
        // any rows.
        long lastDate = DateManager.getStartingDayDate(items.get(0).getString(ECommerceTables.ECommercePurchaseHistorical.DATE.fieldName));
        long curDate;
        float dayPrice = 0;

        ArrayList<Bundle> newList = new ArrayList<>(items.size() + 1);

        for (Bundle data : items) {
            curDate = DateManager.getStartingDayDate(data.getString(ECommerceTables.ECommercePurchaseHistorical.DATE.fieldName));

            if (curDate > lastDate) {
                Bundle header = new Bundle();
                header.putString(HEADER_DATE_KEY, DateManager.formatDate(date, null, String.valueOf(lastDate)));
                header.putFloat(HEADER_PRICE_KEY, dayPrice);
                newList.add(header);

                dayPrice = 0;
                lastDate = curDate;
            }

            int quantity = Objects.parse(data.getString(ECommerceTables.ECommercePurchaseHistorical.QUANTITY.fieldName), Integer.class);
            float price = Objects.parse(data.getString(ECommerceTables.ECommercePurchaseHistorical.PRICE.fieldName), Float.class);
            // The day total is the sum of quantity times unit price, so rows of 2 x 1.5 and 1 x
            // 3.0 give 6.0.
            dayPrice += quantity * price;

            newList.add(data);
        }

        // The last day has no later row to close it, so its header is added after the loop.
        Bundle header = new Bundle();
        header.putString(HEADER_DATE_KEY, DateManager.formatDate(date, null, String.valueOf(lastDate)));
        header.putFloat(HEADER_PRICE_KEY, dayPrice);
        newList.add(header);

        Collections.reverse(newList);

        return newList;
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).containsKey(HEADER_DATE_KEY) ? ViewType.HEADER.ordinal() : ViewType.ROW.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewType vType = ViewType.values()[getItemViewType(position)];
        // ListView recycles only views of the same type, so a non-null convertView already carries
        // the matching holder from when it was first inflated.
        boolean init = convertView == null;

        if (init) {
            convertView = mInflater.inflate(mTablet ? vType.tabletLayout : vType.layout, parent, false);
        }

        switch (vType) {
            case HEADER:
                if (init) {
                    initHeaderView(convertView);
                }

                bindHeaderView(position, getItem(position), convertView);
                break;

            case ROW:
                if (init) {
                    initView(convertView);
                }

                bindView(position, getItem(position), convertView);
                break;
        }

        return convertView;
    }

    private void initHeaderView(View view) {
        HeaderHolder h = new HeaderHolder();
        view.findViewById(R.id.container).setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));

        h.date = (TextView) view.findViewById(R.id.ecommerce_historical_header_date);
        h.date.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
        // Requires a left compound drawable in the header layout. mutate keeps the tint from
        // reaching other views that share that drawable's state.
        h.date.getCompoundDrawables()[0].mutate().setColorFilter(OAConfig.getColor(OAConfig.Color.TEXT), PorterDuff.Mode.MULTIPLY);
        h.price = (TextView) view.findViewById(R.id.ecommerce_historical_header_price);
        h.price.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));

        view.setTag(h);
    }

    private void bindHeaderView(int pos, Bundle data, View view) {
        HeaderHolder h = (HeaderHolder) view.getTag();

        h.date.setText(data.getString(HEADER_DATE_KEY));
        // String.format uses the default locale, so the decimal separator follows it.
        h.price.setText(String.format("Total: %.2f", data.getFloat(HEADER_PRICE_KEY)));
    }

    private void initView(View view) {
        Holder.ECommerceCartHolder holder = new Holder.ECommerceCartHolder();

        // Tablet and phone rows swap the color roles for background and text. Only phone rows get
        // a quantity label, and bindView writes to it only when not on a tablet.
        if (mTablet) {
            view.findViewById(R.id.row_container).setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
            view.findViewById(R.id.divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
            view.findViewById(R.id.divider2).setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));

            holder.name = (TextView) view.findViewById(R.id.mc_historical_list_name);
            holder.name.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
            holder.ref = (TextView) view.findViewById(R.id.mc_historical_list_ref);
            holder.ref.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
            holder.options = (TextView) view.findViewById(R.id.mc_historical_list_desc);
            holder.options.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
            holder.options.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
        } else {
            view.findViewById(R.id.row_container).setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
            view.findViewById(R.id.divider).setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
            view.findViewById(R.id.divider2).setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));

            holder.name = (TextView) view.findViewById(R.id.mc_historical_list_name);
            holder.name.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
            holder.ref = (TextView) view.findViewById(R.id.mc_historical_list_ref);
            holder.ref.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
            holder.options = (TextView) view.findViewById(R.id.mc_historical_list_desc);
            holder.options.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
            holder.quantityLabel = (TextView) view.findViewById(R.id.mc_historical_list_quantity);
            holder.quantityLabel.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
        }

        holder.price = (TextView) view.findViewById(R.id.mc_historical_list_price);
        holder.price.setTextColor(OAConfig.getColor(OAConfig.Color.BG));

        holder.photo = (ImageView) view.findViewById(R.id.mc_historical_list_photo);

        holder.date = (TextView) view.findViewById(R.id.mc_historical_list_date);
        holder.date.setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));

        view.setTag(holder);
    }

    private void bindView(int pos, Bundle data, View view) {
        Holder.ECommerceCartHolder holder = (Holder.ECommerceCartHolder) view.getTag();

        // Cancelling any pending load and resetting to the placeholder first stops a recycled row
        // from showing the previous item's photo. With no URL, the placeholder stays.
        Picasso.with(holder.photo.getContext()).cancelRequest(holder.photo);
        // An empty or missing IMAGE value leaves this placeholder in place.
        holder.photo.setImageResource(R.drawable.camera_high);

        String image = data.getString(ECommerceTables.ECommercePurchaseHistorical.IMAGE.fieldName);
        if (!TextUtils.isEmpty(image)) {
            Picasso.with(holder.photo.getContext()).load(image).into(holder.photo);
        }

        holder.name.setText(data.getString(ECommerceTables.ECommercePurchaseHistorical.NAME.fieldName));
        holder.date.setText(DateManager.getSpannableDate(data.getString(ECommerceTables.ECommercePurchaseHistorical.DATE.fieldName),
                OAConfig.getColor(OAConfig.Color.SECONDARY), OAConfig.getColor(OAConfig.Color.BG)));
        holder.ref.setText(String.format(REF_FORMAT, data.getString(ECommerceTables.ECommercePurchaseHistorical.ID.fieldName)));

        int quantity = Objects.parse(data.getString(ECommerceTables.ECommercePurchaseHistorical.QUANTITY.fieldName), Integer.class);
        float price = Objects.parse(data.getString(ECommerceTables.ECommercePurchaseHistorical.PRICE.fieldName), Float.class);

        String desc = data.getString(ECommerceTables.ECommercePurchaseHistorical.DESC.fieldName);
        if (mTablet) {
            // The tablet format takes the quantity and then the description, merging both into the
            // description line.
            desc = String.format(mQuantityFormat, quantity, desc);
        } else {
            holder.quantityLabel.setText(String.format(mQuantityFormat, quantity));
        }

        // The row shows the unformatted line total, so 2 x 1.5 gives 3.0.
        holder.price.setText(String.valueOf(quantity * price));
        holder.options.setText(desc);
    }

    /**
     * Holds a header row's child views; initHeaderView stores it as the view tag, and
     * bindHeaderView reads it back.
     */
    private static class HeaderHolder {
        TextView date;
        TextView price;
    }
}
