/*
 * Shows the shop's categories as an expandable list on tablets and lets the user filter them from
 * a search box. Typing in the search box restarts one shared loader with the filter text, and the
 * loader asks the navigable parent for a cursor tagged with the cover data type. The loaded cursor
 * goes into mCursor, and onDataChanged turns it into categories. Rows are then built through
 * onNewView and onBindView, which this class supplies to the list adapter. Choosing a category
 * asks the parent to go to the products screen.
 */
package com.oa.client.ui.module.ecommerce.tablet;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.ECommerceCategories;
import com.oa.client.model.Holder;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.ui.module.ecommerce.base.ECommerceCategoriesBaseFragment;
import com.oa.client.widget.adapter.ecommerce.ECommerceCategoriesListAdapter;

public class ECommerceCategoriesTabletFragment extends ECommerceCategoriesBaseFragment
		implements
			ECommerceCategoriesListAdapter.CustomViewMapTransformation,
			LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * The one loader id used for every restart, so each new query replaces the loader that ran
	 * before it.
	 */
	private static final int DATA_LOADER = 16562940;

	@Override
	protected void viewCreated(View rootView, Bundle savedInstanceState) {
		rootView.findViewById(R.id.ecommerce_header_container)
				.setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
		EditText search = (EditText) rootView.findViewById(R.id.ecommerce_search_box);
		// Each keystroke restarts the loader with a fresh Bundle holding the filter text. The
		// previous query is dropped instead of being queued.
		mNavigableListener.getInstance().initSearchFilterBox(search, false);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Bundle localData = new Bundle();
				localData.putString(Navigable.Calls.FILTER.key, s.toString());
				getLoaderManager().restartLoader(DATA_LOADER, localData,
						ECommerceCategoriesTabletFragment.this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The first load passes an empty Bundle rather than null, because onCreateLoader writes
		// the data type into its args.
		getLoaderManager().restartLoader(DATA_LOADER, new Bundle(), this);
	}

	@Override
	public void onCategoriesLoaded(ECommerceCategories categories) {
		// Groups and children share one row layout, and this fragment is passed as the view
		// transformation. The adapter therefore calls onNewView and onBindView below for both
		// kinds of row.
		ECommerceCategoriesListAdapter adapter = new ECommerceCategoriesListAdapter(getOActivity(),
				categories, R.layout.ecommerce_element_list_row, R.layout.ecommerce_element_list_row,
				this);
		ExpandableListView expList = (ExpandableListView) mList.getRefreshableView();
		expList.setAdapter(adapter);
	}

	/**
	 * Caches the row's subviews in a holder stored as the view tag. onBindView reads that tag, so
	 * this must have run on a view before it is bound.
	 */
	@Override
	public void onNewView(View view) {
		Holder.ECommerceCategoryHolder holder = new Holder.ECommerceCategoryHolder();
		holder.title = (TextView) view.findViewById(R.id.mc_elem_list_name);
		holder.separator = view.findViewById(R.id.mc_elem_list_sep);
		holder.expander = (ImageView) view.findViewById(R.id.mc_elem_list_expander);
		holder.expander.setColorFilter(OAConfig.getColor(OAConfig.Color.TEXT));
		holder.container = view.findViewById(R.id.row_container);
		view.findViewById(R.id.mc_elem_list_row).setPadding(0, 0, 0, 0);
		view.setTag(holder);
	}

	@Override
	public void onBindView(View view, int groupPosition, int childPosition, boolean isChild) {
		Holder.ECommerceCategoryHolder holder = (Holder.ECommerceCategoryHolder) view.getTag();
		String name = null;
		// Rows are reused between groups and children, so the separator is made visible again
		// before the cases below may hide it.
		holder.separator.setVisibility(View.VISIBLE);
		if (isChild) {
			name = getCategories().categories.get(groupPosition).getSubcategory(childPosition).name;
			holder.title.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
			holder.container.setBackgroundColor(Colors.applyAlphaToColor(
					OAConfig.getColor(OAConfig.Color.TEXT), 85));
			holder.expander.setVisibility(View.GONE);
			// Hides the separator under the last child of a group. For example, with 3
			// subcategories it is hidden at childPosition 2, since 2 == 3 - 1.
			if (childPosition == (getCategories().categories.get(groupPosition)
					.getSubcategoriesCount() - 1))
				holder.separator.setVisibility(View.GONE);
		} else {
			ECommerceCategories.ECommerceCategory category = getCategories().categories.get(groupPosition);
			name = category.name;
			holder.title.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
			holder.container.setBackgroundColor(Colors.applyAlphaToColor(
					OAConfig.getColor(OAConfig.Color.SECONDARY), 85));

			// Groups without subcategories show no expander. For other groups, the expander image
			// is left to setCategoryExpanderResource.
			if (category.getSubcategoriesCount() > 0) {
				holder.expander.setVisibility(View.VISIBLE);
				setCategoryExpanderResource(category, holder);
			} else {
				holder.expander.setVisibility(View.GONE);
			}
		}
		holder.title.setText(name);
	}

	@Override
	public void onDestroy() {
		getLoaderManager().destroyLoader(DATA_LOADER);
		super.onDestroy();
	}

	/*
	 * DATA LOADER
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Every query is tagged with the cover data type, whatever filter the args carry. This is
		// why args must never be null.
		args.putSerializable("com.octopusapps.ecommerce.datatype_key", ModuleECommerceFragment.DataType.COVER);
		return mNavigableListener.getInstance().getDataLoader(false, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor is ignored, and the list keeps showing the previous mCursor.
		if (cursor != null) {
			mCursor = cursor;
			onDataChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onItemClick(Bundle args) {
		if (mNavigableListener != null) {
			args.putSerializable(Navigable.Calls.GOTO.key, ModuleECommerceFragment.DataType.PRODUCTS);
			// Along with the products target, the call carries a flag asking the navigation to
			// swap with the back stack popped.
			args.putBoolean(
					"com.octopusapps.OANavigatedFragment.swap_pop_back_stack_key", true);
			mNavigableListener.notifyCall(Navigable.Calls.GOTO, args);
		}
	}

	@Override
	protected void onFrameAdded() {
		// Reloads only when there is nothing usable to show: no cursor, a closed one, or one with
		// zero rows.
		if (mCursor == null || mCursor.isClosed() || mCursor.getCount() == 0) {
			getLoaderManager().restartLoader(DATA_LOADER, new Bundle(), this);
		}
	}
}
