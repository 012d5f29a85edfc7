/*
 * Pages purchase history one day per page, and each page holds a ListView that uses
 * ECommerceHistoricalListAdapter for that day's rows. makeGroups splits rows sorted oldest first
 * into DayGroups, each with a formatted date and a spending total, then puts the newest day first.
 * setOrientation switches the page width between full and half. Because getItemPosition returns
 * POSITION_NONE, each notify makes the pager rebuild its pages through instantiateItem.
 */
package com.oa.client.widget.adapter.ecommerce;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.date.DateManager;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.ECommerceTables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class ECommerceHistoricalPaginatedAdapter extends PagerAdapter {
    private LayoutInflater mInflater;
    private ArrayList<DayGroup> mItems;
    private Context mContext;
    private int mOrientation;
    private boolean mTablet;

    /**
     * One day's purchases: the formatted date, the sum of quantity times price, and the rows in
     * input order.
     */
    public static class DayGroup {
        String date;
        float dayPrice;
        ArrayList<Bundle> items = new ArrayList<>();
    }

    public ECommerceHistoricalPaginatedAdapter(Context context, ArrayList<DayGroup> items, boolean tablet) {
        mItems = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mTablet = tablet;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Uses the same day-splitting rule as addHeaders: a group closes only when a row's day is
     * later than the current one. Unlike addHeaders, only the order of groups is reversed, and
     * rows inside a group keep their input order. Empty input gives an empty list.
     */
    public static ArrayList<DayGroup> makeGroups(ArrayList<Bundle> items) {
        ArrayList<DayGroup> groups = new ArrayList<>();

        if (items.size() == 0) {
            return groups;
        }

        SimpleDateFormat date = new SimpleDateFormat("dd-MMM-y");
        long lastDate = DateManager.getStartingDayDate(items.get(0).getString(ECommerceTables.ECommercePurchaseHistorical.DATE.fieldName));
        long curDate;
        float dayPrice = 0;

        DayGroup curGroup = new DayGroup();

        for (Bundle data : items) {
            curDate = DateManager.getStartingDayDate(data.getString(ECommerceTables.ECommercePurchaseHistorical.DATE.fieldName));

            if (curDate > lastDate) {
                // The group is added before its date and total are set; since the list holds the
                // same object, the later assignments still show.
                groups.add(curGroup);
                curGroup.date = DateManager.formatDate(date, null, String.valueOf(lastDate));
                curGroup.dayPrice = dayPrice;
                curGroup = new DayGroup();
                dayPrice = 0;
                lastDate = curDate;
            }

            int quantity = Objects.parse(data.getString(ECommerceTables.ECommercePurchaseHistorical.QUANTITY.fieldName), Integer.class);
            float price = Objects.parse(data.getString(ECommerceTables.ECommercePurchaseHistorical.PRICE.fieldName), Float.class);
            dayPrice += quantity * price;

            curGroup.items.add(data);
        }

        // Closes the last day, which has no later row to trigger the branch.
        curGroup.date = DateManager.formatDate(date, null, String.valueOf(lastDate));
        curGroup.dayPrice = dayPrice;
        groups.add(curGroup);

        Collections.reverse(groups);

        return groups;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        notifyDataSetChanged();
    }

    @Override
    public float getPageWidth(int position) {
        // In landscape each page takes half the pager width, so two days show side by side.
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE ? 0.5f : 1.0f;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        DayGroup dGroup = mItems.get(position);

        // A fresh view is built on every call. destroyItem removes it, and isViewFromObject
        // matches it by identity because this view is also the page key.
        View view = mInflater.inflate(R.layout.ecommerce_historical_day_tablet, container, false);

        view.findViewById(R.id.container).setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));

        TextView date = (TextView) view.findViewById(R.id.ecommerce_historical_header_date);
        date.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
        date.getCompoundDrawables()[0].mutate().setColorFilter(OAConfig.getColor(OAConfig.Color.TEXT), PorterDuff.Mode.MULTIPLY);

        TextView price = (TextView) view.findViewById(R.id.ecommerce_historical_header_price);
        price.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));

        date.setText(dGroup.date);
        price.setText(String.format("%.2f", dGroup.dayPrice));

        ListView list = (ListView) view.findViewById(R.id.listView);

        // Rows go in without addHeaders, since the page's own header already shows the date and
        // the total.
        list.setAdapter(new ECommerceHistoricalListAdapter(mContext, dGroup.items, mTablet));

        container.addView(view);

        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
