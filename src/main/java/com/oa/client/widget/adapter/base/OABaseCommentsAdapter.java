package com.oa.client.widget.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oa.client.model.helper.DataHelper;

import java.util.ArrayList;

/**
 * Base for custom adapters that implement the custom module list of comments.
 * @param <Comment> the type of the data being stored
 */
public abstract class OABaseCommentsAdapter<Comment> extends BaseAdapter {
	/** Notifies the adapter it should load more items and add them to the list */
	public static interface LoadNextData {
		void onLoadNextData();
	}
	
	/**
	 * Position 0 is always the main content row. Comment i sits at adapter position i +
	 * VIEW_OFFSET, so the first comment is at 1.
	 */
	private static final int CONTENT = 0;
	private static final int VIEW_OFFSET = 1;
	
	private Context mContext;
	private DataHelper.RowData mMainContent;
	private ArrayList<Comment> mItems;
	private boolean mRefreshing;
	private LoadNextData mLoadNextData;
	
	public OABaseCommentsAdapter (Context context, DataHelper.RowData mainContent, LoadNextData loadNextData) {
		super();
		
		this.mContext = context;
		this.mMainContent = mainContent;
		this.mLoadNextData = loadNextData;
		// Starts true, so binding the last comment asks for more data until setRefreshing(false)
		// is called.
		mRefreshing = true;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType (int position) {
		// Two view types stop a comment view from being recycled into the header slot, or the
		// reverse, since newView picks the layout by position alone.
		return position == CONTENT ? 0 : 1;
	}
	
	@Override
	public int getCount () {
		// With no items the header is still shown, and the count is 1.
		return mItems != null ? mItems.size() + VIEW_OFFSET : VIEW_OFFSET;
	}

	@Override
	public Comment getItem (int pos) {
		// Out-of-range positions return null. The header binds with getItem(-1), which is null.
		return mItems != null && pos >= 0 && pos < mItems.size() ? mItems.get (pos) : null;
	}

	@Override
	public long getItemId (int pos) {
		return pos;
	}
	
	public int getItemsCount () {
		return mItems != null ? mItems.size() : 0;
	}
	
	public void setRefreshing (boolean refreshing) {
		this.mRefreshing = refreshing;
	}
	
	public void changeData (ArrayList<Comment> items, DataHelper.RowData content) {
		// Stores the given list reference itself. Later changes to that list show up here.
		this.mMainContent = content;
		this.mItems = items;
		notifyDataSetChanged();
	}
	
	public Context getContext () {
		return mContext;
	}
	
	public DataHelper.RowData getMainContent () {
		return mMainContent;
	}
	
	@Override
	public View getView (int pos, View v, ViewGroup parent) {
		if (v == null) {
			v = newView (mContext, parent, pos);
		}
		// Reused views are rebound without newView. Passing pos - 1 turns the adapter position
		// into a comment index.
		bindView (v, mContext, getItem (pos - 1), pos);
		return v;
	}
	
	/**
	 * Creates the item view for the specified position
	 * @param context the context where the adapter is working
	 * @param parent the view group where the view is being inflated
	 * @param position the position of the view in the adapter
	 * @return the created view
	 */
	public View newView (Context context, ViewGroup parent, int position) {
		View view;
		switch (position) {
		case CONTENT:
			view = newMainView (context, parent);
			break;
		default:
			view = newCommentView (context, parent, position);
			break;
		}
		return view;
	}
	
	/**
	 * Creates the header view, the one with the content (ex: a facebook post, an article imples...)
	 * @param context the context where the adapter is working
	 * @param parent the view group where the view is being inflated
	 * @return the created view
	 */
	public abstract View newMainView (Context context, ViewGroup parent);
	
	/**
	 * Creates the item view for the specified position
	 * @param context the context where the adapter is working
	 * @param parent the view group where the view is being inflated
	 * @param position the position of the view in the adapter
	 * @return the created view
	 */
	public abstract View newCommentView (Context context, ViewGroup parent, int position);
	
	/**
	 * Binds the data to a main item
	 * @param v the view
	 * @param context the context where the adapter is working
	 * @param content the content item
	 */
	public abstract void bindMainView (View v, Context context, DataHelper.RowData content);
	
	/**
	 * Binds the data to the specified view
	 * @param v the view
	 * @param context the context where the adapter is working
	 * @param item the data to insert into the view
	 * @param position the position of the view in the adapter, -1. It is already substracted from the list view position.
	 */
	public abstract void bindCommentView (View v, Context context, Comment item, int position);
	
	public void bindView (View v, Context context, Comment item, int position) {
		switch (position) {
		case CONTENT:
			bindMainView (v, context, mMainContent);
			break;
		default:
			// Simplifies to position == mItems.size(), the last comment row. With 10 comments it
			// fires when position 10 binds, and again on every rebind of that row while
			// mRefreshing is true.
			if (mRefreshing && position - VIEW_OFFSET == mItems.size() - VIEW_OFFSET && mLoadNextData != null) {
				mLoadNextData.onLoadNextData();
			}
			bindCommentView (v, context, item, position - VIEW_OFFSET);
			break;
		}
	}
}
