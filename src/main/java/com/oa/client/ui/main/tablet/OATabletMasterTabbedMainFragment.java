/*
 * Tablet layout with a main frame, a detail frame and a horizontal tab strip. When the page cursor
 * has more than one row, the cursor backs an OATabHostAdapter on the strip, and picking another
 * tab feeds that item's cursor back into onDataLoaded. Each onDataLoaded builds a module fragment
 * from the cursor's current row. It then posts a transaction that clears the detail area and
 * places the fragment in the main frame. Detail fragments, reached through the Detailable methods,
 * sit in the child fragment manager tagged by tab name. An existing one that is Reloadable is
 * reloaded instead of replaced.
 */
package com.oa.client.ui.main.tablet;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.fenrofen.utils.Misc;
import com.oa.client.R;
import com.oa.client.model.OATab;
import com.oa.client.ui.base.OAFragment;
import com.oa.client.ui.detail.Reloadable;
import com.oa.client.ui.module.base.Detailable;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.adapter.OATabHostAdapter;
import com.oa.client.widget.view.HorizontialListView;

public class OATabletMasterTabbedMainFragment extends OATabletMainBaseFragment implements View.OnClickListener, Detailable{

	private FrameLayout mMainFrame, mDetailFrame;
	/**
	 * This child manager holds only the detail fragments; the main module fragment is placed
	 * through getFragmentManager().
	 */
	private FragmentManager mFm;
	private OAModuleFragment mMainFragment;
	
	private ViewGroup mTabsController;
	private HorizontialListView mTabsView;
	
	private OATabHostAdapter mAdapter;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.flow_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mMainFrame = (FrameLayout) view.findViewById(R.id.flow_main);
		mDetailFrame = (FrameLayout) view.findViewById(R.id.flow_detail);
		mFm = getChildFragmentManager();		
		initTabsController(view);
	}
	
	private void initTabsController(View container){
		mTabsController = (ViewGroup) container.findViewById(R.id.tabs_controller);
		mTabsView = (HorizontialListView) mTabsController.findViewById(R.id.horizontial);
	}

	@Override
	public void onClick(View v) {}

	@Override
	public OAModuleFragment getFragment() {
		return mMainFragment;
	}

	@Override
	protected void onDataLoaded(Cursor data) {

		removeAdBanner();
		loadAdBanner(true);

		// The strip is rebuilt only for a cursor the adapter does not already hold, so a tab pick
		// that passes back the adapter's own cursor keeps the adapter and its selection.
		if(mAdapter == null || (mAdapter != null && !mAdapter.getCursor().equals(data))){	

			// Si hay mas de un item en este tab, los mostraremos en la parte superior
			if(data.getCount() > 1){
				// The adapter keeps this cursor, so the check at the end of the method leaves it
				// open.
				mAdapter = new OATabHostAdapter(getActivity(), OATabHostAdapter.Theme.TAB_HOST, data);
				mTabsView.setVisibility(View.VISIBLE);
				mAdapter.setSelectedItem(0);
				mTabsView.setAdapter(mAdapter);
				mTabsView.scrollToPosition(0);
				mTabsView.setOnItemSelectedListener(onSelectTab);
			}else{
				// With one row the strip is hidden, and any earlier adapter stays in mAdapter.
				if(mTabsView != null)
					mTabsView.setVisibility(View.GONE);
			}
		}		

		// The bundle must be built now, because the posted transaction runs after data.close()
		// below; the tab strip's cursor stays open for its adapter.
		mMainFragment = OAModuleFragment.newInstance(mCurrentTab, Misc.getBundleFromCursor(data));
		// It will be called on next Looper
		mMainFrame.post(new Runnable() {
			@Override
			public void run() {
				// Runs before the replace, so a detail opened for the previous page does not stay
				// next to the new main fragment.
				removeDetailFragment();
				getFragmentManager().beginTransaction().replace(mMainFrame.getId(), mMainFragment).commit();
			}
		});
		// Example: a first load with one row leaves mAdapter null, so the cursor is closed here. A
		// three-row cursor becomes the adapter's cursor and stays open.
		if (mAdapter == null || mAdapter.getCursor() != data)
			data.close();
	}


	@Override
	protected void onLoadingData() {
	}


	@Override
	protected void onErrorLoadingData() {
	}
	
	private AdapterView.OnItemSelectedListener onSelectTab = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int position,	long id) {
			Cursor cursor = (Cursor) adapter.getItemAtPosition(position);

			// Check if it isn't already selected			
			if(position != mAdapter.getSelectedItem()){
				mAdapter.setSelectedItem(position, view);
				mTabsView.scrollToPosition(position);
				onDataLoaded(cursor);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}			
	};		

	@Override
	public OAFragment addDetailFragment(OATab tab, Bundle params, boolean addToBackStack) {
		// An earlier detail fragment for the same tab is looked up by its tag, which is the tab
		// name.
		OAFragment fragment = (OAFragment) mFm.findFragmentByTag(tab.name());
		if(fragment != null){
			if(fragment instanceof Reloadable){
				((Reloadable) fragment).reload(params);
				return fragment;
			}
			// A fragment that cannot reload is removed and rebuilt below with the new params.
			removeFragment(fragment);				

		}		

		fragment = null;
		try {
			// If instantiation throws, the exception is swallowed, no transaction runs and null is
			// returned.
			fragment = (OAFragment) tab.getDetailFragment().newInstance();
		} catch (Exception e) {}

		if(fragment != null){
			fragment.setArguments(params);
			FragmentTransaction ft = mFm.beginTransaction();
			// With the back stack, the fragment replaces the current detail, so Back brings that
			// detail back. Without it, the fragment is added over the frame with no stack entry.
			if(addToBackStack){
				ft.addToBackStack(tab.name());
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.replace(mDetailFrame.getId(), fragment, tab.name());
			}else{
				ft.add(mDetailFrame.getId(), fragment, tab.name());
			}	
			ft.commit();
		}
			

		return fragment;
	}

	@Override
	public void removeDetailFragment() {
		// Clean the BackStack, so only one fragment will be putted in the detail frame..
		int count = mFm.getBackStackEntryCount();
		// Each immediate pop undoes one back-stack transaction, so count pops empty the stack.
		for (int i = 0; i < count; i++)
			mFm.popBackStackImmediate();

		// Fragments added without the back stack survive the pops, so whatever still sits in the
		// detail frame is removed explicitly.
		removeFragment(mFm.findFragmentById(mDetailFrame.getId()));
	}

	private void removeFragment(Fragment f){
		if(f != null){					
			FragmentTransaction ft = mFm.beginTransaction();						
			ft.remove(f);
			ft.commit();					
		}
	}
}
