/*
 * Builds the map menu row: the module title, the optional icon tinted with the heading colour
 * after a successful load, and the map entry's name from the argument bundle.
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
import com.oa.client.model.table.module.MapTable;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MadonnaMapFragment extends OAModuleFragment implements Madonnable {
	
	public MadonnaMapFragment() {
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_madonna_map_row, container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		TextView title = (TextView) view.findViewById(R.id.madonna_title);

		title.setText(getModuleTitle());

		if (!TextUtils.isEmpty(getModuleIcon())) {
			final ImageView icon = (ImageView) view.findViewById(R.id.madonna_icon);

			// Tinting happens only in onSuccess; a failed load leaves the icon untinted.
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

		// The arguments are used here only for the entry name shown in the entry title.
		Bundle data = getArguments();

		((TextView) view.findViewById(R.id.madonna_entry_title)).setText(data
				.getString(MapTable.NAME.fieldName));
	}
}
