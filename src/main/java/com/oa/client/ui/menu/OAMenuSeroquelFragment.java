/*
 * A slide-in menu that lists the loaded tabs in a grid. The current tab is drawn in the full
 * HEADING color and the other tabs are dimmed. initMenu asks the host for a button and forces the
 * first tab to load, and viewCreated wires the grid and the gap view. When the tab cursor arrives,
 * onTabsLoaded builds a SeroquelAdapter that records which row to highlight, and a click passes
 * that row's cursor to the menu callback listener. The listener is told before the fragment is
 * added and after it is removed, and onDestroy releases the adapter's cursor.
 */
package com.oa.client.ui.menu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.Holder;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.widget.view.AdvancedImageView;
import com.oa.client.widget.view.twowaygridview.TwoWayAdapterView;
import com.oa.client.widget.view.twowaygridview.TwoWayGridView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class OAMenuSeroquelFragment extends OAMenuBaseFragment {


    private TwoWayGridView mList;
    private SeroquelAdapter mAdapter;

    @Override
    public void initMenu() {
        // The menu is only attached in showMenu, so the host is asked for a button to open it,
        // while the first tab is loaded right away.
        mMenuCallbackListener.requiresButton(true);
        mMenuCallbackListener.forceLoadFirstTab();

    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_bunny_hop_style, container, false);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        mList = (TwoWayGridView) view.findViewById(R.id.menu_bunny_list);
        // The same direction value is given for portrait and landscape, so the grid scrolls the
        // same way after rotation.
        mList.setScrollDirectionPortrait(1);
        mList.setScrollDirectionLandscape(1);
        // The grid background is the MAIN color passed through applyAlphaToColor with 85, while
        // dimmed rows below use 50.
        mList.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.MAIN),85));
        // A click on the gap view closes the menu through hideMenu.
        view.findViewById(R.id.menu_gap).setOnClickListener(mOnGapClickListener);

    }


    @Override
    public void showMenu() {
        // The listener is notified first, and then the fragment is added with a slide from the
        // right.
        mMenuCallbackListener.onMenuShown();
        addFragment(true, FragmentAnimation.FROM_RIGHT);
    }


    @Override
    public void hideMenu() {
        // The fragment is removed before the listener hears that the menu is hidden.
        removeFragment(true);
        mMenuCallbackListener.onMenuHidden();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only once onTabsLoaded has run. changeCursor(null) on a CursorAdapter
        // also closes the cursor it held.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
    }


    @Override
    protected void onTabsLoaded(Cursor data) {
        int pos = mActivity.getCurrentTabIndex();

        // A negative index means no tab is current yet, so it is clamped to the first row. For
        // example, -1 becomes 0, and row 0 is highlighted and selected.
        if (pos < 0) {
            pos = 0;
        }

        // The highlighted row is fixed when the adapter is built, and it only changes through
        // setCurrentItem.
        mAdapter = new SeroquelAdapter(mActivity, data, pos);
        mList.setOnItemClickListener(mOnItemClickListener);
        mList.setAdapter(mAdapter);
        mList.setSelection(pos);
    }

    TwoWayAdapterView.OnItemClickListener mOnItemClickListener = new TwoWayAdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
            // A CursorAdapter's getItem returns its cursor moved to that position, so cur already
            // points at the clicked tab row.
            Cursor cur = (Cursor) parent.getAdapter().getItem(position);
            mMenuCallbackListener.onTabSelected(cur, position, 0);

        }
    };

    View.OnClickListener mOnGapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideMenu();
        }
    };


    /**
     * Binds each tab row to a title and an optional image. Both are tinted by comparing the cursor
     * position with mCurrentItem.
     */
    private static class SeroquelAdapter extends CursorAdapter {

        public int mCurrentItem;

        public SeroquelAdapter(Context context, Cursor c, int currentItem) {
            super(context, c, 0);
            mCurrentItem = currentItem;
        }

        /**
         * notifyDataSetChanged rebinds the visible rows, so the highlight moves at once.
         */
        public void setCurrentItem(int pos) {
            mCurrentItem = pos;
            notifyDataSetChanged();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.menu_seroquel_row, parent, false);
            // The holder is stored as the view's tag, so bindView reuses the found child views
            // without searching again.
            Holder.ListHolder holder = new Holder.ListHolder();
            holder.title = (TextView) view.findViewById(R.id.menu_item_text);
            holder.img = (AdvancedImageView) view.findViewById(R.id.menu_item_image);
            view.setTag(holder);
            return view;
        }


        @Override
        public void bindView(View view, Context context, final Cursor cursor) {

            final Holder.ListHolder holder = (Holder.ListHolder) view.getTag();
            DataHelper.RowData data = DataHelper.getRowData(cursor, OATab.MENU);
            // For example, with mCurrentItem 2, row 2 gets the HEADING color unchanged and every
            // other row gets HEADING with alpha 50.
            int pos = cursor.getPosition();

            final int color;
            if (pos == mCurrentItem) {
                color = OAConfig.getColor(OAConfig.Color.HEADING);
            } else {
                color = Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.HEADING),50);
            }




            // Rows are recycled, so the old image is cleared. Otherwise a row with no image, or
            // one still loading, would show the previous row's picture.
            holder.img.setImageDrawable(null);
            holder.title.setText(data.title);
            holder.title.setTextColor(color);

            // The tint is applied only after Picasso loads successfully, so the image matches the
            // title color. On error the view stays empty.
            if (!TextUtils.isEmpty(data.image)) {
                Callback callback = new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    }

                    @Override
                    public void onError() {

                    }
                };
                Picasso.with(mContext).load(data.image).into(holder.img, callback);
            }


        }
    }

}
