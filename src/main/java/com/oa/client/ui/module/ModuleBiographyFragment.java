/*
 * Shows a biography page: the name and image come from the fragment arguments, birthday and city
 * rows are built from those arguments, and extra title/value rows are read from the database by a
 * background loader and merged in. createView keeps the inflater that addDataField later uses to
 * build each row. initViews starts the image load and the field loader together. Each finished
 * load sets its flag and calls checkDataLoad, so notifyModuleLoaded runs only once both have
 * settled. The share button is shown when the view is created and hidden when it is destroyed, and
 * the loader is destroyed at that point too.
 */
package com.oa.client.ui.module;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrofen.utils.Objects;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.task.GenericLoader;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.DataHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.helper.OAConfig.Color;
import com.oa.client.model.table.module.BiographyTables;
import com.oa.client.ui.detail.Shareable;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.view.AdvancedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ModuleBiographyFragment extends OAModuleFragment implements Shareable, Callback
{

	/**
	 * Container that updateFields clears and refills with one row view per non-empty field.
	 */
	private LinearLayout mFieldGroupView;

	private LayoutInflater mInflater;

	private String mContactName;

	private static final int FIELDS_LOADER = 265193844;

	private boolean mDataLoaded;
	private boolean mImageLoaded;

	/**
	 * Fields in display order: birthday and city from the arguments first, then loaded fields that
	 * are not already present.
	 */
	private ArrayList<Field> mFieldList;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mInflater = inflater;
		return inflater.inflate(isTablet() ? R.layout.biography_module_layout_tablet
				: R.layout.biography_module_layout,
				container,
				false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState)
	{
		initViews(view, getArguments());
		showShareButton();
	}

	@Override
	public void onDestroyView()
	{
		// Stops the loader so a late result does not post into a view that no longer exists.
		getLoaderManager().destroyLoader(FIELDS_LOADER);
		hideShareButton();
		super.onDestroyView();
	}

	private void initViews(View v, Bundle data)
	{
		mFieldGroupView = (LinearLayout) v.findViewById(R.id.biography_data);

		mFieldList = new ArrayList<Field>();

		AdvancedImageView image = (AdvancedImageView) v.findViewById(R.id.biography_image);
		String imageUrl = data.getString(BiographyTables.Biography.IMAGE.fieldName);
		// With no image view or no URL there is nothing to wait for, so the image counts as loaded
		// right away.
		if (image != null && !TextUtils.isEmpty(imageUrl))
		{
			// Passing this as the callback routes the outcome to onSuccess or onError.
			Picasso.with(getOActivity())
					.load(imageUrl)
					.into(image, this);
		} else
		{
			mImageLoaded = true;
		}

		mContactName = data.getString(BiographyTables.Biography.NAME.fieldName);

		TextView name = (TextView) v.findViewById(R.id.biography_name);
		name.setText(mContactName);
		name.setTextColor(OAConfig.getColor(Color.MAIN));

		String birthday = data.getString(BiographyTables.Biography.BIRTHDAY.fieldName);
		if (!TextUtils.isEmpty(birthday))
		{
			mFieldList.add(new Field(getActivity(), getString(R.string.birthday), birthday));
		}

		String city = data.getString(BiographyTables.Biography.CITY.fieldName);
		if (!TextUtils.isEmpty(city))
		{
			mFieldList.add(new Field(getActivity(), getString(R.string.city), city));
		}

		// Shows the argument fields at once, before the loader returns anything.
		updateFields();

		// restartLoader discards any earlier result, so each new view triggers a fresh database
		// read.
		getLoaderManager().restartLoader(FIELDS_LOADER, null, mFieldLoader);
	}

	private void updateFields()
	{
		// Rebuilds every row on each call, so calling it again after new fields are merged does
		// not duplicate views.
		mFieldGroupView.removeAllViews();
		for (Field field : mFieldList)
		{
			if (!TextUtils.isEmpty(field.value))
			{
				addDataField(field.title, field.value);
			}
		}
	}

	private void addDataField(String title, String content)
	{

		// The tablet layout colors the title with the main color; the phone layout uses the text
		// color, adds a 50-alpha secondary background behind the content and colors the separator
		// line.
		View view = mInflater.inflate(
				isTablet() ? R.layout.biography_tablet_item_row
						: R.layout.biography_item_row, null);
		TextView titleView = (TextView) view.findViewById(R.id.biography_row_title);
		TextView contentView = (TextView) view.findViewById(R.id.biography_row_content);

		if (isTablet())
		{
			titleView.setTextColor(OAConfig.getColor(Color.MAIN));
			contentView.setTextColor(OAConfig.getColor(Color.TEXT));
		} else
		{
			titleView.setTextColor(OAConfig.getColor(Color.TEXT));
			contentView.setTextColor(OAConfig.getColor(Color.TEXT));
			contentView.setBackgroundColor(Colors.applyAlphaToColor(OAConfig
					.getColor(Color.SECONDARY), 50));
			view.findViewById(R.id.biography_row_line).setBackgroundColor(
					OAConfig.getColor(Color.TEXT));
		}

		titleView.setText(title);

		contentView.setText(content);

		mFieldGroupView.addView(view);

	}

	private LoaderCallbacks<ArrayList<Field>> mFieldLoader = new LoaderCallbacks<ArrayList<Field>>()
	{

		@Override
		public void onLoaderReset(Loader<ArrayList<Field>> loader)
		{}

		@Override
		public void onLoadFinished(Loader<ArrayList<Field>> loader,
				final ArrayList<Field> data)
		{
			// Defers the merge to the view's message queue. A null result adds no fields, and the
			// data still counts as loaded.
			mFieldGroupView.post(new Runnable()
			{

				@Override
				public void run()
				{
					if (data != null)
					{
						for (Field field : data)
						{
							// Field.equals compares title and value, so a loaded field that
							// matches an argument field in both is skipped.
							if (!mFieldList.contains(field)
									&& !TextUtils.isEmpty(field.value))
							{
								mFieldList.add(new Field(getActivity(), field.title,
										field.value));
							}
						}
					}
					updateFields();
					mDataLoaded = true;
					checkDataLoad();
				}
			});
		}

		@Override
		public Loader<ArrayList<Field>> onCreateLoader(int id, Bundle args)
		{
			return new FieldsLoader(getActivity(), getPageId(), getTab());
		}
	};

	/**
	 * An immutable title/value pair; equality and hashing use both parts, so contains() finds
	 * duplicates.
	 */
	private static class Field
	{

		final String title;
		final String value;

		public Field(Context context, String title, String value)
		{

			// Legacy field keys are replaced by their localized titles
			for (OldField oldField : OldField.values())
			{
				if (oldField.name().equals(title))
				{
					title = context.getString(oldField.title);
				}
			}

			this.title = title;
			this.value = value;
		}

		@Override
		public int hashCode()
		{
			// XOR of the two hashes, with 0 for a null part, matches equals: equal fields always
			// give equal hashes.
			return (title != null ? title.hashCode() : 0)
					^ (value != null ? value.hashCode() : 0);
		}

		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Field)
			{
				Field f = (Field) o;
				return Objects.equals(title, f.title) && Objects.equals(value, f.value);
			}
			return false;
		}

		private enum OldField
		{

			/**
			 * Constant names are the raw titles that stored rows may carry; each maps to a
			 * localized string resource.
			 */
			prof(R.string.career), pubs(R.string.publish), collaborations(
					R.string.collaborations), like(R.string.likes), phrases(
							R.string.phrases);

			int title;

			private OldField(int title)
			{
				this.title = title;
			}
		}

	}

	@Override
	public void onSuccess()
	{
		// A failed image load also counts as settled, so a bad URL cannot keep the module from
		// reporting loaded.
		mImageLoaded = true;
		checkDataLoad();
	}

	@Override
	public void onError()
	{
		mImageLoaded = true;
		checkDataLoad();
	}

	private synchronized void checkDataLoad()
	{
		if (mImageLoaded && mDataLoaded)
			notifyModuleLoaded();
	}

	private static class FieldsLoader extends GenericLoader<ArrayList<Field>>
	{

		private String mPageId;
		private OATab mTab;

		public FieldsLoader(Context context, String page, OATab tab)
		{
			super(context);
			mPageId = page;
			mTab = tab;
		}

		@Override
		public ArrayList<Field> loadInBackground()
		{
			// Each cursor row becomes a Field through DataHelper.getRowData, which reads the row
			// for this tab.
			Cursor cur = DBManager.getInstance(getContext()).getBiographyFields(mPageId);
			ArrayList<Field> list = null;
			// An empty cursor leaves the list null, and onLoadFinished then adds nothing.
			if (cur.moveToFirst() && !cur.isClosed())
			{
				list = new ArrayList<Field>();
				while (!cur.isAfterLast())
				{
					DataHelper.RowData data = DataHelper.getRowData(cur, mTab);
					list.add(new Field(getContext(), data.title, data.text));
					cur.moveToNext();
				}
			}
			if (!cur.isClosed())
			{
				cur.close();
			}
			return list;
		}
	}

	@Override
	public void share()
	{
		// Falls back to the application name when no name was given, and keeps it in mContactName
		// for later shares.
		if (TextUtils.isEmpty(mContactName))
		{
			mContactName = OAConfig.getApplicationName();
		}
		String text = String.format(getString(R.string.share_text_biography), mContactName,
				OAConfig.getAppUrl());
		String subject = String.format(getString(R.string.share_subject_biography),
				mContactName);
		shareData(text, subject);
	}

}
