/*
 * Base fragment that shows e-commerce categories as a two-level expandable list inside a
 * pull-to-refresh container. The final onCreateView and onViewCreated build the view and leave
 * createView and viewCreated as hooks for subclasses, and a pull-down asks the navigable parent to
 * reload category data. When onDataChanged fires, the cursor inherited from the superclass is
 * rebuilt into mCategoriesData, and the click listeners then read that model by list position.
 * Clicking a category that has subcategories toggles it; clicking a leaf category or a subcategory
 * hands a row-like Bundle to the subclass through onItemClick.
 */
package com.oa.client.ui.module.ecommerce.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenrofen.utils.db.Table;
import com.oa.client.R;
import com.oa.client.model.ECommerceCategories;
import com.oa.client.model.Holder;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;

public abstract class ECommerceCategoriesBaseFragment extends ECommerceImagesPagerFragment {

	public ECommerceCategories getCategories() {
		return mCategoriesData;
	}

	/**
	 * Rebuilt in place on each data change rather than replaced, so the object returned by
	 * getCategories stays the same across reloads.
	 */
	private final ECommerceCategories mCategoriesData = new ECommerceCategories();

	protected PullToRefreshBase mList;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.pullable_expandable_layout, container, false);
		ViewGroup root = (ViewGroup) view.findViewById(R.id.pullable_root_view);
		// The header goes in at index 0 of the root so it sits above the pullable list from the
		// inflated layout.
		root.addView(inflater.inflate(R.layout.ecommerce_list_header, root, false), 0);
		// The subclass hook runs only after the header is in place, on the fully inflated view.
		createView(view, inflater, container, savedInstanceState);
		return view;
	}

	protected void createView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		mList = (PullToRefreshBase) view.findViewById(R.id.fragmentGridView);
		// Shows the refresh indicator at once; it stays until onDataChanged calls
		// onRefreshComplete.
		mList.setRefreshing();
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				Bundle args = new Bundle();
				// The data-type entry tells the parent module which data set to reload, here the
				// categories.
				args.putSerializable("com.octopusapps.ecommerce.datatype_key", ModuleECommerceFragment.DataType.CATEGORIES);
				mNavigableListener.getInstance().reloadData(args);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}
		});
		ExpandableListView expandable = (ExpandableListView) mList.getRefreshableView();
		expandable.setOnGroupClickListener(onGroupClickListener);
		expandable.setOnChildClickListener(onChildClickListener);
		// The built-in group indicator is removed; setCategoryExpanderResource draws the arrow
		// through the row holder instead.
		expandable.setGroupIndicator(null);
		// viewCreated runs before super.onViewCreated, so subclass setup is done before the base
		// classes see the view.
		viewCreated(view, savedInstanceState);
		super.onViewCreated(view, savedInstanceState);
	}

	protected void viewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public final void onDataChanged() {
		// Order matters: the model is rebuilt before the spinner stops and before subclasses
		// receive it in onCategoriesLoaded.
		extractCursorData();
		mList.onRefreshComplete();
		onCategoriesLoaded(mCategoriesData);
	}

	private void extractCursorData() {
		// Cleared first, so a reload with a null or closed cursor leaves no categories from the
		// previous load.
		mCategoriesData.categories.clear();
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				final int id = Table.getIntWithNull(mCursor, ECommerceTables.ECommerceCategoriesData.ID);
				final int parentId = Table.getIntWithNull(mCursor, ECommerceTables.ECommerceCategoriesData.PARENT);
				final String name = Table.getStringWithNull(mCursor, ECommerceTables.ECommerceCategoriesData.NAME);
				final String desc = Table.getStringWithNull(mCursor, ECommerceTables.ECommerceCategoriesData.DESCRIPTION);
				// A parent id of 0 marks a top-level category; any other value names the parent.
				// For rows (5, 0, Shoes) then (9, 5, Boots), Boots becomes a child of Shoes.
				if (parentId == 0) {
					final ECommerceCategories.ECommerceCategory mcat = new ECommerceCategories.ECommerceCategory();
					mcat.id = id;
					mcat.name = name;
					mcat.description = desc;
					mCategoriesData.addCategory(mcat);
				}
				else {
					final ECommerceCategories.ECommerceSubcategory msubcat = new ECommerceCategories.ECommerceSubcategory();
					msubcat.id = id;
					msubcat.pid = parentId;
					msubcat.name = name;
					msubcat.description = desc;
					// Subcategories attach only to a parent already added; if getCategoryById
					// returns null, as when the child row comes before its parent, the row is
					// dropped.
					final ECommerceCategories.ECommerceCategory parent = mCategoriesData.getCategoryById(parentId);
					if (parent != null)
						parent.children.add(msubcat);
				}
				mCursor.moveToNext();
			}
		}
	}

	private final ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent,
									View v,
									int groupPosition,
									int childPosition,
									long id) {
			// List positions are used directly as indexes into mCategoriesData, so the groups and
			// children shown must be in the model's order.
			ECommerceCategories.ECommerceSubcategory subcategory = mCategoriesData.categories.get(groupPosition).getSubcategory(childPosition);
			final Bundle b = new Bundle();
			// Values go in as strings under the table's column names, giving the Bundle the same
			// shape as a category row.
			b.putString(ECommerceTables.ECommerceCategoriesData.ID.fieldName, String.valueOf(subcategory.id));
			b.putString(ECommerceTables.ECommerceCategoriesData.PARENT.fieldName, String.valueOf(subcategory.pid));
			b.putString(ECommerceTables.ECommerceCategoriesData.NAME.fieldName, subcategory.name);
			b.putString(ECommerceTables.ECommerceCategoriesData.DESCRIPTION.fieldName, subcategory.description);
			onItemClick(b);
			return true;
		}
	};

	private final ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent,
									View v,
									int groupPosition,
									long id) {
			boolean handled = true;
			ECommerceCategories.ECommerceCategory category = mCategoriesData.categories.get(groupPosition);
			if (category.getSubcategoriesCount() > 0) {
				// Returning false lets ExpandableListView do its own expand or collapse; the model
				// flag and the arrow are flipped alongside it.
				handled = false;
				Holder.ECommerceCategoryHolder holder = (Holder.ECommerceCategoryHolder) v.getTag();
				category.expanded = !category.expanded;
				setCategoryExpanderResource(category, holder);
			}
			else {
				final Bundle b = new Bundle();
				b.putString(ECommerceTables.ECommerceCategoriesData.ID.fieldName, String.valueOf(category.id));
				// A leaf top-level category is reported with parent 0, the same marker
				// extractCursorData uses for top-level rows.
				b.putString(ECommerceTables.ECommerceCategoriesData.PARENT.fieldName, String.valueOf(0));
				b.putString(ECommerceTables.ECommerceCategoriesData.NAME.fieldName, category.name);
				b.putString(ECommerceTables.ECommerceCategoriesData.DESCRIPTION.fieldName, category.description);
				onItemClick(b);
			}
			return handled;
		}
	};

	protected void setCategoryExpanderResource(ECommerceCategories.ECommerceCategory category, Holder.ECommerceCategoryHolder holder) {
		holder.expander.setImageResource(category.expanded ? R.drawable.up_arrow : R.drawable.down_arrow);
	}

	/**
	 * Receives the clicked category or subcategory as id, parent, name and description strings
	 * keyed by column name.
	 */
	public abstract void onItemClick(Bundle b);

	/**
	 * Called after every data change, with the same mCategoriesData instance each time.
	 */
	public abstract void onCategoriesLoaded(ECommerceCategories data);

}
