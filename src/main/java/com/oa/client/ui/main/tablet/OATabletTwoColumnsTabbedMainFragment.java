/*
 * Builds a tab bar with one equal-width tab per cursor row and shows the module fragment for the
 * selected row below it. onDataLoaded keeps the cursor in mData, fills the bar, recolours the tabs
 * and loads the fragment for the row at mCurrentSource. A click moves mCurrentSource to the
 * clicked tab and repeats the recolour and load steps. The kept cursor is closed when new data
 * arrives, when loading starts or fails, and in onDestroy. Fragment transactions are posted to the
 * tab bar's queue, so they run after the current call returns.
 */
package com.oa.client.ui.main.tablet;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrofen.utils.Misc;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.model.OAThemes;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.Page;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.view.AdvancedImageView;
import com.squareup.picasso.Picasso;

public class OATabletTwoColumnsTabbedMainFragment extends OATabletMainBaseFragment implements View.OnClickListener {
	
	/**
	 * Lower bound for the tab bar's weight sum. With 2 rows the sum is 4, so each weight-1 tab
	 * takes a quarter of the width and half the bar stays empty.
	 */
	private final static int MAX_FEEDS = 4;
	private LayoutInflater mInflater;
	private Cursor mData;
	private LinearLayout mTabLayout;
	private FrameLayout mFrameLayout;
	
	private OAModuleFragment mCurrentFragment;
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_tabbed_tablet_layout, container, false);
		mInflater = inflater;
		
		mTabLayout = (LinearLayout) view.findViewById(R.id.main_tabbed_tablet_tabbar);
		mFrameLayout = (FrameLayout) view.findViewById(R.id.fragmentContent);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		if (mData != null && !mData.isClosed()) {
			mData.close();
		}
		
		super.onDestroy();
	}
	
	@Override
	public OAModuleFragment getFragment() {
		return mCurrentFragment;
	}
	
	@Override
	protected void onDataLoaded(Cursor data) {
		// The previous cursor is closed before being replaced, because this fragment keeps each
		// cursor open until the next load.
		if (mData != null && !mData.isClosed()) {
			mData.close();
		}
		
		mData = data;
		mTabLayout.removeAllViews();
		// With 6 rows the sum is max(4, 6) = 6, so each tab gets one sixth of the width.
		mTabLayout.setWeightSum(Math.max(MAX_FEEDS, data.getCount()));
		
		// addTab reads whichever row the cursor is on, so this loop gives tab i the values of row
		// i.
		mData.moveToFirst();
		while (!mData.isAfterLast()) {
			addTab(mData);
			mData.moveToNext();
		}
		
		updateTabViews();
		// mCurrentSource picks both the highlighted tab and the row read for the fragment's
		// params.
		mData.moveToPosition(mCurrentSource);
		loadPageContent(OAModuleFragment.newInstance(mCurrentTab, createFragmentParamsFromCursor(mData)));
	}
	
	/**
	 * Notified when the data starts to be loaded.
	 */
	@Override
	protected void onLoadingData() {
		clearData();
	}
	
	/**
	 * Notified when an error occurred while loading the data.
	 */
	@Override
	protected void onErrorLoadingData() {
		clearData();
	}
	
	/**
	 * The cursor is closed at once, but the tabs and fragment are removed in a posted runnable.
	 * mTabLayout is null until createView has run.
	 */
	private void clearData() {
		if (mData != null && !mData.isClosed()) {
			mData.close();
		}
		
		if (mTabLayout != null) {
			mTabLayout.post(new Runnable() {
				@Override
				public void run() {
					mTabLayout.removeAllViews();
					if (mCurrentFragment != null) {
						getChildFragmentManager().beginTransaction()
							.remove(mCurrentFragment).commit();
					}
				}
			});
		}
	}
	
	private void addTab(Cursor data) {
		View tab = mInflater.inflate(R.layout.main_tabbed_tablet_tab, mTabLayout, false);
		TabHolder holder = new TabHolder();
		
		// A width of 0 with weight 1 makes the LinearLayout split its width by weight alone.
		tab.getLayoutParams().width = 0;
		((LinearLayout.LayoutParams) tab.getLayoutParams()).weight = 1f;
		
		holder.sawtooth = tab.findViewById(R.id.sawtooth_tab_sawtooth_bottom);
		holder.background = tab.findViewById(R.id.sawtooth_tab_container);
		
		holder.title = (TextView) tab.findViewById(R.id.tab_title);
		holder.title.setText(Table.getStringWithNull(data, Page.NAME));
		
		holder.icon = (AdvancedImageView) tab.findViewById(R.id.tab_icon);
		// Each tab loads the same module icon; no per-row value is read here.
		if (!TextUtils.isEmpty(getModuleIcon())) {
			Picasso.with(getOActivity()).load(getModuleIcon()).into(holder.icon);
		}
		
		// The child count before adding is the index this tab will take: with 3 tabs already
		// present, the new tab gets position 2.
		holder.position = mTabLayout.getChildCount();
		tab.setTag(holder);
		tab.setOnClickListener(this);
		
		mTabLayout.addView(tab);
	}
	
	@Override
	public void onClick(View view) {
		int clickedTab = ((TabHolder) view.getTag()).position;
		// Clicking the tab that is already selected neither recolours the bar nor reloads the
		// fragment.
		if (mCurrentSource != clickedTab) {
			mCurrentSource = clickedTab;
			// Moves mData to the clicked row so the new fragment's params come from that row.
			mData.moveToPosition(mCurrentSource);
			updateTabViews();
			loadPageContent(OAModuleFragment.newInstance(mCurrentTab, createFragmentParamsFromCursor(mData)));
		}
	}
	
	/**
	 * Stores the tablet theme under its class's canonical name, alongside the row's values.
	 */
	public Bundle createFragmentParamsFromCursor(Cursor cursor) {
		Bundle params = Misc.getBundleFromCursor(cursor);
		params.putSerializable(OAThemes.TabletTheme.class.getCanonicalName(), getModuleTheme(true));
		return params;
	}
	
	private void updateTabViews() {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View tab = mTabLayout.getChildAt(i);
			TabHolder holder = (TabHolder) tab.getTag();
			
			final int textColor, sawColor;
			// The selected tab uses the heading colour and the main colour at alpha 80; every
			// other tab uses the text colour and the secondary colour.
			if (i == mCurrentSource) {
				textColor = OAConfig.getColor(OAConfig.Color.HEADING);
				sawColor = Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.MAIN), 80);
			} else {
				textColor = OAConfig.getColor(OAConfig.Color.TEXT);
				sawColor = Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.SECONDARY), 80);
			}
			
			holder.title.setTextColor(textColor);
			holder.icon.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			
			holder.background.setBackgroundColor(sawColor);
			// mutate() gives this tab its own drawable state, so the colour filter does not spread
			// to other views sharing the same drawable.
			holder.sawtooth.getBackground().mutate().setColorFilter(sawColor, PorterDuff.Mode.MULTIPLY);
		}
	}
	
	/**
	 * The fragment is stored first, so both getFragment and the posted replace see the new page.
	 * The ad banner is reloaded on every page change.
	 */
	private void loadPageContent(OAModuleFragment fragment) {
		mCurrentFragment = fragment;
		removeAdBanner();
		loadAdBanner(true);
		
		mTabLayout.post(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.replace(mFrameLayout.getId(), mCurrentFragment);
				ft.commit();
			}
		});
	}
	
	/**
	 * Per-tab view references kept as the tab's tag, so updateTabViews and onClick reuse them
	 * instead of searching the views again.
	 */
	private static class TabHolder {
		View sawtooth;
		View background;
		TextView title;
		AdvancedImageView icon;
		int position;
	}
	
}
