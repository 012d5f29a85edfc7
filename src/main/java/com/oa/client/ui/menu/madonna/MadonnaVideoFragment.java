/*
 * Builds a tilted menu row for a video module: it inflates the row layout, tints the play button
 * and module icon with configured colors, shows a placeholder picture, then swaps in the first
 * data row's image once loading finishes. Both load callbacks route the cursor to initData, which
 * reads only the first row and then closes the cursor. mImage is assigned in moduleViewCreated and
 * used by initData, so data has to arrive after the view is created.
 */
package com.oa.client.ui.menu.madonna;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.ModuleVideoFragment;
import com.oa.client.widget.view.RotableRelativeLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MadonnaVideoFragment extends ModuleVideoFragment implements Madonnable {

    /**
     * Set in moduleViewCreated and filled by initData.
     */
    private ImageView mImage;

    @Override
    public View createModuleView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_madonna_video_row, container, false);
    }

    @Override
    public void moduleViewCreated(final View view, final Bundle savedInstanceState) {
        super.moduleViewCreated(view, savedInstanceState);

        ((RotableRelativeLayout)view.findViewById(R.id.madonna_container)).setAngle(-10);

        ImageView play = (ImageView)view.findViewById(R.id.video_play_bg);
        play.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
        // mutate() gives this view its own copy of the drawable's state, so the secondary tint
        // doesn't spread to other views sharing the same background.
        play.getBackground().mutate().setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);

        mImage = (ImageView)view.findViewById(R.id.madonna_entry_image);
        // Placeholder stays when the cursor is empty, the fragment is no longer alive, or the row
        // has no image.
        mImage.setImageResource(R.drawable.list_noimage_rect);
        ((TextView)view.findViewById(R.id.madonna_title)).setText(getModuleTitle());
        final ImageView icon = ((ImageView)view.findViewById(R.id.madonna_icon));
        if (!TextUtils.isEmpty(getModuleIcon())) {
            // The heading tint is applied only after a successful load; onError does nothing, so a
            // failed icon gets no tint.
            Picasso.with(getActivity()).load(getModuleIcon()).into(icon, new Callback() {
                @Override
                public void onSuccess() {
                    icon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    @Override
    protected void onFinishLoadData(final Cursor data) {
        initData(data);
    }

    @Override
    protected void onFinishLoadNextData(final Cursor data) {
        // Later pages are handled like the first load, so the row shows the first row of the most
        // recent cursor.
        onFinishLoadData(data);
    }

    private void initData(final Cursor data) {

        if (data != null) {
            // moveToFirst returns false on an empty cursor, which skips straight to closing it.
            if (data.moveToFirst()) {
                // Make sure the Fragment is not already destroyed before loading the image
                if (isAlive()) {
                    final DataHelper.RowData rowData = DataHelper.getRowData(data, getTab());
                    if (!TextUtils.isEmpty(rowData.image)) {
                        Picasso.with(getActivity()).load(rowData.image).into(mImage);
                    }

                }
            }
            // The cursor is closed here whether or not an image was loaded, so this fragment owns
            // every cursor passed to it.
            if (!data.isClosed()) {
                data.close();
            }
        }
    }
}
