package com.oa.client.widget.adapter.ecommerce;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.oa.client.model.ECommerceCategories;

/**
 * Expandable list of categories (groups) and their subcategories (children). Inflating and binding
 * are delegated to a CustomViewMapTransformation, which must not be null.
 */
public class ECommerceCategoriesListAdapter extends BaseExpandableListAdapter {
	
	public interface CustomViewMapTransformation<G, C> {
		public void onNewView(View v);
		public void onBindView(View v, int groupPosition, int childPosition, boolean isChild);
	}
	
    private int[] mGroupLayoutIds, mChildLayoutIds;
    private int mGroupLayout, mChildLayout;
    
	private final LayoutInflater mInflater;
	
    private ECommerceCategories mCategoriesData;
	
    private CustomViewMapTransformation mCustomViewMapTransformation;

    /**
     * Null observers are ignored, because DataSetObservable throws IllegalArgumentException on
     * null.
     */
    @Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
    	if(observer != null)
    	    super.unregisterDataSetObserver(observer);
	}
    
    public ECommerceCategoriesListAdapter(Context context, ECommerceCategories categories, int groupLayout, int childLayout, CustomViewMapTransformation customViewMapTransformation) {
    	mCategoriesData = categories;
    	mGroupLayout = groupLayout;
    	mChildLayout = childLayout;
    	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mCustomViewMapTransformation = customViewMapTransformation;
    }
	
	@Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null)
			v = newView(mGroupLayout, parent);
		else
			v = convertView;
        // Group views are bound with childPosition 1 and isChild false. Implementations should
        // branch on isChild rather than on childPosition.
        bindView(v, groupPosition, 1, false);
        return v;     
    }
	
	@Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v;
        if(convertView == null)
				v = newView(mChildLayout, parent);
		else
			v = convertView;
        
        bindView(v, groupPosition, childPosition, true);
        return v;
	}
	
	/**
     * Inflates a new group or child view from the given layout and hands it to the
     * {@link CustomViewMapTransformation}.
     * 
     * @param  layoutId The layout resource to inflate.
     * @param  parent The parent that this view will eventually be attached to.
     *          
     * @return A new group or child view
     */
	public View newView(int layoutId, ViewGroup parent){
		// Inflated against parent without attaching, so the parent's layout params apply while the
		// list adds the view itself.
		View view = (View) mInflater.inflate(
                layoutId,
                parent, 
                false);
		mCustomViewMapTransformation.onNewView(view);
		return view;
	}
	
	/**
     * <p>Binds an existing group or child view through the {@link CustomViewMapTransformation}
     * 
     * @param  v  Existing view, returned earlier by newView
     * @param  groupPosition The group position
     * @param  childPosition The child position within its group
     * @param  isChild True if the view is a child view
     */
	public void bindView(View v, int groupPosition, int childPosition, boolean isChild) {
		mCustomViewMapTransformation.onBindView(v, groupPosition, childPosition, isChild);
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return mCategoriesData.categories.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are their positions, so they stay stable only while the category list order is
		// unchanged.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return mCategoriesData.categories.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mCategoriesData.categories.get(groupPosition).getSubcategory(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mCategoriesData.categories.get(groupPosition).getSubcategoriesCount();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Example: group 2, child 3 gives (2+1)*(3+1) = 12.
		return (groupPosition + 1) * (childPosition + 1);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
