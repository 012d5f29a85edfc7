/*
 * Shows a loyalty card from the fragment arguments: a header, a validity date range, a +info link
 * and a grid of stamps, with an award stamp once all are collected. The number of collected stamps
 * is saved in shared preferences under a key built from the card ID in onCreate. Tapping an open
 * stamp or the award opens DetailLoyaltyFragment, but only while the server date is inside the
 * card's dates. Its callback advances the count and saves it, then configureStamps rebuilds the
 * grid. Validating the award takes the count past the stamp total, which starts the card over at
 * zero.
 */
package com.oa.client.ui.module.loyalty;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.Strings;
import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.graphics.Graphics;
import com.fenrofen.utils.notification.Toaster;
import com.fenrofen.utils.prefs.SharedHelper;
import com.oa.client.R;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.LoyaltyTable;
import com.oa.client.ui.detail.DetailLoyaltyFragment;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.widget.view.BorderedRelativeLayout;
import com.oa.client.widget.view.LoyaltyStampView;
import com.oa.client.widget.view.croppable.CircleCroppingMask;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class LoyaltyCardFragment extends OANavigableItemBaseFragment {

	/**
	 * Format template. onCreate replaces it with the key for this card's ID, so that each card
	 * keeps its own count.
	 */
	private String LOYALTY_STAMP_LIST = "com.octopusapps.LOYALTY.stamp_list_persistence_key_%s";
	
	/**
	 * Format of the date strings in the arguments; DATE_FORMAT_OUT is the long form shown in the
	 * caption.
	 */
	private static final SimpleDateFormat DATE_FORMAT_IN = new SimpleDateFormat("dd/MM/yy");
	private static final SimpleDateFormat DATE_FORMAT_OUT = new SimpleDateFormat("dd MMMM yyyy");
	
	private int mCompletedStamps;
	private int mNumItems;
	private LoyaltyStampView mFreeView;
	private String mIcon, mFreeIcon;
	private LinearLayout mStampList;
	
	private View.OnClickListener mOnStampClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Start and end are reparsed on each tap. The check is inclusive at both ends against
			// OAConfig.getServerDate, not the device clock.
			long startDate = DateManager.parseDate(new SimpleDateFormat[] { DATE_FORMAT_IN },
					getArguments().getString(LoyaltyTable.DATE_START.fieldName));
			long endDate = DateManager.parseDate(new SimpleDateFormat[] { DATE_FORMAT_IN },
					getArguments().getString(LoyaltyTable.DATE_END.fieldName));
			
			if (startDate <= OAConfig.getServerDate() && endDate >= OAConfig.getServerDate()) {
				Bundle data = new Bundle();
				data.putAll(getArguments());
				data.putSerializable("com.octopusapps.loyalty_detail_action_key", DetailLoyaltyFragment.Action.INPUT);
				// Tells the detail screen whether the tapped view was the award stamp rather than
				// a normal stamp.
				data.putBoolean("com.octopusapps.loyalty_detail_award_key", v.getId() == mFreeView.getId());
				DetailLoyaltyFragment detail = (DetailLoyaltyFragment) showDetail(OATab.LOYALTYCARDS, data, false);
				detail.setCallback(mStampCallback);
			} else {
				Toaster.showText(getActivity(), R.string.loyalty_expired);
			}
		}
	};
	private DetailLoyaltyFragment.LoyaltyCallbacks mStampCallback = new DetailLoyaltyFragment.LoyaltyCallbacks() {
		@Override
		public void onStampValidated(boolean res) {
			if (res) {
				mCompletedStamps++;
				// With 8 stamps, the eighth validation makes the count 8 and the award appears.
				// Validating the award makes it 9, which resets it to 0. The detail is hidden only
				// in the non-reset case.
				if (mCompletedStamps == mNumItems + 1) { // "+1" meaning we delivered the award as well
					mCompletedStamps = 0;
				} else {
					hideDetail();
				}
				// The count is saved as a string under the card key, and the grid is rebuilt from
				// the new count.
				SharedHelper.save(getActivity(), LOYALTY_STAMP_LIST, String.valueOf(mCompletedStamps));
				configureStamps();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOYALTY_STAMP_LIST = String.format(LOYALTY_STAMP_LIST, getArguments().getString(LoyaltyTable.ID.fieldName));
		// The key must be formatted first, or the count would be read from the unformatted
		// template.
		mCompletedStamps = Objects.parse(SharedHelper.getString(getActivity(), LOYALTY_STAMP_LIST), Integer.class);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				isTablet() ?
					R.layout.loyalty_tablet_layout :
					R.layout.loyalty_smartphone_layout,
				container, false);
	}
	
	@Override
	protected void onOrientationChanged(int orientation) {
		super.onOrientationChanged(orientation);
		restartView();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final Bundle data = getArguments();
		// The TYPE field holds the stamp total; if it is missing or not a number the card shows no
		// stamps.
		mNumItems = Objects.parse(data.getString(LoyaltyTable.TYPE.fieldName), Integer.class, 0);
		mIcon = data.getString(LoyaltyTable.ICON_SEAL.fieldName);
		mFreeIcon = data.getString(LoyaltyTable.ICON_AWARD.fieldName);
		
		mFreeView = (LoyaltyStampView) view.findViewById(R.id.loyalty_plus_one_icon);
		mFreeView.setOnClickListener(mOnStampClick);
		mStampList = (LinearLayout) view.findViewById(R.id.loyalty_item_container);
		final BorderedRelativeLayout container = (BorderedRelativeLayout) view.findViewById(R.id.loyalty_container);
		container.setBorderProperties(8, 0, 1, (int) Graphics.dpToPx(20, getActivity()));
		container.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		
		// populate the upper part of the card
		int numHollows = 4;
		if (isTablet()) {
			View typeContainer = view.findViewById(R.id.loyalty_header_tablet_type_container);
			typeContainer.getBackground().setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
			TextView type = (TextView) view.findViewById(R.id.loyalty_header_tablet_type),
					type_plus = (TextView) view.findViewById(R.id.loyalty_header_tablet_type_plus_one);
			type.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
			type_plus.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
			type.setText(String.valueOf(mNumItems));
			numHollows = 5;
			
			/* add a circle clipping mask that will punch a hole in the type container */
			final int offset = (int) getResources().getDimension(R.dimen.loyalty_header_tablet_type_container_extradius_offset);
			// Tablet only: an extra circle mask punches a hole through the corner of the type
			// badge.
			container.addCroppingMask(new CircleCroppingMask(offset, offset,
					getResources().getDimension(R.dimen.loyalty_header_tablet_type_container_extradius_hw)));
		}
		
		// add circle hollows
		final float radius = Graphics.dpToPx(17.5f, getActivity());
		final int offset = (int) Graphics.dpToPx(45, getActivity());
		for (int i = 1; i <= numHollows; i++) {
			container.addCroppingMask(new CircleCroppingMask(CircleCroppingMask.ALIGN_RIGHT, i * offset, radius));
		}
		
		view.findViewById(R.id.loyalty_header_container).setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));

		TextView title = (TextView) view.findViewById(R.id.loyalty_header_title);
		title.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
		title.setText(data.getString(LoyaltyTable.NAME.fieldName));
		
		TextView desc = (TextView) view.findViewById(R.id.loyalty_header_desc);
		desc.setTextColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		desc.setText(data.getString(LoyaltyTable.DESCRIPTION.fieldName));
		
		ImageView image = (ImageView) view.findViewById(R.id.loyalty_image);
		image.setBackgroundColor(OAConfig.getColor(OAConfig.Color.TEXT));
		String imageUrl = data.getString(LoyaltyTable.IMAGE.fieldName);
		if (!TextUtils.isEmpty(imageUrl)) {
			Picasso.with(getActivity()).load(imageUrl).into(image);
		}
		
		TextView caption = (TextView) view.findViewById(R.id.loyalty_date);
		caption.getCompoundDrawables()[0].setColorFilter(OAConfig.getColor(OAConfig.Color.SECONDARY), PorterDuff.Mode.MULTIPLY);
		// The caption background is the MAIN colour with an alpha of 75 applied.
		caption.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.MAIN), 75));
		caption.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
		String startDate = DateManager.formatDate(DATE_FORMAT_OUT, DATE_FORMAT_IN, data.getString(LoyaltyTable.DATE_START.fieldName));
		String endDate = DateManager.formatDate(DATE_FORMAT_OUT, DATE_FORMAT_IN, data.getString(LoyaltyTable.DATE_END.fieldName));
		String date = null;
		// -1: both empty, 0: start empty, 1: end empty, -2: none empty
		switch (Strings.emptyString(startDate, endDate)) {
			// With both dates empty the caption is hidden and date stays null, so the text is also
			// cleared.
			case -1: 	caption.setVisibility(View.INVISIBLE);
						break;
			case 0: 	date = getString(R.string.range_date_to, endDate);
						break;
			case 1: 	date = getString(R.string.range_date_since, startDate);
						break;
			case -2: 	date = getString(R.string.range_date, startDate, endDate);
						break;
		}
		caption.setText(date);
		
		// populate the bottom part
		String url = data.getString(LoyaltyTable.URL.fieldName);
		// The colour span covers only the "+info:" prefix of 6 characters; the URL after it is
		// left for Linkify to turn into a link.
		SpannableString infoStr = new SpannableString("+info: " + (TextUtils.isEmpty(url) ? "" : url));
		infoStr.setSpan(new ForegroundColorSpan(OAConfig.getColor(OAConfig.Color.MAIN)), 0, "+info:".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView info = (TextView) view.findViewById(R.id.loyalty_info);
		info.setTextColor(OAConfig.getColor(OAConfig.Color.BG));
		info.setLinkTextColor(OAConfig.getColor(OAConfig.Color.BG));
		info.setText(infoStr);
		Linkify.addLinks(info, Linkify.WEB_URLS);

		// populate the middle field
		configureStamps();
	}

	private void configureStamps() {
		// Clears the grid and hides the award first, so repeat calls after each validation start
		// from nothing.
		mStampList.removeAllViews();
		mFreeView.setVisibility(View.GONE);
		
		// Number of stamp rows. On a tablet it is 1 for 5 stamps or fewer and 2 otherwise. On a
		// phone it is 1 below 4, 3 from 9 up, and 2 in between.
		int numFields = 2;
		if (isTablet()) {
			if (mNumItems <= 5) {
				numFields = 1;
			}
		} else if (mNumItems < 4) {
			numFields = 1;
		} else if (mNumItems >= 9) {
			numFields = 3;
		}
		// Stamps per row, rounded up. On a phone 10 stamps give 3 rows and ceil(10/3) = 4, so the
		// rows hold 4, 4 and 2.
		int fieldWeight = (int) Math.ceil((float) mNumItems / numFields);
		mStampList.setWeightSum(numFields);
		
		LinearLayout field = newField(fieldWeight);
		for (int i = 0; i < mNumItems; i++) {
			// A full row is added to the list before a new one starts; the last, possibly partial,
			// row is added after the loop.
			if (field.getChildCount() == fieldWeight) {
				mStampList.addView(field);
				field = newField(fieldWeight);
			}
			
			LoyaltyStampView stamp = new LoyaltyStampView(getActivity());
			stamp.configureStamp(LoyaltyStampView.Stamp.NORMAL, OAConfig.getColor(OAConfig.Color.SECONDARY), mIcon, i < mCompletedStamps);
			stamp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			// Only stamps not yet collected react to taps; collected ones are drawn filled and
			// ignore clicks.
			if (i >= mCompletedStamps) {
				stamp.setOnClickListener(mOnStampClick);
			}
			field.addView(stamp);
		}
		mStampList.addView(field);
		// The award appears only when every stamp is collected. After it is validated the count
		// resets to 0 and the award is hidden again.
		if (mCompletedStamps == mNumItems) {
			mFreeView.configureStamp(LoyaltyStampView.Stamp.FREE, OAConfig.getColor(OAConfig.Color.SECONDARY), mFreeIcon, false);
			mFreeView.setVisibility(View.VISIBLE);
		}
	}
	
	private LinearLayout newField(int fieldWeight) {
		LinearLayout field = new LinearLayout(getActivity());
		// Every row has weight 1 so the rows share the height equally. Its weight sum is the full
		// row size, so in a short last row each stamp keeps the same width as the others and the
		// row is centred. For example, 2 stamps in a row of 4 each take a quarter of the width.
		field.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		field.setWeightSum(fieldWeight);
		field.setGravity(Gravity.CENTER);
		return field;
	}

	@Override
	public void onDataChanged() { }
}
