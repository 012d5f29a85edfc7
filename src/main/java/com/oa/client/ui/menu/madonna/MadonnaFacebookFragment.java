/*
 * Builds the Facebook menu row on top of the inherited module loading. createModuleView inflates
 * the row, tilts the header and entry by different angles and caches the views. moduleViewCreated
 * then sets the source, requests both loads, and sets the title and icon. Both finish callbacks go
 * to initData, which shows the first row and closes the cursor.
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
import com.oa.client.ui.module.ModuleFacebookFragment;
import com.oa.client.widget.picasso.BorderTransformation;
import com.oa.client.widget.view.RotableRelativeLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class MadonnaFacebookFragment extends ModuleFacebookFragment implements Madonnable {

	/**
	 * View references cached in createModuleView; moduleViewCreated, the icon callback and
	 * initData use them afterwards.
	 */
	ImageView mIcon;
	TextView mTitle;
	ImageView mEntryImage;
	TextView mEntryTitle;
	TextView mEntryContent;

	@Override
	public View createModuleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.menu_madonna_facebook_row, container, false);

		RotableRelativeLayout rotableHeader = (RotableRelativeLayout) view.findViewById(R.id.madonna_facebook_header);
		RotableRelativeLayout rotableEntry = (RotableRelativeLayout) view.findViewById(R.id.madonna_facebook_content);

		rotableHeader.setAngle(-4f);
		rotableEntry.setAngle(-6f);

		mIcon = (ImageView) rotableHeader.findViewById(R.id.madonna_facebook_icon);
		mTitle = (TextView) rotableHeader.findViewById(R.id.madonna_facebook_title);
		mEntryImage = (ImageView) rotableEntry.findViewById(R.id.madonna_facebook_entry_image);
		mEntryTitle = (TextView) rotableEntry.findViewById(R.id.madonna_facebook_entry_title);
		mEntryContent = (TextView) rotableEntry.findViewById(R.id.madonna_facebook_entry_content);

		return view;
	}

	@Override
	public void moduleViewCreated(View view, Bundle savedInstanceState) {
		// The inherited source is set before either loadData call.
		mSource = obtainSourceFromBundle(getArguments());

		// Both loads are requested, with false and then true. Whichever finish callback fires, the
		// cursor reaches initData.
		loadData(false);
		loadData(true);

		mTitle.setText(getModuleTitle());

		if (!TextUtils.isEmpty(getModuleIcon())) {

			Picasso.with(getActivity()).load(getModuleIcon()).into(mIcon, new com.squareup.picasso.Callback() {

				@Override
				public void onSuccess() {
					mIcon.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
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

	@Override
	protected void onFinishLoadNextData(Cursor data) {
		// Next-page results are handled exactly like the first page, so the row shows whichever
		// cursor arrived last.
		onFinishLoadData(data);
	}

	/**
	 * Fills the entry only from the first row, and only while isAlive is true. The image loads
	 * with a width-1 border in the secondary colour, and only when the row has an image; otherwise
	 * the previously loaded image stays. Every non-null cursor is closed afterwards.
	 */
	private void initData(Cursor data) {
		if (data != null) {
			if (data.moveToFirst() && isAlive()) {

				DataHelper.RowData rowData = DataHelper.getRowData(data, getTab());

				if (!TextUtils.isEmpty(rowData.image)) {
					Transformation t = new BorderTransformation(OAConfig.getColor(OAConfig.Color.SECONDARY), 1);

					Picasso.with(getActivity()).load(rowData.image).transform(t).into(mEntryImage);
				}

				mEntryTitle.setText(rowData.title);
				mEntryContent.setText(rowData.text);
			}
			if (!data.isClosed()) {
				data.close();
			}
		}
	}
}
