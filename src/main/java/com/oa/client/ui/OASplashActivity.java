/*
 * Shows the splash image, loads the app configuration through OAConfigLoader and, once at least
 * three seconds have passed since the load started, opens either the main activity or
 * OARtmActivity. Play services support triggers init. Outside RTM mode the intent extras go to the
 * loader. In RTM mode the first id of the stored app list is loaded, or OARtmDialog asks for ids
 * when there is no list. A successful load registers for push messages when a sender id is
 * configured and RTM is off, and onGcmRegistered then continues; otherwise checkDataLoad runs
 * directly. A failed load shows an error and finishes.
 */
package com.oa.client.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gag.annotation.disclaimer.ProbablyIllegalIn;
import com.google.gag.enumeration.RegionType;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.loader.config.OAConfigLoader;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.base.OAGcmBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class OASplashActivity extends OAGcmBaseActivity implements OARtmDialog.DialogCallback, LoaderManager.LoaderCallbacks<Boolean> {
	/** Duration of wait **/
	private static final int SPLASH_DISPLAY_LENGTH = 3000;
	private static final long LENGTH_LONG_MILLIS = 3500;
	private static final int DOWNLOAD_DATA_LOADER = 10663620;

	@ProbablyIllegalIn(number = 10, region = RegionType.GALAXIES)
	public static Bitmap ____uglyhack;
	private ImageView mSplashView;
	private OARtmDialog mRtmDialog;
	public static final String APP_ID_FROM_RTM_APP = "com.octopusapps.app_id_from_rtm_app";
	public static final String APP_JSON_DATA_FROM_BUILDER = "com.octopusapps.jotasondata";
	private Timer mAppLauncher;
	private View mDefaultView;
	/**
	 * Set when the config loader is created; checkDataLoad measures the minimum splash time from
	 * it.
	 */
	long mLaunchTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		mDefaultView = findViewById(R.id.default_splash);
		mSplashView = (ImageView) findViewById(R.id.splash_image);
		OAConfig.initialize();
		updateSplash();
	}
	
	@Override
	protected void onGplayServicesChecked(boolean supported) {
		if (supported) {
			init();
		}
	}

	@Override
	protected void onGcmRegistered(int result) {
		checkDataLoad();
	}

	private void init() {
		if (OctopusApplication.isRtm()) {
			// Screenshot mode goes on with the list's next app (OARtmActivity dropped the one it
			// finished); the dialog comes back once the list is done.
			if (OAConfig.getRtmAppList() != null && !OAConfig.getRtmAppList().isEmpty()) {
				launchAppDownloader(OAConfig.getRtmAppList().get(0));
			} else if (mRtmDialog == null || !mRtmDialog.isVisible()) {
				mRtmDialog = OARtmDialog.showDialog(getString(R.string.input_app_id), this);	
				mRtmDialog.show(getSupportFragmentManager(), null);
				OctopusApplication.getTabletCompat().forceDevice(3);
			}
		} else {
			if (OctopusApplication.getTabletCompat().isCompatible()) {
				getSupportLoaderManager().initLoader(DOWNLOAD_DATA_LOADER, getIntent().getExtras(), this);
			} else {
				closeAppWithErrorMsg(R.string.error_msg_no_comp);
			}
		}
		
	}

	private void updateSplash() {
		Bundle b = getIntent().getExtras();		
		// Picks the image in this order: the static bitmap (only with extras and while not
		// recycled), then the splash drawable, then the default view with portrait locked on
		// phones.
		if (b != null && ____uglyhack != null && !____uglyhack.isRecycled()) {
			mSplashView.setImageBitmap(____uglyhack);
		} else if (getResources().getBoolean(R.bool.has_splash)){
			mSplashView.setImageResource(R.drawable.splash);
		} else {
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			mDefaultView.setVisibility(View.VISIBLE);
		}
		// Then fixes the current orientation while still allowing its sensor-flipped variant; this
		// request replaces the portrait one above.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		default:
			break;
		}
	}
	@Override
	public void onDialogCancelled() {
		finish();
	}

	@Override
	public void onInputTextDialogDone(String text, SparseBooleanArray checks) {
		boolean takeSS = false;
		for (int i = 0, len = checks.size(); i < len; i++) {
			int key = checks.keyAt(i);
			boolean value = checks.get(key);
			if (key == R.id.show_ads_checkbox) {
				// An unchecked ads box forces ads to be hidden.
				OctopusApplication.setForceHideAds(!value);
			}  else if (key == R.id.take_screenshots) {
				takeSS = value;
				OAConfig.setTakeScreenshots(value);
			} else if (key == R.id.view_as_smartphone) {
				// Only a checked box changes the device mode; otherwise the mode set when the
				// dialog opened stays.
				if (value) OctopusApplication.getTabletCompat().forceDevice(1);
			}
		}
		String appId = text;
		if (takeSS) {
			// With screenshots on, the text is a list of ids split on dots if it has any, else on
			// commas, so "12,34" and "12.34" both give [12, 34]. Text made only of separators,
			// such as ",", splits to nothing, and the whole text is used as the one id.
			String regexStr = !text.contains(".") ? "," : "\\.";
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(appId.split(regexStr)));
			if (list.size() == 0) {
				list = new ArrayList<String>(Arrays.asList(new String[]{appId}));
			}
			OAConfig.setRtmAppList(list);
			appId = list.get(0);
		}
		
		launchAppDownloader(appId);
	}

	
	private void launchAppDownloader(String appId) {
		Bundle b = new Bundle();
		// An empty id is replaced by a fixed placeholder so the loader always gets a non-empty id.
		// initLoader reuses an existing loader with this id and ignores the new bundle.
		b.putString(APP_ID_FROM_RTM_APP, TextUtils.isEmpty(appId) ? "garbageForYou" : appId);
		getSupportLoaderManager().initLoader(DOWNLOAD_DATA_LOADER, b, this);
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle b) {
		mLaunchTime = System.currentTimeMillis();
		return new OAConfigLoader(this, b);
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
		if (result != null && result) {
			if (!OctopusApplication.isRtm() && OAConfig.getGcm(OAConfig.Gcm.SENDERID) != null) {
				initGCM(getApplicationContext()); //Register for Push Notifications
			} else {
				checkDataLoad();
			}
		} else {
			closeAppWithErrorMsg(R.string.error_msg_load_config);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Boolean> arg0) {
	}

	
	
	private void checkDataLoad() {
		long currentTime = System.currentTimeMillis();
		long timeSinceLaunch = currentTime - mLaunchTime;
		// Example: if the load started 1200 ms ago, launchApp runs after another 1800 ms; after
		// 3000 ms it runs at once. The timer is kept so onDestroy can cancel it.
		if (timeSinceLaunch > SPLASH_DISPLAY_LENGTH) {
			launchApp();
		} else  {
			long timeBeforeLauncher = SPLASH_DISPLAY_LENGTH - timeSinceLaunch;
			mAppLauncher = new Timer();
			mAppLauncher.schedule(new TimerTask() {
				@Override
				public void run() {
					launchApp();
				}
			}, timeBeforeLauncher < 0 ? 0 : timeBeforeLauncher);
		}
	}
	
	private void launchApp() {
		// The screenshot flag set through the dialog selects OARtmActivity.
		Class<?> cls = OAConfig.isTakingScreenshots() ? OARtmActivity.class : OAMainActivity.class;
		startActivity(new Intent(OASplashActivity.this, cls));
		finish();
	}
	
	void closeAppWithErrorMsg(int message_id) {
		Toast.makeText(this, message_id, Toast.LENGTH_LONG).show();
		// Finishes after 3500 ms so the long toast is seen before the activity closes.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				finish();
			}
		}, LENGTH_LONG_MILLIS);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image view's reference before the static bitmap is recycled and nulled, so
		// a later splash falls back to the resources.
		mSplashView.setImageDrawable(null);
		try {
			if (____uglyhack != null && !____uglyhack.isRecycled()) {
				____uglyhack.recycle();
				____uglyhack = null;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
        if (mAppLauncher != null) {
            // Stops a pending launch from starting an activity after this one is gone.
            mAppLauncher.cancel();
        }
		getSupportLoaderManager().destroyLoader(DOWNLOAD_DATA_LOADER);
	}

}
