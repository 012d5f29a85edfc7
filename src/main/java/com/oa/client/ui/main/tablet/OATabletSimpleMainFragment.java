/*
 * Shows the module fragment for the current tab in a single frame. When the base class delivers a
 * cursor, a new OAModuleFragment is built from that cursor and swapped into the frame on a later
 * UI pass. When loading starts again, the frame's views are cleared.
 */
package com.oa.client.ui.main.tablet;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenrofen.utils.Misc;
import com.oa.client.R;
import com.oa.client.ui.module.base.OAModuleFragment;

public class OATabletSimpleMainFragment extends OATabletMainBaseFragment {
	
	private FrameLayout mFrame;
	private OAModuleFragment mFragment;
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_simple_tablet_layout, container, false);
		
		mFrame = (FrameLayout) view.findViewById(R.id.content);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		removeAdBanner();
		loadAdBanner(true);
	}
	
	@Override
	public OAModuleFragment getFragment() {
		return mFragment;
	}
	
	@Override
	protected void onDataLoaded(Cursor data) {
		// The bundle must be built here, before data.close() below, because a closed cursor can no
		// longer be read.
		mFragment = OAModuleFragment.newInstance(mCurrentTab, Misc.getBundleFromCursor(data));
		
		// The posted runnable reads the mFragment field when it runs, not when it is posted. If
		// two loads finish before it runs, both posts add the newer fragment.
		mFrame.post(new Runnable() {
			@Override
			public void run() {
				// Add the fragment.
				getChildFragmentManager().beginTransaction()
					.replace(mFrame.getId(), mFragment)
					.commit();
			}
		});
		
		data.close();
	}
	
	@Override
	protected void onLoadingData() {
		// mFrame is only set once createView has run, so loading can start before the view exists.
		if (mFrame != null) {
			mFrame.removeAllViews();
		}
	}
	
	@Override
	protected void onErrorLoadingData() {
		
	}
	
}
