/*
 * Shows one ImageView per cursor row, loading with Picasso the image whose URL is in the mUrlKey
 * column.
 */
package com.oa.client.widget.adapter.ecommerce;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.widget.adapter.CursorPagerAdapter;
import com.oa.client.R;
import com.squareup.picasso.Picasso;

/**
 * E-Commerce item images adapter.
 */
public class ECommerceImagesPagerAdapter extends CursorPagerAdapter {
    private String mUrlKey;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

    public ECommerceImagesPagerAdapter(Cursor cursor, String urlKey, boolean hasNoItemView) {
        super(cursor, hasNoItemView);
        mUrlKey = urlKey;
    }

    /**
     * The new scale applies only to views built after this call, and notifyDataSetChanged prompts
     * the pager to refresh.
     */
    public void setScale(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        notifyDataSetChanged();
    }

    @Override
    protected View getView(ViewGroup container, int position, Cursor cursor) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(mScaleType);

        String imageUrl = Table.getStringWithNull(cursor, mUrlKey);
        // An empty or null URL leaves the view blank; the camera placeholder appears only in
        // getDefaultView.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(container.getContext()).load(imageUrl).into(view);
        }

        return view;
    }

    @Override
    protected View getDefaultView(ViewGroup container) {
        ImageView view = new ImageView(container.getContext());
        container.addView(view);
        view.setImageResource(R.drawable.camera_high);
        return view;
    }
}
