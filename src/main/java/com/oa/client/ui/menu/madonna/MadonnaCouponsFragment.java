/*
 * Builds one coupon menu row: viewCreated fills the inflated layout from the argument bundle. The
 * title, the placeholder and the coupon image all get the same tilt. Both image views share one
 * path mask, so the placeholder and the loaded picture are cut the same way. setDate picks the
 * date wording from which of the start and end dates are present, and configureStamp paints the
 * stamp's dashed oval background in code. The optional module icon is tinted black once it has
 * loaded.
 */
package com.oa.client.ui.menu.madonna;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.Strings;
import com.fenrofen.utils.graphics.CustomViewCompat;
import com.fenrofen.utils.graphics.Graphics;
import com.oa.client.R;
import com.oa.client.model.table.module.CouponsTable;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.view.RotableImageView;
import com.oa.client.widget.view.RotableTextView;
import com.oa.client.widget.view.croppable.PathCroppingMask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class MadonnaCouponsFragment extends OAModuleFragment implements Madonnable {

	/**
	 * Tilt for the validity date text; it has the opposite sign of IMAGE_ROTATION.
	 */
	private static final float DATE_ROTATION = 2.68f;

	/**
	 * Width of the stamp's dashed border in dp; configureStamp converts it to pixels and truncates
	 * it to an int.
	 */
	private static final float STAMP_BORDER_DP = 5;

	/**
	 * Shared tilt for the module title and both image views, which keeps them parallel.
	 */
	private static final float IMAGE_ROTATION = -11.25f;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_madonna_coupons_row, container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		// The bundle must hold the coupon's image, name and date fields read below.
		final Bundle data = getArguments();

		RotableTextView title = (RotableTextView) view.findViewById(R.id.madonna_title);

		// The font is loaded from the app assets on every view creation; createFromAsset throws if
		// no asset exists at this path.
		title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lobster_1.4.otf"));
		title.setText(getModuleTitle());
		title.setTextRotation(IMAGE_ROTATION);

		// Traced from the origin, the path runs 25 dp left, then to 100 dp straight below the
		// origin, then back up. This closes a triangle with corners (0,0), (-25dp,0) and
		// (0,100dp).
		Path p = new Path();

		p.lineTo(-Graphics.dpToPx(25, getActivity()), 0);
		p.lineTo(0, Graphics.dpToPx(100, getActivity()));
		p.lineTo(0, 0);

		// This single right-aligned mask instance goes to both image views below, so they are
		// cropped identically.
		PathCroppingMask cropmake = new PathCroppingMask(PathCroppingMask.ALIGN_RIGHT, 0, p, false);

		RotableImageView placeHolderView = (RotableImageView) view.findViewById(R.id.madonna_coupons_image_placeholder);

		placeHolderView.setAngle(IMAGE_ROTATION);
		placeHolderView.addCroppingMask(cropmake);

		RotableImageView imageView = (RotableImageView) view.findViewById(R.id.madonna_coupons_image);

		imageView.setAngle(IMAGE_ROTATION);
		imageView.addCroppingMask(cropmake);

		// Picasso only loads when the URL is non-empty; otherwise imageView is left without a
		// loaded image.
		String imageUrl = data.getString(CouponsTable.IMAGE.fieldName);

		if (!TextUtils.isEmpty(imageUrl)) {
			// fit() scales the picture to the view's measured size, so Picasso defers the request
			// until the view has been laid out.
			Picasso.with(getActivity()).load(imageUrl).fit().into(imageView);
		}

		setDate((RotableTextView) view.findViewById(R.id.madonna_coupons_date), data);

		configureStamp(view.findViewById(R.id.madonna_coupons_stamp));

		((TextView) view.findViewById(R.id.madonna_coupons_title)).setText(data
				.getString(CouponsTable.NAME.fieldName));

		// The icon is optional. It loads asynchronously, and the black MULTIPLY tint is applied
		// only in onSuccess, so a failed load leaves the view untinted.
		if (!TextUtils.isEmpty(getModuleIcon())) {
			final ImageView icon = (ImageView) view.findViewById(R.id.madonna_icon);

			Picasso.with(getActivity()).load(getModuleIcon()).into(icon, new Callback() {

				@Override
				public void onSuccess() {
					icon.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
				}

				@Override
				public void onError() {
				}
			});

		}

	}

	/**
	 * Chooses the wording from the code Strings.emptyString returns for the start and end strings.
	 * Code 1 uses the "since" string with the start date, 0 and -2 use the "to" string with the
	 * end date, and -1 hides the view.
	 */
	private void setDate(RotableTextView view, Bundle data) {
		String dateStart = data.getString(CouponsTable.DATE_START.fieldName);
		String dateEnd = data.getString(CouponsTable.DATE_END.fieldName);
		String dateString = null;

		switch (Strings.emptyString(dateStart, dateEnd)) {
			case 0:
			// Codes 0 (no start date) and -2 both show only the end date.
			case -2: {
				dateString = getString(R.string.range_date_to, dateEnd);
				break;
			}
			case 1: {
				dateString = getString(R.string.range_date_since, dateStart);
				break;
			}
			case -1:
				view.setVisibility(View.INVISIBLE);
				break;
		}

		view.setTextRotation(DATE_ROTATION);
		// The chosen fragment is wrapped in valid_format and lowercased with English rules, so the
		// casing does not depend on the device locale.
		view.setText(getString(R.string.valid_format, dateString).toLowerCase(Locale.ENGLISH));

	}

	/**
	 * Builds an oval GradientDrawable with a fixed red fill and a black dashed stroke. The dashes
	 * are 15 dp long with 10 dp gaps, and every dp value is converted to pixels for the current
	 * display.
	 */
	private void configureStamp(View view) {
		GradientDrawable dw = new GradientDrawable();

		dw.setShape(GradientDrawable.OVAL);
		dw.setColor(Color.parseColor("#BA1B14"));

		float dashWidth = Graphics.dpToPx(15, getActivity());
		float dashGap = Graphics.dpToPx(10, getActivity());

		dw.setStroke((int) Graphics.dpToPx(STAMP_BORDER_DP, getActivity()), Color.BLACK, dashWidth, dashGap);

		CustomViewCompat.setBackground(view, dw);

	}
}
