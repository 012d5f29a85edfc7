/*
 * Builds the events menu row, which shows a single event supplied by loaders. viewCreated sets the
 * title and icon, tilts the header and content by -10, and keeps the entry views in a holder. It
 * then reads the source kind and URL from the arguments and restarts two loaders. Both ids build
 * an EventsLoader on the same source and differ only in a boolean flag. Each result fills the
 * holder from its cursor's first row, so a later result overwrites an earlier one, and onDestroy
 * destroys both loaders.
 */
package com.oa.client.ui.menu.madonna;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.EnumUtils;
import com.fenrofen.utils.date.DateManager;
import com.oa.client.R;
import com.oa.client.loader.EventsLoader;
import com.oa.client.model.Holder;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.EventsTables;
import com.oa.client.ui.module.base.Loadable;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.ui.module.events.ModuleEventsFragment;
import com.oa.client.widget.view.AdvancedImageView;
import com.oa.client.widget.view.RotableRelativeLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MadonnaEventsFragment extends OAModuleFragment implements LoaderManager.LoaderCallbacks<Cursor>, Madonnable {

	/**
	 * Id of the first loader. onCreateLoader compares the requested id against it to set the
	 * boolean flag, so any other id gets false.
	 */
	private static final int DATA_LOADER = 2079909;

	/**
	 * Entry views that onLoadFinished fills; the holder is built before the loaders are started.
	 */
	private Holder.ListHolder mHolder;

	/**
	 * Events URL from the arguments, which onCreateLoader reads.
	 */
	private String mSource;

	private ModuleEventsFragment.DataSource mDataSource;

	public MadonnaEventsFragment() {
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_madonna_events_row, container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		TextView title = (TextView) view.findViewById(R.id.madonna_title);

		title.setText(getModuleTitle());

		final ImageView icon = (ImageView) view.findViewById(R.id.madonna_icon);

		if (!TextUtils.isEmpty(getModuleIcon())) {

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
		((RotableRelativeLayout) view.findViewById(R.id.madonna_content)).setAngle(-10f);

		mHolder = new Holder.ListHolder();

		mHolder.title = (TextView) view.findViewById(R.id.madonna_entry_title);
		mHolder.text = (TextView) view.findViewById(R.id.madonna_entry_text);
		mHolder.img = (AdvancedImageView) view.findViewById(R.id.madonna_entry_image);

		Bundle data = getArguments();

		mDataSource = (ModuleEventsFragment.DataSource) EnumUtils.safeParse(ModuleEventsFragment.DataSource.class,
				data.getString(EventsTables.Events.SOURCE.fieldName));
		// Both source fields are assigned before restartLoader, because onCreateLoader reads them
		// when building each loader.
		mSource = data.getString(EventsTables.Events.URL.fieldName);

		// One loader for the first data page, one for the following data
		getLoaderManager().restartLoader(DATA_LOADER, null, this);
		getLoaderManager().restartLoader(2079910, null, this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Destroys both ids started in viewCreated.
		getLoaderManager().destroyLoader(DATA_LOADER);
		getLoaderManager().destroyLoader(2079910);
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle params) {
		// Creates a ModuleEventsFragment by reflection and passes it as the Loadable, along with
		// the activity and the source fields. The last argument is true only for DATA_LOADER. If
		// creation throws, the stack trace is printed and null is returned.
		EventsLoader loader = null;

		try {
			loader = new EventsLoader((Loadable) ModuleEventsFragment.class.newInstance(), getOActivity(),
					mSource, mDataSource, null, id == DATA_LOADER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data != null) {
			// Only the first row is shown, and the views are touched only when isAlive reports
			// true.
			if (data.moveToFirst() && isAlive()) {
				DataHelper.RowData rData = DataHelper.getRowData(data, getTab());

				mHolder.title.setText(rData.title);
				mHolder.text.setText(rData.text);

				// DateManager draws the row's start value into a black bitmap, which fills the
				// image view in place of a picture.
				Bitmap bmp = DateManager
						.getDateAsBitmap(getActivity(), rData.start, -1, -1, -1, Color.BLACK);

				mHolder.img.setImageBitmap(bmp);
			}
			// The cursor is closed whether or not a row was shown, so this callback owns it.
			if (!data.isClosed()) {
				data.close();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
