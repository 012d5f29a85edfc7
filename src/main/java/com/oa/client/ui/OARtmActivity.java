/*
 * Runs an automatic screenshot pass over an app's pages. A loader supplies a cursor of page rows,
 * initRtm strips the menu and detail fragments and loads the current row, and each onModuleLoaded
 * call for a new page schedules a capture two seconds later. After each capture the shared cursor
 * is moved past rows of type "map" and the next page is loaded. When no rows are left, the first
 * entry of the RTM app list is dropped and the splash activity is started again.
 */
package com.oa.client.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.Toast;

import com.fenrofen.utils.Misc;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.hardware.Device;
import com.oa.client.OctopusApplication;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.Page;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class OARtmActivity extends OAMainActivity {
	public static final long LOADING_DELAY = 10000;
	/**
	 * Kept from onLoadFinished on, advanced by findNextModule and closed in onDestroy.
	 */
	private Cursor mCursor;
	private String mLastPage = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportLoaderManager().restartLoader(4895433, null, this);
	}
	@Override
	public void onLoadFinished(
			Loader<Cursor> loader, Cursor data) {
		if (data != null){
			// Only a cursor with at least one row is kept; an empty one is closed at once and
			// nothing starts.
			if (data.moveToFirst()) {
				mCursor = data;
				initRtm();
			} else {
				if (!data.isClosed()){
					data.close();
				}
			}
		}
	}

	/**
	 * Initializes the RTM loop by removing the menu fragment where the navigation does not need it,
	 * and the detail fragment, so that only the main content is captured.
	 */
	public void initRtm() {
		// Posted so the work runs on the UI thread after the main view's pending work.
		// Tablet-compatible layouts keep the menu only for lateral navigation, and other layouts
		// only for top or bottom navigation.
		getMainView().post(new Runnable() {
			@Override
			public void run() {
				OAConfig.Navigation np = OAConfig.getNavigation();
				if(OctopusApplication.getTabletCompat().isTabletCompatible()){
					if (np != OAConfig.Navigation.NAV_LATERAL) {
						mMenuFragment.removeFragment(false);
					}
				} else if (np != OAConfig.Navigation.NAV_TOP && np != OAConfig.Navigation.NAV_BOTTOM) {
					mMenuFragment.removeFragment(false);
				}				
				removeDetailFragment();
				mMainFragment.loadTabContent(Misc.getBundleFromCursor(mCursor), mCursor.getPosition());
			}
		});
	}
	@Override
	public synchronized void onModuleLoaded(final OATab tab, String page) {
		// Repeat reports for the page already handled are ignored, so each page is captured once.
		if(!mLastPage.equals(page)){
			mLastPage = page;
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("DEBUG", "TAKING A PHOTO ON MODULE " + tab.name());
							String id;
							if (OctopusApplication.getTabletCompat().isTabletCompatible()){
								// Tablet-compatible captures get a "_t" suffix, so a tab named X
								// is saved as X_t.
								id = String.format("%s_t", tab.name());
							} else {
								id = tab.name();
							}

							File path = new File(Environment.getExternalStorageDirectory(),"octopus/"+OAConfig.getAppId());
							Device.takeScreenshotFromView(OARtmActivity.this, getMainView().getRootView(), path, id);


							if (findNextModule(mCursor)) {
								removeDetailFragment();
								mMainFragment.loadTabContent(Misc.getBundleFromCursor(mCursor), 0);

							} else {
								Toast.makeText(OARtmActivity.this, "DONE", Toast.LENGTH_SHORT).show();
								Log.d("DEBUG", "DONE TAKING PHOTOS");
								OAConfig.getRtmAppList().remove(0);
								startActivity(new Intent(OARtmActivity.this, OASplashActivity.class));
								finish();
							}
						}
					});
				}
			}, 2000L);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursor!= null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mLastPage = "";
	}

	private boolean findNextModule(Cursor cur) {
		boolean found = false;
		while (!cur.isClosed() && cur.moveToNext()) {
			// Rows of type map are skipped, and their page id goes into mLastPage, so a later load
			// report for that page triggers no capture.
			if (!Table.getStringWithNull(mCursor, Page.TYPE).equals("map")) {
				found = true;
				break;
			} else {
				mLastPage= Table.getStringWithNull(mCursor, Page.PAGE_ID);
			}
		}
		return found;
	}
}
