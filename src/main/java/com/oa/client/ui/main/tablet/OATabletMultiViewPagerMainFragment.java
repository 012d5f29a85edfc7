/*
 * Shows the page's rows as pages of a ViewPager whose negative page margin lets neighbouring
 * modules appear beside the current one. The first cursor creates an OAMainPagerAdapter. Later
 * cursors swap into that adapter along with the current tab, and the pager jumps to the clamped
 * source index. A page-change listener keeps the edge shadows, mCurrentSource and the ad banner in
 * step with the visible page. onDataLoaded also calls the listener directly, so this happens
 * without a swipe too.
 */
package com.oa.client.ui.main.tablet;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrofen.utils.hardware.Device;
import com.oa.client.R;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.adapter.OAMainPagerAdapter;

public class OATabletMultiViewPagerMainFragment extends OATabletMainBaseFragment {

	public static final float MODULE_WIDTH_RATIO_LANDSCAPE = 0.40f;

	public static final float MODULE_WIDTH_RATIO_PORTRAIT = 0.60f;

	private ViewPager mPager;
	private OAMainPagerAdapter mAdapter;
	private View mLeftShadow, mRightShadow;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_pager_tablet_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setOnPageChangeListener(mOnPageChangeListener);
		// Keeps three pages on each side alive, since the overlapping margins put several pages on
		// screen at once.
		mPager.setOffscreenPageLimit(3);
		mLeftShadow = view.findViewById(R.id.pager_left_shadow);
		mRightShadow = view.findViewById(R.id.pager_right_shadow);
		onOrientationChanged(getOrientation());
	}

	@Override
	protected void onOrientationChanged(int orientation){
		DisplayMetrics metrics = Device.getDisplayMetrics(getActivity());
		switch(orientation){
		case Configuration.ORIENTATION_PORTRAIT:
			// Example: in portrait at 1200 px wide the margin is -300, so pages overlap by a
			// quarter of the screen. In landscape at 1600 px it is -800, half the screen.
			mPager.setPageMargin(-metrics.widthPixels / 4);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mPager.setPageMargin(-metrics.widthPixels / 2);
			break;
		}

	}

	@Override	
	protected void onLoadingData() {}

	@Override
	public OAModuleFragment getFragment() {
		// Null until the first cursor has created the adapter.
		return mAdapter !=null ? mAdapter.getItemFragment(mCurrentSource) : null;
	}

	@Override
	public void onDestroyView() {	
		// Detaches the cursor from the adapter with the view. onDestroy does the same and then
		// drops the adapter and pager references.
		if(mAdapter != null)
			mAdapter.changeCursor(null);	
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if(mAdapter != null){
			mAdapter.changeCursor(null);
			mAdapter = null;
			mPager = null;
		}
		super.onDestroy();
	}

	@Override	
	protected void onDataLoaded(Cursor data) {
		if(mAdapter == null){
			mAdapter = new OAMainPagerAdapter(getChildFragmentManager(), mCurrentTab, data);	
			mPager.setAdapter(mAdapter);
		}else{
			mAdapter.setTab(mCurrentTab);
			mAdapter.changeCursor(data);	
			if(mPager.getAdapter() != mAdapter)
				mPager.setAdapter(mAdapter);
			// Only a reused adapter jumps to the clamped source. A freshly created adapter is left
			// at the pager's default item.
			mPager.setCurrentItem(mCurrentSource);
		}
		// Called directly so the shadows, mCurrentSource and the banner are refreshed even when
		// the pager reports no page change.
		mOnPageChangeListener.onPageSelected(mCurrentSource);
	}

	@Override
	protected void onErrorLoadingData() {}

	ViewPager.OnPageChangeListener mOnPageChangeListener = 
			new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Example: with 3 pages, position 0 hides the left shadow, position 2 hides the right
			// and position 1 shows both. With a single page neither is made visible here, and
			// position 0 hides both.
			if(mAdapter.getCount() > 1){
				mLeftShadow.setVisibility(View.VISIBLE);
				mRightShadow.setVisibility(View.VISIBLE);
			}
			if(position == 0)
				mLeftShadow.setVisibility(View.INVISIBLE);
			if(position == mAdapter.getCount()-1)
				mRightShadow.setVisibility(View.INVISIBLE);

			mCurrentSource = position;

			removeAdBanner();
			loadAdBanner(true);
		}						

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
}
