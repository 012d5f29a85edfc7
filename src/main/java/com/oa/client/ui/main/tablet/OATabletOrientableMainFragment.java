/*
 * Lays out up to four of the page's rows side by side in landscape or stacked in portrait. Each
 * row gets a feed view with a sawtooth header and a frame that holds its module fragment.
 * onDataLoaded keeps the new cursor, sizes the arrays and the weight sum, and posts loadPages.
 * loadPages inflates one feed per row, styles it for the current orientation and adds all module
 * fragments in one transaction. Orientation changes restyle the existing feeds through
 * switchLayoutParams. onLoadingData and onErrorLoadingData close the held cursor and post removal
 * of the fragments and feed views. Module fragments go into the activity's fragment manager, not a
 * child manager.
 */
package com.oa.client.ui.main.tablet;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrofen.utils.Misc;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.graphics.CustomViewCompat;
import com.fenrofen.utils.graphics.Graphics;
import com.oa.client.R;
import com.oa.client.model.OAThemes;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.Page;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.picasso.ColorTransformation;
import com.oa.client.widget.view.AdvancedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class OATabletOrientableMainFragment extends OATabletMainBaseFragment {
	
	/**
	 * Caps how many rows become feeds, whatever the cursor's count.
	 */
	private static final int MAX_FEEDS = 4;

	private LinearLayout mFrameLinear;
	private ViewGroup[] mFeeds;
	private OAModuleFragment[] mFragments;
	private LayoutInflater mInflater;
	/**
	 * The cursor stays open across the posted loadPages. It is closed by the next onDataLoaded, by
	 * clearData or by onDestroy.
	 */
	private Cursor mData;
	private int mNumItems;
	/**
	 * Portrait header background: a mutated copy tinted with the main color at alpha 90, set up in
	 * onViewCreated.
	 */
	private Drawable topGrad;
	private int sawColor;
	Transformation mIconTransformation = new ColorTransformation(OAConfig.getColor(OAConfig.Color.HEADING));

	/**
	 * Views of one feed, stored as the feed's tag so switchLayoutParams can restyle the feed
	 * later.
	 */
	private class Holder{
		TextView title;
		ImageView icon;
		View st_top, st_bottom;
		View bg;
		FrameLayout frame;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.main_orientable_tablet_layout, container, false);
		mFrameLinear = (LinearLayout) view.findViewById(R.id.main_orientable_linear);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		sawColor = Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.MAIN), 90);
		topGrad = getResources().getDrawable(R.drawable.saw_top_grad).mutate();
		topGrad.setColorFilter(sawColor, PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public OAModuleFragment getFragment() {
		if(mFragments != null){
			// Returns the first non-null module fragment, or null before any load.
			for(OAModuleFragment mFrag : mFragments){
				if(mFrag != null)
					return mFrag;
			}
		}
		return null;
	}

	@Override
	protected void onOrientationChanged(int orientation) {
		boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

		setOrientation(orientation);
		// mFeeds is null until the first onDataLoaded, so an early orientation change only adjusts
		// the container.
		if(mFeeds != null){
			for(int i = 0 ; i < mFeeds.length ; i ++){
				switchLayoutParams(i, mFeeds[i], landscape);
			}
		}
	}
	
	private void setOrientation(int orientation){
		switch(orientation){
		case Configuration.ORIENTATION_PORTRAIT:
			mFrameLinear.setOrientation(LinearLayout.VERTICAL);
			// Padding values are raw pixels, not dp.
			mFrameLinear.setPadding(0, 45, 0, 45);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mFrameLinear.setOrientation(LinearLayout.HORIZONTAL);
			mFrameLinear.setPadding(20, 0, 20, 0);
			break;
		}
	}

	private void switchLayoutParams(int pos, ViewGroup feed, boolean landscape){
		Holder holder = (Holder)feed.getTag();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) feed.getLayoutParams();
		// Icon margins change only under this navigation style, and the first feed gets the wider
		// left inset: 65 in landscape, 75 in portrait.
		boolean isMadonna = OAConfig.getNavigation() == OAConfig.Navigation.NAV_MADONNA;
		if(landscape){
			if(isMadonna)
				((LinearLayout.LayoutParams)holder.icon.getLayoutParams()).setMargins((pos == 0 ? 65 : 10), 0, 0, 0);
			((RelativeLayout.LayoutParams)holder.frame.getLayoutParams()).setMargins(0,
					(int) Graphics.dpToPx(-6f, getOActivity()), 0, 0);
			holder.bg.setBackgroundColor(sawColor);
			holder.st_bottom.setVisibility(View.VISIBLE);
			// A zero width lets the weight decide each feed's share of the horizontal line;
			// portrait does the same with height.
			lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.width = 0;
		}else{
			if(isMadonna)
				((LinearLayout.LayoutParams)holder.icon.getLayoutParams()).setMargins((pos == 0 ? 75 : 10),8,0,5);
			((RelativeLayout.LayoutParams)holder.frame.getLayoutParams()).setMargins(0,0,0,0);
			holder.st_bottom.setVisibility(View.GONE);
			CustomViewCompat.setBackground(holder.bg, topGrad);
			lp.height = 0;
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		}
	}

	@Override
	protected void onErrorLoadingData() {
		clearData();
	}

	@Override
	protected void onLoadingData() {
		clearData();
	}

	@Override
	protected void onDataLoaded(Cursor data) {
		if(mData != null && !mData.isClosed())
			mData.close();	
		mData = data;			

		removeAdBanner();
		loadAdBanner(true);		
		
		mNumItems = Math.min(data.getCount(), MAX_FEEDS);
		// Example: 1 row gives a weight sum of 1.8 and 2 rows give 2.4. 3 rows give 3, and 6 rows
		// are capped to 4 feeds, giving 4.
		mFrameLinear.setWeightSum(mNumItems == 1 ? 1.8f : mNumItems == 2 ? 2.4f : mNumItems);
		
		mFragments = new OAModuleFragment[mNumItems];
		mFeeds = new ViewGroup[mNumItems];
		loadPages();	
	}
	
	private void loadPages(){
		mFrameLinear.post(new Runnable() {			
			@Override
			public void run() {
				// This runs on a later loop pass, so it checks that the fragment is still alive.
				// It also checks that clearData or a newer load has not closed the cursor in the
				// meantime.
				if(isAlive() && !OATabletOrientableMainFragment.this.mData.isClosed()){
					FragmentTransaction ft = getOActivity().getSupportFragmentManager().beginTransaction();			
					boolean landscape = getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
					setOrientation(getOrientation());	
					int i = 0;
					// Rewinds the cursor. The loop stops at the last row or at mNumItems,
					// whichever comes first.
					OATabletOrientableMainFragment.this.mData.moveToFirst();
					while(!OATabletOrientableMainFragment.this.mData.isAfterLast() && i < mNumItems){
						mFeeds[i] = (ViewGroup) mInflater.inflate(R.layout.main_orientable_frame,
								OATabletOrientableMainFragment.this.mFrameLinear, false);
						Holder holder = processFeed(mFeeds[i], OATabletOrientableMainFragment.this.mData);		
						switchLayoutParams(i, mFeeds[i], landscape);
						OATabletOrientableMainFragment.this.mFrameLinear.addView(mFeeds[i]);
						// The bundle is read from the current row before moveToNext advances the
						// cursor.
						mFragments[i] = OAModuleFragment.newInstance(
								mCurrentTab, createFragmentParamsFromCursor(OATabletOrientableMainFragment.this.mData));
						// processFeed set the frame's id from the feed's hash code, so each feed's
						// fragment targets its own container.
						ft.replace(holder.frame.getId(), mFragments[i]);
						i++;
						OATabletOrientableMainFragment.this.mData.moveToNext();
					}
					ft.commit();
				}
			}
		});
	}

	private Holder processFeed(ViewGroup feed, Cursor data){
		// Each freshly inflated feed has its own stub, which is inflated once to build the header.
		ViewStub stub = (ViewStub) feed.findViewById(R.id.feed_header);
		stub.setLayoutResource(R.layout.main_tabbed_tablet_tab);
		View tab = stub.inflate();

		Holder holder = new Holder();
		int sawColor = Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.MAIN), 90);
		
		holder.frame = (FrameLayout) feed.findViewById(R.id.main_frame);
		holder.frame.setId(feed.hashCode());
		
		holder.st_bottom = tab.findViewById(R.id.sawtooth_tab_sawtooth_bottom);
		holder.st_bottom.getBackground().mutate().setColorFilter(sawColor, PorterDuff.Mode.MULTIPLY);
		
		holder.bg = tab.findViewById(R.id.sawtooth_tab_container);
		((LinearLayout)holder.bg).setGravity(Gravity.LEFT);
		
		holder.title = (TextView) tab.findViewById(R.id.tab_title);
		holder.title.setTextColor(OAConfig.getColor(OAConfig.Color.HEADING));		
		holder.title.setText(Table.getStringWithNull(data, Page.NAME));
		holder.icon = (AdvancedImageView)tab.findViewById(R.id.tab_icon);
		// The icon is loaded only when the module has a non-empty icon address.
		if(!TextUtils.isEmpty(getModuleIcon()))
			Picasso.with(getOActivity()).load(getModuleIcon()).transform(mIconTransformation).into(holder.icon);

		feed.setTag(holder);
		return holder;
	}

	private void clearData(){
		// The cursor is closed at once, while the fragment and view removal waits for a later loop
		// pass.
		if(mData != null && !mData.isClosed())
			mData.close();
		if(mFrameLinear != null){
			mFrameLinear.post(new Runnable() {				
				@Override
				public void run() {
					if(isAlive()){
						FragmentTransaction ft = getOActivity().getSupportFragmentManager().beginTransaction();
						if(mFragments != null){
							for(Fragment frag : mFragments){
								if(frag != null)
									ft.remove(frag);
							}
						}
						ft.commit();
						// Views are removed after the transaction is committed, with the same
						// liveness check as loadPages.
						mFrameLinear.removeAllViews();
					}
				}
			});
		}
	}
	
	public Bundle createFragmentParamsFromCursor(Cursor cursor){
		Bundle params = Misc.getBundleFromCursor(cursor);
		// The tablet theme is added under the class's canonical name as the key.
		params.putSerializable(OAThemes.TabletTheme.class.getCanonicalName(), getModuleTheme(true));
		return params;
	}
	
	@Override
	public void onDestroy() {
		// Closes the last cursor, which otherwise stays open after the final load.
		if(mData != null && !mData.isClosed())
			mData.close();
		super.onDestroy();
	}
}
