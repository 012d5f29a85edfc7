/*
 * Shows a picture module as a stack of three tilted photo frames. The third frame holds the module
 * title, the module icon and the image of the first row of the loaded data. Setup reads the data
 * source from the fragment arguments and calls loadData twice. First results and next results are
 * handled the same way, so whichever arrives later replaces the image.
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
import com.oa.client.ui.module.ModulePicturesFragment;
import com.oa.client.widget.view.RotableRelativeLayout;
import com.squareup.picasso.Picasso;

public class MadonnaPicturesFragment extends ModulePicturesFragment implements Madonnable {

    /**
     * Image view of the top frame, assigned in moduleViewCreated before any load is started and
     * filled later by initData.
     */
    ImageView mImage;

    @Override
    public View createModuleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_madonna_picture_row, container, false);
    }

    @Override
    public void moduleViewCreated(View view, Bundle savedInstanceState) {
        RotableRelativeLayout photo1 = (RotableRelativeLayout) view.findViewById(R.id.rotable_photo_1);
        RotableRelativeLayout photo2 = (RotableRelativeLayout) view.findViewById(R.id.rotable_photo_2);
        RotableRelativeLayout photo3 = (RotableRelativeLayout) view.findViewById(R.id.rotable_photo_3);

        photo1.setAngle(4);
        photo2.setAngle(-4);
        photo3.setAngle(8);

        mImage = (ImageView) photo3.findViewById(R.id.tablet_pictures_image);
        // Placeholder shown until a row with a non-empty image arrives, and kept if none does.
        mImage.setImageResource(R.drawable.list_noimage_rect);

        ImageView icon = (ImageView) photo3.findViewById(R.id.tablet_pictures_icon);
        mSource = obtainSourceFromBundle(getArguments());

        loadData(false);
        loadData(true);
        icon.setVisibility(View.VISIBLE);

        TextView title = (TextView) photo3.findViewById(R.id.tablet_pictures_title);
        title.setText(getModuleTitle());

        if (!TextUtils.isEmpty(getModuleIcon()))
        {
            final ImageView imageIcon = icon;
            Picasso.with(getActivity()).load(getModuleIcon()).into(icon, new com.squareup.picasso.Callback() {

                @Override
                public void onSuccess() {
                    imageIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    @Override
    protected void onFinishLoadData(Cursor data) {
        initData(data);
    }

    /**
     * Forwards to the same handler, so a next-data result is shown exactly like a first result.
     */
    @Override
    protected void onFinishLoadNextData(Cursor data) {
        onFinishLoadData(data);
    }

    private void initData(Cursor data) {
        // A null cursor is ignored. Any other cursor is closed below, unless it is already closed,
        // whether it was empty, the fragment was no longer alive, or its image was shown.
        if (data != null) {
            if (data.moveToFirst() && isAlive()) {

                DataHelper.RowData rowData = DataHelper.getRowData(data, getTab());
                // Only the first row is read, and a row with an empty image leaves the placeholder
                // in place.
                if (!TextUtils.isEmpty(rowData.image)) {
                    Picasso.with(getActivity()).load(rowData.image).into(mImage);
                }
            }

            if (!data.isClosed()) {
                data.close();
            }
        }
    }

}
