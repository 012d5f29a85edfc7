/*
 * Shows a module's biography card. It sets the module title, loads the module icon and tints it
 * with the HEADING color once the load succeeds, and tilts the header and content by -10. The
 * entry image URL comes from the fragment arguments under the biography IMAGE field name. A
 * placeholder is shown when no URL is given.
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
import com.oa.client.model.table.module.BiographyTables;
import com.oa.client.ui.module.ModuleBiographyFragment;
import com.oa.client.widget.view.RotableRelativeLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MadonnaBiographyFragment extends ModuleBiographyFragment implements Madonnable {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_madonna_biography_row, container, false);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        TextView sTitle = (TextView) view.findViewById(R.id.madonna_title);
        sTitle.setText(getModuleTitle());
        // The icon is loaded only when the module has an icon URL. If loading fails, the icon is
        // left untinted.
        if (!TextUtils.isEmpty(getModuleIcon())) {
            final ImageView icon = (ImageView) view.findViewById(R.id.madonna_icon);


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

        ((RotableRelativeLayout) view.findViewById(R.id.madonna_header)).setAngle(-10f);
        ((RotableRelativeLayout) view.findViewById(R.id.madonna_entry_content)).setAngle(-10f);


        ImageView imageView = (ImageView) view.findViewById(R.id.madonna_entry_image);
        // getArguments must be non-null here, or this throws.
        String image = getArguments().getString(BiographyTables.Biography.IMAGE.fieldName);
        // The placeholder is set first, so an entry without an image still shows it.
        imageView.setImageResource(R.drawable.list_noimage_rect);
        if (!TextUtils.isEmpty(image)) {
            Picasso.with(getActivity()).load(image).into(imageView);
        }
    }
}
