/*
 * Shows the contact card: the container is tilted by -3, a smaller angle than the biography card's
 * -10. The location, phone, Facebook, Twitter and mail rows are found inside that container and
 * each is tagged with its Row value. The module title is set, and the icon is loaded only when a
 * URL exists and is tinted with the HEADING color after a successful load.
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
import com.oa.client.ui.module.ModuleContactFragment;
import com.oa.client.widget.view.RotableRelativeLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MadonnaContactFragment extends ModuleContactFragment implements Madonnable {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_madonna_contact_row, container, false);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        RotableRelativeLayout rotable = (RotableRelativeLayout) view.findViewById(R.id.madonna_container);
        rotable.setAngle(-3f);

        View dir, phone ,facebook, twitter, mail;

        // Every lookup searches inside the rotable container, so these views must be its
        // descendants or the setTag calls below throw.
        dir = rotable.findViewById(R.id.madonna_contact_dir);
        phone = rotable.findViewById(R.id.madonna_contact_tlf);
        facebook  = rotable.findViewById(R.id.madonna_contact_fb);
        twitter = rotable.findViewById(R.id.madonna_contact_tw);
        mail = rotable.findViewById(R.id.madonna_contact_mail);


        // Each row view carries its Row constant as its tag, so whoever gets the view can tell
        // which contact kind it is.
        dir.setTag(Row.LOCATION);
        phone.setTag(Row.PHONE);
        facebook.setTag(Row.FACEBOOK);
        twitter.setTag(Row.TWITTER);
        mail.setTag(Row.MAIL);


        TextView sTitle = (TextView) rotable.findViewById(R.id.madonna_title);
        sTitle.setText(getModuleTitle());
        if (!TextUtils.isEmpty(getModuleIcon())) {
            final ImageView icon = (ImageView) rotable.findViewById(R.id.madonna_icon);
            // The tint waits for the success callback, and a failed load leaves the icon as it is.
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
}
