/*
 * Renders an RSS module as seven tinted circles, each described by a Circle constant holding its
 * layout id, fill color and border color. Setup colors every circle and takes each circle's second
 * child as its content view. It then writes the module title, loads the module icon into two
 * circles and hands over to the base class. When data arrives, the first feed row fills a text
 * circle and the image circle, the titles of the second and third rows fill two more, and the
 * cursor is then closed.
 */
package com.oa.client.ui.menu.madonna;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.stream.CustomHtml;
import com.oa.client.R;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.ModuleRssFragment;
import com.oa.client.widget.picasso.CircleTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class MadonnaRssFragment extends ModuleRssFragment implements Madonnable {

	/**
	 * Constants are read in declaration order, and each ordinal is the index into the circles
	 * array, so reordering them changes which view each field below points at.
	 */
	private enum Circle {
		_1(R.id.madonna_entry_circle_1,
				Colors.applyAlphaToColor(Color.BLACK,77),
				Colors.applyAlphaToColor(Color.parseColor("#ccbcad"),77)),

		_2(R.id.madonna_entry_circle_2,Colors.applyAlphaToColor(Color.BLACK, 80),
				Colors.applyAlphaToColor(Color.parseColor("#d7d7d7"), 67)),

		_3(R.id.madonna_entry_circle_3,
				Colors.applyAlphaToColor(Color.parseColor("#a69e9e"),76),
				Colors.applyAlphaToColor(Color.BLACK,50)),

		_4(R.id.madonna_entry_circle_4,
				Colors.applyAlphaToColor(Color.parseColor("#5d5775"),81),
				Colors.applyAlphaToColor(Color.BLACK,60)),

		_5(R.id.madonna_entry_circle_5,
				Colors.applyAlphaToColor(Color.parseColor("#4d4343"),75),
				Colors.applyAlphaToColor(Color.WHITE,60)),

		_6(R.id.madonna_entry_circle_6,
				Colors.applyAlphaToColor(Color.WHITE,80),
				Colors.applyAlphaToColor(Color.BLACK,50)),

		_7(R.id.madonna_entry_circle_7,
				Colors.applyAlphaToColor(Color.BLACK, 40),
				Colors.applyAlphaToColor(Color.WHITE, 80));

		public int id_2;
		public int bgColor;
		public int borderColor;

		private Circle(int id_2, int bgColor,int borderColor) {
			this.id_2 = id_2;
			this.bgColor = bgColor;
			this.borderColor = borderColor;
		}
	}

	/**
	 * Content views of the circles in enum order. Each field's TextView or ImageView type must
	 * match the second child of its circle layout, or the casts in moduleViewCreated fail.
	 */
	private TextView circle1;
	private ImageView circle2;
	private TextView circle3;
	private ImageView circle4;
	private TextView circle5;
	private TextView circle6;
	private ImageView circle7;

	@Override
	public View createModuleView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_madonna_rss_row, container, false);
	}

	@Override
	public void moduleViewCreated(View view, Bundle savedInstanceState) {
		final RelativeLayout circles[] = new RelativeLayout[Circle.values().length];
		for (Circle circle : Circle.values()) {
			int o = circle.ordinal();
			circles[o] = (RelativeLayout) view.findViewById(circle.id_2);
			// The circle layout's own background takes the border color and its first child's
			// background takes the fill color, both as MULTIPLY filters.
			circles[o].getBackground().setColorFilter(circle.borderColor, PorterDuff.Mode.MULTIPLY);
			circles[o].getChildAt(0).getBackground().setColorFilter(circle.bgColor, PorterDuff.Mode.MULTIPLY);
		}

		circle1 = (TextView) circles[0].getChildAt(1);
		circle2 = (ImageView) circles[1].getChildAt(1);
		circle3 = (TextView) circles[2].getChildAt(1);
		circle4 = (ImageView) circles[3].getChildAt(1);
		circle5 = (TextView) circles[4].getChildAt(1);
		circle6 = (TextView) circles[5].getChildAt(1);
		circle7 = (ImageView) circles[6].getChildAt(1);

		circle5.setText(getModuleTitle());

		// The same icon goes into two circles with different tints; with no icon address both stay
		// as laid out.
		if (!TextUtils.isEmpty(getModuleIcon())) {
			Picasso.with(getActivity()).load(getModuleIcon()).into(circle4,new com.squareup.picasso.Callback() {

				@Override
				public void onSuccess() {
					circle4.setColorFilter(OAConfig.getColor(OAConfig.Color.HEADING), PorterDuff.Mode.MULTIPLY);
				}

				@Override
				public void onError() {
				}
			});

			Picasso.with(getActivity()).load(getModuleIcon()).into(circle7, new com.squareup.picasso.Callback() {

				@Override
				public void onSuccess() {
					circle7.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
				}

				@Override
				public void onError() {
				}
			});
		}
		// Called last, after every circle field has been assigned.
		super.moduleViewCreated(view,savedInstanceState);
	}

	@Override
	protected void onFinishLoadData(Cursor data) {
		initData(data);
	}

	@Override
	protected void onFinishLoadNextData(Cursor data) {
		onFinishLoadData(data);
	}

	private void initData(Cursor data) {
		if (data != null) {
			if (data.moveToFirst() && isAlive()) {
				DataHelper.RowData rowData = DataHelper.getRowData(data, getTab());
				Transformation t = new CircleTransformation();
				// The first row's image is cropped by CircleTransformation, and an empty image
				// leaves circle2 unchanged.
				if (!TextUtils.isEmpty(rowData.image)) {
					Picasso.with(getActivity()).load(rowData.image).transform(t).into(circle2);
				}

				// The text part is added after a blank line only when the row has text; with empty
				// text, circle1 shows just the title.
				circle1.setText(rowData.title + (!TextUtils.isEmpty(rowData.text) ? "\n\n" + CustomHtml.stripHtmlTags(rowData.text) : ""));

				// A failed moveToNext leaves its circle as it was, so a one-row feed fills only
				// circle1 and circle2.
				if (data.moveToNext()) {
					rowData = DataHelper.getRowData(data, getTab());
					circle3.setText(rowData.title);
				}

				if (data.moveToNext()) {
					rowData = DataHelper.getRowData(data, getTab());
					circle6.setText(rowData.title);
				}
			}

			if (!data.isClosed()) {
				data.close();
			}

		}

	}
}
