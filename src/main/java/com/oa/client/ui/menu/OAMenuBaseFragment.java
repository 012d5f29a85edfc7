/*
 * Base for menu fragments. newInstance picks a concrete menu class from the configured navigation
 * style, wires it to the activity, callback, container frame and fragment manager, then calls
 * initMenu. Once the view exists, a loader for the menu tab's cursor is started and non-empty
 * results go to onTabsLoaded. The add, hide, show and remove methods run transactions on the
 * stored manager, tagging the menu with TAG. This lets an earlier instance be found and removed
 * before a new one is added.
 */
package com.oa.client.ui.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.loader.TabCursorLoader;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.OAMainActivity;
import com.oa.client.ui.base.OABaseActivity;
import com.oa.client.ui.base.OAFragment;

public abstract class OAMenuBaseFragment extends OAFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Loader id in this fragment's LoaderManager; initLoader and destroyLoader must use the same
	 * value.
	 */
	private static final int DATA_LOADER = 15850538;
	/**
	 * Used as the fragment tag and the back-stack name, so addFragment can find an earlier menu
	 * and removeFragment(true) can pop its entry.
	 */
	private static final String TAG = OATab.MENU.name();
	protected MenuCallback mMenuCallbackListener;
	protected FrameLayout mFrameLayout;
	protected FragmentManager mFm;
	
	/**
	 * Final, so subclasses supply their view through createView; a null result falls back to the
	 * generic layout.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = createView(inflater, container, savedInstanceState);
		
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.generic_module_view, container, false);
		}
		
		return mainView;
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// The loader starts only when the root view's id differs from the generic layout value;
		// viewCreated runs in either case.
		if (getView().getId() != R.layout.generic_module_view) {
			getLoaderManager().initLoader(DATA_LOADER, getLoaderParams(), this);
		}
		viewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying the loader stops further cursor callbacks to a fragment that is gone.
		getLoaderManager().destroyLoader(DATA_LOADER);
	}
	
	/**
	 * Does nothing unless the host activity is the main activity; hideMenuButton works the same
	 * way.
	 */
	public void showMenuButton() {
		if (isMainActivity()) {
			((OAMainActivity) mActivity).setMenuButtonVisibility(View.VISIBLE);
		}
	}
	
	public void hideMenuButton() {
		if (isMainActivity()) {
			((OAMainActivity) mActivity).setMenuButtonVisibility(View.INVISIBLE);
		}
	}
	
	public static OAMenuBaseFragment newInstance(OABaseActivity activity, FrameLayout frameLayout, FragmentManager fm,
			MenuCallback menuCallback) {
		OAMenuBaseFragment menuFragment;
		
		// NAV_LATERAL on a tablet-compatible device falls through to the static menu, as does any
		// unlisted navigation style.
		switch (OAConfig.getNavigation()) {
			case NAV_MENU:
				menuFragment = new OAMenuCentralFragment();
				break;
				
			case NAV_SEROQUEL:
				menuFragment = new OAMenuSeroquelFragment();
				break;
				
			case NAV_MADONNA:
				menuFragment = new OAMenuMadonnaFragment();
				break;
				
			case NAV_LATERAL:
				if (!OctopusApplication.getTabletCompat().isTabletCompatible()) {
					menuFragment = new OAMenuFBStyleFragment();
					break;
				}
				// No break;
			
			default:
				menuFragment = new OAMenuStaticFragment();
		}
		
		// The fields are set before initMenu, because subclasses use them there; for example,
		// OAMenuCentralFragment calls the callback.
		menuFragment.init(activity);
		menuFragment.mMenuCallbackListener = menuCallback;
		menuFragment.mFrameLayout = frameLayout;
		menuFragment.mFm = fm;
		
		menuFragment.initMenu();
		
		return menuFragment;
	}
	
	protected abstract void onTabsLoaded(Cursor data);
	
	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	protected abstract void viewCreated(View view, Bundle savedInstanceState);
	
	public abstract void showMenu();
	
	public abstract void hideMenu();
	
	public abstract void initMenu();
	
	/**
	 * The shorter overloads default to no animation and TRANSIT_NONE.
	 */
	public synchronized void addFragment(boolean addToBackStack) {
		addFragment(addToBackStack, null);
	}
	
	public synchronized void addFragment(boolean addToBackStack, FragmentAnimation anim) {
		addFragment(addToBackStack, anim, FragmentTransaction.TRANSIT_NONE);
	}
	
	public synchronized void addFragment(boolean addToBackStack, FragmentAnimation anim, Integer transition) {
		FragmentTransaction ft = mFm.beginTransaction();
		
		// The old menu is removed in its own transaction, committed before ft, so it leaves the
		// container before this fragment is added under the same tag.
		removeFragment(mFm.findFragmentByTag(TAG));
		
		ft.setTransition(transition);
		if (anim != null) {
			addAnimation(ft, anim);
		}
		
		if (addToBackStack) {
			// The entry is named TAG so that removeFragment(true) can pop it by name.
			ft.addToBackStack(TAG);
		}
		
		ft.add(mFrameLayout.getId(), this, TAG);
		ft.commit();
	}
	
	public synchronized void hideFragment() {
		// Skips committing a transaction when the fragment is already hidden; showFragment
		// likewise skips when it is already shown.
		if (!isHidden()) {
			FragmentTransaction ft = mFm.beginTransaction();
			ft.hide(this);
			ft.commit();
		}
	}
	
	public synchronized void showFragment() {
		if (isHidden()) {
			FragmentTransaction ft = mFm.beginTransaction();
			ft.show(this);
			ft.commit();
		}
	}
	
	private void removeFragment(Fragment f) {
		if (f != null) {
			FragmentTransaction ft = mFm.beginTransaction();
			
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			ft.remove(f);
			ft.commit();
		}
	}
	
	/**
	 * true pops every back-stack entry down to and including the one named TAG, synchronously;
	 * false removes only this fragment, with an optional animation.
	 */
	public void removeFragment(boolean fromBackStack) {
		removeFragment(fromBackStack, null);
	}
	
	public void removeFragment(boolean fromBackStack, FragmentAnimation anim) {
		if (fromBackStack) {
			mFm.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			FragmentTransaction ft = mFm.beginTransaction();
			
			if (anim != null) {
				addAnimation(ft, anim);
			}
			
			ft.remove(this);
			ft.commit();
		}
	}
	
	/**
	 * setCustomAnimations takes enter, exit, popEnter and popExit in that order. FROM_LEFT and
	 * TO_RIGHT share one set, and FROM_RIGHT and TO_LEFT share another. FROM_TOP and FROM_BOTTOM
	 * set only enter and popExit, with 0 meaning no animation.
	 */
	private void addAnimation(FragmentTransaction ft, FragmentAnimation anim) {
		switch (anim) {
			case FROM_LEFT:
			ft.setCustomAnimations(
				R.anim.slide_in_left,
				R.anim.slide_out_right,
				R.anim.slide_in_right,
				R.anim.slide_out_left
			);
			break;
			
			case FROM_RIGHT:
			ft.setCustomAnimations(
				R.anim.slide_in_right,
				R.anim.slide_out_left,
				R.anim.slide_in_left,
				R.anim.slide_out_right
			);
			break;
			
			case TO_LEFT:
			ft.setCustomAnimations(
				R.anim.slide_in_right,
				R.anim.slide_out_left,
				R.anim.slide_in_left,
				R.anim.slide_out_right
			);
			break;
			
			case TO_RIGHT:
			ft.setCustomAnimations(
				R.anim.slide_in_left,
				R.anim.slide_out_right,
				R.anim.slide_in_right,
				R.anim.slide_out_left
			);
			break;
			
			case FROM_TOP:
				ft.setCustomAnimations(R.anim.slide_out_bottom, 0, 0, R.anim.slide_in_bottom);
				break;
			case FROM_BOTTOM:
				ft.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
				break;
		}
	}
	
	// Loader
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle params) {
		// params is whatever getLoaderParams returned when initLoader was called.
		return new TabCursorLoader(mActivity, OATab.MENU, params);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A non-empty cursor is handed to onTabsLoaded already on its first row; an empty one is
		// closed here, since no subclass receives it.
		if (data != null) {
			if (data.moveToFirst()) {
				onTabsLoaded(data);
			} else if (!data.isClosed()) {
				data.close();
			}
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Nothing to do.
	}
	
	public ImageView getAppBackground() {
		return mActivity.getAppBackground();
	}
	
	public void performShareAction() {
		mActivity.performShare();
	}
	
	/** @return The optional params for the {@link Loader}. */
	protected Bundle getLoaderParams() {
		return null;
	}
	
	public static enum FragmentAnimation {
		FROM_LEFT, FROM_RIGHT, TO_LEFT, TO_RIGHT, FROM_TOP, FROM_BOTTOM
	}
	
}
