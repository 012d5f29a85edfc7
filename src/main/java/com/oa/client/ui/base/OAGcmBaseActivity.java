/*
 * Activity base that checks Google Play services on every resume and, when a subclass calls
 * initGCM, keeps the device's GCM registration in step with the configured sender id and the app
 * version. Registration state lives in shared preferences under keys suffixed with the app id.
 * isRegistered compares these keys with the current config and either reports success at once or
 * schedules an unregister followed by a fresh register. Network work runs in GcmTask on a
 * background thread, and its callbacks write the status into mGcmRegistered and, for registration
 * only, call onGcmRegistered.
 */
package com.oa.client.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenrofen.utils.Objects;
import com.fenrofen.utils.hardware.Device;
import com.fenrofen.utils.prefs.SharedHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.util.gcm.ServerUtilities;

import java.io.IOException;

public abstract class OAGcmBaseActivity extends FragmentActivity {

	public static final String NOTIFY_READ_ALL_NOTIFICATIONS = "com.octopusapps.notify_read_all_notifications";

	private static final String TAG = "OAGcmBaseActivity";
	/**
	 * Status values passed to onGcmRegistered and returned by getGcmStatus; a GcmTask that ends
	 * without a result yields GCM_STATUS_ERROR.
	 */
	protected static final int GCM_STATUS_ERROR = -1;
	protected static final int GCM_STATUS_DEFAULT = 0;
	protected static final int GCM_STATUS_OK = 1;
	private static final int GPLAY_SERVICES_REQ_CODE = 1778;

	/**
	 * Templates whose %s is filled with the app id in initGCM; once filled they hold no
	 * placeholder, so later String.format calls return them unchanged.
	 */
	private static String PROPERTY_REG_ID = "com.oa.client.registration_id.%s";
	private static String PROPERTY_APP_VERSION = "com.oa.client.appVersion.%s";
	private static String PROPERTY_SENDER_ID = "com.oa.client.senderId.%s";

	/**
	 * Starts at GCM_STATUS_DEFAULT and is overwritten by the last finished task or by a stored
	 * registration found valid.
	 */
	private int mGcmRegistered = 0;
	private boolean mNeedToUnregister;
	
	protected int getGcmStatus () {
		return this.mGcmRegistered;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The READ_MSG task overwrites mGcmRegistered with its result; it does not report through
		// onGcmRegistered, which the registration reports (the splash would start the app twice).
		if (getIntent().hasExtra(NOTIFY_READ_ALL_NOTIFICATIONS)) {
			markAllMessagesAsRead();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs in onResume, so the check repeats each time the activity comes back to the
		// foreground.
		onGplayServicesChecked(checkGPlayServices());
	}
	
	protected void onGcmRegistered(int gcmResult) {}
	protected void onGplayServicesChecked(boolean gPlayAvailable) {}

	protected boolean checkGPlayServices () {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean success = false;

		// On failure the Play services error dialog is shown and false is returned at once,
		// without waiting for the user; cancelling the dialog finishes the activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			Dialog error = GooglePlayServicesUtil.getErrorDialog(resultCode, this, GPLAY_SERVICES_REQ_CODE, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					finish(); 
				}
			});
			error.show();
		} else {
			success = true;
		}

		return success;
	}

	protected void initGCM (Context ctx) {

		// Reset first, since isRegistered only ever sets it to true.
		this.mNeedToUnregister = false;
		
		// Init preferences and the PROPERTY key values for this client
		SharedHelper.init(this);
		PROPERTY_REG_ID = String.format(PROPERTY_REG_ID, OAConfig.getAppId());
		PROPERTY_APP_VERSION = String.format(PROPERTY_APP_VERSION, OAConfig.getAppId());
		PROPERTY_SENDER_ID = String.format(PROPERTY_SENDER_ID, OAConfig.getAppId());

		// Three outcomes: a valid stored id reports GCM_STATUS_OK synchronously; a stale one is
		// unregistered and then registered again; no stored id starts a fresh registration, where
		// null makes the task request a new id.
		if (this.isRegistered(ctx)) {
			this.mGcmRegistered = GCM_STATUS_OK;
			this.onGcmRegistered(this.mGcmRegistered);
		} else {
			if (this.mNeedToUnregister)
				this.unregisterInBackground();
			else
				this.registerInBackground(null);
		}
	}

	/**
	 * True when a registration id is stored for the current sender id and app version. Otherwise
	 * a stored id sets mNeedToUnregister, so it is dropped before registering again.
	 */
	private boolean isRegistered(Context ctx) {

		String regid = SharedHelper.getString(ctx, PROPERTY_REG_ID);
		boolean registered = false;

		if (regid != null) {
			if (TextUtils.equals(OAConfig.getGcm(OAConfig.Gcm.SENDERID), SharedHelper.getString(ctx, PROPERTY_SENDER_ID))) {
				// Reached only when the stored sender id matches; an app version that differs from
				// the stored one, for example stored 12 and running 13, marks the id as stale.
				final int registeredVersion = (Integer) Objects.parse(
						SharedHelper.getString(ctx, PROPERTY_APP_VERSION)
						, Integer.class);

				final int currentVersion = Device.getAppVersion(this);
				if (registeredVersion != currentVersion) {
					Log.i(TAG, "App version changed.");
					this.mNeedToUnregister = true;
				} 
			} else {
				this.mNeedToUnregister = true;
			}
			registered = !this.mNeedToUnregister;
		}
		return registered;
	}

	private void registerInBackground(String regId) {

		final GcmTask.AsyncTaskCallback callback = new GcmTask.AsyncTaskCallback() {

			@Override
			public void onAsyncTaskFinished(int taskResult) {
				// Stores the result before reporting it, so getGcmStatus called inside
				// onGcmRegistered already returns the new value.
				onGcmRegistered(mGcmRegistered = taskResult);
			}
		};

		GcmTask registrationTask = new GcmTask(this, GcmTask.Action.REGISTER, callback);

		registrationTask.execute(regId);
	}

	private void unregisterInBackground() {

		final GcmTask.AsyncTaskCallback callback = new GcmTask.AsyncTaskCallback() {

			@Override
			public void onAsyncTaskFinished(int taskResult) {
				// Registers again whatever the unregister result was.
				registerInBackground(null);
			}
		};

		GcmTask registrationTask = new GcmTask(this, GcmTask.Action.UNREGISTER, callback);
		registrationTask.execute();
	}

	private void markAllMessagesAsRead () {

		final GcmTask.AsyncTaskCallback callback = new GcmTask.AsyncTaskCallback() {

			@Override
			public void onAsyncTaskFinished(int taskResult) {
				mGcmRegistered = taskResult;
			}
		};

		GcmTask registrationTask = new GcmTask(this, GcmTask.Action.READ_MSG, callback);
		registrationTask.execute();
	}

	/**
	 * Saves the three values that isRegistered later compares; called only after the server
	 * accepted the id.
	 */
	private static void storeRegistrationId(Context context, String regId) {
		final int appVersion = Device.getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);

		SharedHelper.save(context, PROPERTY_REG_ID, regId);
		SharedHelper.save(context, PROPERTY_APP_VERSION, String.valueOf(appVersion));
		SharedHelper.save(context, PROPERTY_SENDER_ID, OAConfig.getGcm(OAConfig.Gcm.SENDERID));
	}

	public static class GcmTask extends AsyncTask<String, Void, Integer> {

		// Interface prototype, to call back to UI activity 
		public interface AsyncTaskCallback {
			void onAsyncTaskFinished(int result);
		}

		public enum Action {
			REGISTER,
			UNREGISTER,
			READ_MSG
		}

		private Context mContext;
		private Action mAction;
		private AsyncTaskCallback mCallback;

		public GcmTask (Context ctx, Action action, AsyncTaskCallback callback) {

			// Keeps the application context rather than the activity, since the task may outlive
			// the activity.
			this.mContext = ctx.getApplicationContext();
			this.mCallback = callback;
			this.mAction = action;
		}

		@Override
		protected Integer doInBackground(String... params) {

			Integer res = null;
			String regId = null;
			boolean error = false;
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this.mContext);

			if (params != null && params.length >= 1)
				regId = params[0];

			// At most two attempts, repeated only when an IOException was thrown; if both throw,
			// res stays null and the task returns GCM_STATUS_ERROR.
			int iTries = 2;

			do { 
				try {
					switch (this.mAction) {
					case REGISTER: 
						res = this.doRegistration(gcm, regId);
						break;
					case UNREGISTER:
						res = this.doUnregistration(gcm);
						break;
					case READ_MSG:
						res = this.doReadAllMessages();
					default: break;
					}
				} catch (IOException ex) {
					Log.i(TAG, "Error : " + ex.getMessage());
					error = true;
				}
				iTries--;
			} while (error && iTries > 0);

			if (res == null)
				res = GCM_STATUS_ERROR;

			return res;
		}

		private int doReadAllMessages() {
			// A launch from a notification gets here before initGCM puts the app id in the key.
			final String regId = SharedHelper.getString(mContext, String.format(PROPERTY_REG_ID, OAConfig.getAppId()));
			Log.i(TAG, "Notify all messages have been read");
			ServerUtilities.readAllMessages(OAConfig.getGcm(OAConfig.Gcm.PKEY), regId);
			return GCM_STATUS_OK;
		}
		
		private int doRegistration(GoogleCloudMessaging gcm, String regId) throws IOException {
			int result = GCM_STATUS_OK;

			// A null or empty id asks GCM for a new one; an id that is passed in is only sent to
			// the server.
			if (TextUtils.isEmpty(regId)) {
				regId = gcm.register(OAConfig.getGcm(OAConfig.Gcm.SENDERID));
			}

			// Send the registration ID to the server so it can push messages to the app.
			final boolean serverRegSuccess = ServerUtilities.register(OAConfig.getGcm(OAConfig.Gcm.SERVER_URL), OAConfig.getGcm(OAConfig.Gcm.PKEY), OAConfig.getGcm(OAConfig.Gcm.APPID), regId);
			Log.i(TAG, String.format("Device registration(%s) registration ID=%s", String.valueOf(serverRegSuccess), regId));

			// Persist the regID - no need to register again.
			if (serverRegSuccess) {
				OAGcmBaseActivity.storeRegistrationId(this.mContext, regId);
			} else {
				result = GCM_STATUS_ERROR;
			}

			return result;
		}

		private int doUnregistration(GoogleCloudMessaging gcm) throws IOException {
			// The stored id is read after unregistering with GCM only to tell the server which id
			// to drop; the preferences are not cleared here.
			gcm.unregister();

			final String regId = SharedHelper.getString(this.mContext, PROPERTY_REG_ID);
			Log.i(TAG, "Device unregistered, registration ID=" + regId);

			ServerUtilities.unregister(OAConfig.getGcm(OAConfig.Gcm.SERVER_URL), OAConfig.getGcm(OAConfig.Gcm.PKEY), OAConfig.getGcm(OAConfig.Gcm.APPID), regId);

			return GCM_STATUS_OK;
		}

		@Override
		protected void onPostExecute(Integer res) {	
			// Runs on the UI thread, so callbacks may update activity state and call the subclass
			// hooks.
			if (this.mCallback != null)
				this.mCallback.onAsyncTaskFinished(res);
		}
	}
}
