/*
 * Stand-in for Google Play services (common), which can't be had here: the services are always
 * there, so the check answers SUCCESS; the error dialog is a plain alert for any other code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * requestCode is ignored here; the real dialog uses it to start the resolution activity for a
	 * result.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services: error " + errorCode)
				.setOnCancelListener(cancelListener)
				.create();
	}
}
