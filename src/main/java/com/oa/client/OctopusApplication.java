/*
 * Keeps a static reference to the running application so static helpers can reach resources, flags
 * and context after onCreate has run. onCreate builds the TabletCompat from tablet and
 * device-family resources, reads the debuggable flag, derives the rtm flag from it and a boolean
 * resource, and turns on logging StrictMode policies in debug builds. The static accessors for
 * rtm, adverts, debug and TabletCompat read the stored instance, and the nested TabletCompat
 * combines device type with allowed families as bit flags.
 */
package com.oa.client;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.os.StrictMode.VmPolicy;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.Executors;

public class OctopusApplication extends Application {

	private static OctopusApplication mApp;
	private boolean mDebug, mRtm;
	public boolean mForceHideAds;
	public static File EXTERNAL_IMAGE_CACHE_DIR;

	private TabletCompat mTabletCompat;

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		// Assigned before anything else so static helpers called during startup already see this
		// instance.
		mApp = this;
		super.onCreate();
		final Resources res = getResources();
		// Instance the TabletCompat class used to define if the content will be loaded to tablet or smartphone layouts
		mTabletCompat = new TabletCompat(res.getBoolean(R.bool.isTablet), res.getInteger(R.integer.device_family));

		try {
			mDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			mDebug = false;
		}
		// Non-short-circuit AND: rtm can only be true in a debuggable build whose rtm resource is
		// also true.
		mRtm = mDebug & res.getBoolean(R.bool.rtm);
		// Picasso
		final Picasso.Builder picassoBuilder = new Picasso.Builder(getApplicationContext());
		picassoBuilder.executor(Executors.newFixedThreadPool(10));

		if (mDebug) {
			if (Build.VERSION.SDK_INT >= 9) {
				StrictMode.setThreadPolicy(new ThreadPolicy.Builder()
						.detectAll()
						.penaltyLog()
						.build());
				StrictMode.setVmPolicy(new VmPolicy.Builder()
						.detectAll()
						.penaltyLog()
						.build());
			}
		}
	}

	public static Context getStaticContext() {
		return mApp;
	}

	public static boolean isRtm() {
		return mApp != null ? mApp.mRtm : false;
	}

	public static void forceDisableRtm() {
		if (mApp != null) {
			mApp.mRtm = false;
		}
	}

	public static boolean canShowAdverts() {
		// Adverts are allowed when rtm is off, and when rtm is on only if adverts are not
		// force-hidden.
		return (mApp != null ? !mApp.mRtm : false) || (mApp.mRtm && !mApp.mForceHideAds);
	}

	public static void setForceHideAds(boolean doit) {
		if (mApp != null) {
			mApp.mForceHideAds = doit;
		}
	}

	public static boolean isDebug() {
		return mApp != null ? mApp.mDebug : false;
	}

	/**
	 * Obter a instancia com informacoes sobre o dispositivo (smartphone ou tablet)
	 */
	public static TabletCompat getTabletCompat() {
		return mApp != null ? mApp.mTabletCompat : null;
	}

	public static String[] getResourceStringArray(int id) {
		return mApp.getResources().getStringArray(id);
	}

	public static String getResourceString(int id) {
		return mApp.getString(id);
	}

	public static String getResourceString(int id, String... fmts) {
		return mApp.getString(id, (Object[]) fmts);
	}

	/**
	 * Classe para verificar se a aplicacao está sendo utilizada em smartphones/tablets e para verificar
	 * qual compatibilidade o device suporta.
	 */
	public static class TabletCompat {

		/**
		 * Bit flags: SMARTPHONE is 1, TABLET is 2, BOTH is 3 (1 | 2).
		 */
		public static final int SMARTPHONE = 1;
		public static final int TABLET = 1 << 1;
		public static final int BOTH = TABLET | SMARTPHONE;

		private boolean tablet;
		private int availability;

		public TabletCompat(boolean tablet, int availability) {
			this.tablet = tablet;
			this.availability = availability;
		}

		/**
		 * Method used to force the compatibility (smartphone/tablet/both) of the app with the device
		 * to show the proper content for such settings.
		 *
		 * @param dev (int) The device compatibility to be set. Should be: SMARTPHONE, TABLET or BOTH.
		 */
		public void forceDevice(int dev) {
			availability = dev;
		}

		private boolean isTabletAvailable() {
			return availability == TABLET || availability == BOTH;
		}

		private boolean isSmartphoneAvailable() {
			return availability == SMARTPHONE || availability == BOTH;
		}

		private boolean isSmartphoneCompatible() {
			return !tablet & isSmartphoneAvailable();
		}

		public boolean isTabletCompatible() {
			return tablet & isTabletAvailable();
		}

		/**
		 * A tablet always counts as compatible; a phone does only when availability is 1 or 3, so
		 * availability 2 on a phone gives false.
		 */
		public boolean isCompatible() {
			return tablet || isSmartphoneCompatible();
		}
	}
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static File getExternalCacheImageDir() {
		// Created once and then reused; the image directory is made under the external cache dir
		// if it does not exist.
		if (EXTERNAL_IMAGE_CACHE_DIR == null) {
			synchronized (OctopusApplication.class) {
				EXTERNAL_IMAGE_CACHE_DIR = new File(mApp.getExternalCacheDir(), "image");
				if (!EXTERNAL_IMAGE_CACHE_DIR.exists())
					EXTERNAL_IMAGE_CACHE_DIR.mkdirs();
			}
		}
		return EXTERNAL_IMAGE_CACHE_DIR;
	}

	public static String getDeviceId_2() {
		// Uses ANDROID_ID; when it is empty or shorter than two characters it falls back to the
		// hash of Build.SERIAL on API 9+ if that is set, else to the package name's hash; below
		// API 8 an empty string is returned.
		String s = "";
		if (Build.VERSION.SDK_INT >= 8) {
			s = android.provider.Settings.Secure.getString(mApp.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(s) || s.length() < 2) {
                if (Build.VERSION.SDK_INT >= 9 && !TextUtils.isEmpty(Build.SERIAL)) {
                    s = String.valueOf(Build.SERIAL.hashCode());
                } else {
                    s = String.valueOf(mApp.getPackageName().hashCode());
                }
            }
		}
		return s;
	}


}
