/*
 * Builds a menu row for a PDF module. It inflates the row layout, tilts the header and shows the
 * module title. When a module icon address is set, it loads that icon with Picasso and tints it
 * with the heading color once loading succeeds. A failed icon load is ignored, and the icon view
 * stays as the layout defines it.
 */
package com.oa.client.ui.menu.madonna;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.ModulePdfFragment;
import com.oa.client.widget.view.RotableRelativeLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MadonnaPdfFragment extends ModulePdfFragment implements Madonnable {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_madonna_pdf_row, container, false);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        RotableRelativeLayout header = (RotableRelativeLayout) view.findViewById(R.id.madonna_header);
        header.setAngle(4);
        TextView title = (TextView) view.findViewById(R.id.madonna_title);
        title.setText(getModuleTitle());
        // An empty or null icon address skips the network load entirely.
        if (!TextUtils.isEmpty(getModuleIcon()))
        {
            final ImageView icon = (ImageView) view.findViewById(R.id.madonna_icon);
            Picasso.with(getActivity()).load(getModuleIcon()).into(icon, new Callback() {

                @Override
                public void onSuccess() {
                    // MULTIPLY scales each pixel of the loaded icon by the configured heading
                    // color, so the icon keeps its shape while taking that tint.
                    icon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

}
