/*
 * Builds the loyalty-card menu row. It shows two rows of stamp views, each stamp loading the
 * card's seal icon, plus the card type and name from the arguments. The curved title uses an asset
 * font, and the optional module icon is tinted with the heading colour after it loads.
 */
package com.oa.client.ui.menu.madonna;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.LoyaltyTable;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.view.CurvedTextView;
import com.oa.client.widget.view.FlappedStampView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MadonnaLoyaltyCardsFragment extends OAModuleFragment implements Madonnable {

	/**
	 * Number of stamps added per row. It is also the row's weight sum, so each stamp with weight 1
	 * takes a quarter of the width.
	 */
	private static final int STAMPS_PER_ROW = 4;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_madonna_loyalty_row, container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		final Bundle data = getArguments();

		// The same seal icon URL is loaded into all eight stamps, four in each of the two rows.
		String icon = data.getString(LoyaltyTable.ICON_SEAL.fieldName);

		LinearLayout firstRow = (LinearLayout) view.findViewById(R.id.madonna_loyalty_first_row);
		LinearLayout secondRow = (LinearLayout) view.findViewById(R.id.madonna_loyalty_second_row);

		initStamps(firstRow, icon);
		initStamps(secondRow, icon);

		((TextView) view.findViewById(R.id.madonna_loyalty_type)).setText(data
				.getString(LoyaltyTable.TYPE.fieldName));

		((CurvedTextView) view.findViewById(R.id.madonna_title))
				.setTypeFace("fonts/Lobster_1.4.otf");

		TextView cardTitle = (TextView) view.findViewById(R.id.madonna_loyalty_title);

		cardTitle.setText(data.getString(LoyaltyTable.NAME.fieldName));

		if (!TextUtils.isEmpty(getModuleIcon())) {
			final ImageView moduleIcon = (ImageView) view.findViewById(R.id.madonna_icon);

			Picasso.with(getActivity()).load(getModuleIcon()).into(moduleIcon, new Callback() {

				@Override
				public void onSuccess() {
					moduleIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
				}

				@Override
				public void onError() {
				}
			});
		}

	}

	/**
	 * Appends STAMPS_PER_ROW new stamp views after any children the group already has, and starts
	 * a Picasso load of the icon into each one.
	 */
	private void initStamps(LinearLayout group, String icon) {
		group.setWeightSum(STAMPS_PER_ROW);

		for (int i = 0; i < STAMPS_PER_ROW; i++) {
			FlappedStampView image = new FlappedStampView(getActivity());

			// With zero width, weight 1 and a weight sum of 4, each stamp gets exactly one quarter
			// of the row.
			image.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

			Picasso.with(getActivity()).load(icon).into(image);
			group.addView(image);
		}

	}

}
