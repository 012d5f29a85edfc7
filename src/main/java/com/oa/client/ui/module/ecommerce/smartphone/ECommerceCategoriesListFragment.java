/*
 * Builds the smartphone view of the e-commerce category tree as a two-level expandable list. When
 * the view is created it wires the search box, converts the parent-row spacing to pixels and loads
 * the header images. Once categories arrive, an adapter is built that calls back into this class
 * to fill a row holder for each new row and to style each row as it is bound. Parent and
 * subcategory rows get different colors, padding and expander visibility. A click forwards the row
 * data with a request to open the products list.
 */
package com.oa.client.ui.module.ecommerce.smartphone;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Smartphone styling of the categories list
 *
 */
public class ECommerceCategoriesListFragment extends ECommerceCategoriesBaseFragment implements ECommerceCategoriesListAdapter.CustomViewMapTransformation
{
	/**
	 * Pixel top padding for parent rows. It is static, so every instance shares it; it is set in
	 * viewCreated and stays 0 until then.
	 */
	private static int DEFAULT_ROW_PARENT_SEP;

	@Override
	public void viewCreated(View rootFragmentView, Bundle savedInstanceState)
	{
		mNavigableListener.getInstance().initSearchFilterBox((EditText) rootFragmentView.findViewById(R.id.ecommerce_search_box), true);

		final Resources r = this.getResources();
		// 5dp converted to pixels for this screen's density, for example 10px at density 2.0.
		DEFAULT_ROW_PARENT_SEP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

		loadImagesInto((ViewPager) rootFragmentView.findViewById(R.id.ecommerce_header_pager));

		// 7.5dp of side padding; the int cast truncates, so at density 1.5 the 11.25 becomes 11px.
		final int bPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, r.getDisplayMetrics());
		rootFragmentView.findViewById(R.id.fragmentGridView).setPadding(bPadding, 0, bPadding, 0);
	}

	@Override
	public void onCategoriesLoaded(ECommerceCategories catData)
	{
		// The same row layout is passed for groups and children; onBindView tells them apart by
		// isChild. Passing this makes the adapter call onNewView and onBindView here.
		final ECommerceCategoriesListAdapter adapter = new ECommerceCategoriesListAdapter(getOActivity(), catData, R.layout.ecommerce_element_list_row, R.layout.ecommerce_element_list_row, this);
		// mList wraps the list, and getRefreshableView returns the inner ExpandableListView that
		// takes the adapter.
		final ExpandableListView list = (ExpandableListView) mList.getRefreshableView();
		list.setAdapter(adapter);
	}

	@Override
	public void onNewView(View newView)
	{
		// The row's child views are cached in a holder stored as the tag, so onBindView can
		// restyle a recycled row without looking them up again.
		final Holder.ECommerceCategoryHolder holder = new Holder.ECommerceCategoryHolder();
		holder.title = (TextView) newView.findViewById(R.id.mc_elem_list_name);
		holder.separator = newView.findViewById(R.id.mc_elem_list_sep);
		holder.expander = (ImageView) newView.findViewById(R.id.mc_elem_list_expander);
		// The expander tint is set once per row here; binding only changes its visibility and
		// image.
		holder.expander.setColorFilter(OAConfig.getColor(OAConfig.Color.TEXT));
		holder.container = newView.findViewById(R.id.row_container);
		holder.rowholder = (ViewGroup) newView.findViewById(R.id.mc_elem_list_row);

		newView.setTag(holder);
	}

	/**
	 * Child rows get no top padding; parent rows are separated by DEFAULT_ROW_PARENT_SEP
	 */
	@Override
	public void onBindView(View view, int groupPosition, int childPosition, boolean isChild)
	{
		final Holder.ECommerceCategoryHolder holder = (Holder.ECommerceCategoryHolder) view.getTag();
		String name = null;
		// Rows are recycled, so the separator is reset to visible first; otherwise a row once
		// bound as the last subcategory would keep it hidden.
		holder.separator.setVisibility(View.VISIBLE);

		if (isChild)
		{
			name = getCategories().categories.get(groupPosition).getSubcategory(childPosition).name;
			holder.title.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));
			holder.rowholder.setPadding(0, 0, 0, 0);
			// Uses the same alpha argument (85) as parent rows, so only the base color (TEXT
			// instead of SECONDARY) tells the two levels apart.
			holder.container.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.TEXT), 85));
			holder.expander.setVisibility(View.GONE);

			// Get current category's subcategories count and hide sep for last subcategory
			if (childPosition == getCategories().categories.get(groupPosition).getSubcategoriesCount() - 1)
			holder.separator.setVisibility(View.GONE);
		}
		else
		{
			final ECommerceCategories.ECommerceCategory cat = getCategories().categories.get(groupPosition);
			name = cat.name;
			holder.title.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
			holder.rowholder.setPadding(0, DEFAULT_ROW_PARENT_SEP, 0, 0);
			holder.container.setBackgroundColor(Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), 85));
			// Only categories with subcategories show an expander; a count of 0 hides it.
			if (cat.getSubcategoriesCount() > 0)
			{
				holder.expander.setVisibility(View.VISIBLE);
				// The base class picks the expander image for this category and holder.
				setCategoryExpanderResource(cat, holder);
			}
			else
			{
				holder.expander.setVisibility(View.GONE);
			}
		}
		holder.title.setText(name);
	}

	/**
	 * When item is pressed, ask the navigable listener to go to the products list
	 */
	@Override
	public void onItemClick(Bundle data)
	{
		// With no listener attached the click does nothing.
		if (mNavigableListener != null)
		{
			// The destination type is added to the same bundle that carries the row data, so the
			// listener receives both in one call.
			data.putSerializable(Navigable.Calls.GOTO.key, ModuleECommerceFragment.DataType.PRODUCTS);

			mNavigableListener.notifyCall(Navigable.Calls.GOTO, data);
		}
	}
}
