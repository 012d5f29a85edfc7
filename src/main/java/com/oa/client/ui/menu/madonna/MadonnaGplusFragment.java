/*
 * Builds the Google+ menu row on top of the inherited module loading. moduleViewCreated first
 * passes the arguments to an initData overload, then tilts the entry content, caches the entry
 * views and sets the title and icon. Both load callbacks end in the private initData(Cursor). It
 * shows the first post's author, formatted date, HTML-stripped text and a circle-cropped image,
 * then closes the cursor.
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

import com.fenrofen.utils.date.DateManager;
import com.fenrofen.utils.stream.CustomHtml;
import com.oa.client.R;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.ModuleGplusFragment;
import com.oa.client.widget.picasso.CircleTransformation;
import com.oa.client.widget.view.RotableRelativeLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class MadonnaGplusFragment extends ModuleGplusFragment implements Madonnable {
	private ImageView mImage;
	private TextView mTitle;
	private TextView mDate;
	private TextView mText;

	@Override
	public View createModuleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_madonna_gp_row, container, false);
	}

	@Override
	public void moduleViewCreated(View view, Bundle savedInstanceState) {

		// The argument is a Bundle, so this call goes to an inherited initData overload, not the
		// private Cursor version below. It runs before the entry views are cached.
		initData(getArguments());

		((RotableRelativeLayout) view.findViewById(R.id.madonna_entry_content)).setAngle(-6f);

		mTitle = (TextView) view.findViewById(R.id.madonna_entry_title);
		mDate = (TextView) view.findViewById(R.id.madonna_entry_subtitle);
		mText = (TextView) view.findViewById(R.id.madonna_entry_text);
		mImage = (ImageView) view.findViewById(R.id.madonna_entry_image);
		((TextView) view.findViewById(R.id.madonna_title)).setText(getModuleTitle());

		if (!TextUtils.isEmpty(getModuleIcon())) {
			final ImageView icon = (ImageView)view.findViewById(R.id.madonna_icon);
			Picasso.with(getActivity()).load(getModuleIcon()).into(icon, new com.squareup.picasso.Callback() {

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
	protected void onFinishLoadData(Cursor data) {
		initData(data);
	}

	@Override
	protected void onFinishLoadNextData(Cursor data) {
		onFinishLoadData(data);
	}

	/**
	 * Uses the cursor's first row only, and only while isAlive is true. The author fills the title
	 * slot, the date is formatted by DateManager, and HTML tags are removed from the text. The
	 * alternate image, when present, is cropped by CircleTransformation.
	 */
	private void initData(Cursor data) {
		if (data != null) {
			if (data.moveToFirst() && isAlive()) {

				DataHelper.RowData rowData = DataHelper.getRowData(data, getTab());

				Transformation t = new CircleTransformation();

				if (!TextUtils.isEmpty(rowData.altImage)) {
					Picasso.with(getActivity()).load(rowData.altImage).transform(t).into(mImage);
				}

				mTitle.setText(rowData.author);
				mDate.setText(DateManager.getDateFromTimestamp_2(rowData.date, false));
				mText.setText(CustomHtml.stripHtmlTags(rowData.text));

			}

			// Every non-null cursor is closed here, even when no row was shown.
			if (!data.isClosed()) {
				data.close();
			}
		}
	}
}
