/*
 * Plays one streamed track at a time in a foreground service and keeps a custom notification,
 * bound clients and broadcast controls in step with it. play stores the track and prepares the
 * MediaPlayer on a worker thread. The prepared callback then starts playback, clears the loading
 * flag, posts the "running" notification and tells every AudioControlListener. Notification
 * buttons send broadcasts that toggle pause or stop the service, a ringing call pauses playback,
 * and completion unbinds recorded clients and stops the service. onCreate must run first, since it
 * builds the player and the listener set that the other methods use.
 */
package com.oa.client.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.oa.client.R;
import com.oa.client.model.Track;

import java.util.HashSet;

public class AudioService extends Service {

	/**
	 * Callbacks fired from play, pause, stopAudio and the player's prepared and error listeners;
	 * onAudioPause gets true when playback was just paused.
	 */
	public interface AudioControlListener {
		void onAudioPlay(Track stream);
		void onAudioPause(boolean playing);
		void onAudioStop();
		void onAudioError();
		void onAudioStart();
	}

	private static final int NOTIFICATION_ID = 1728451;
	public static final String KEY_AUDIO_NOTIFICATION_PAUSE = "AudioControllerSignalPause";
	public static final String KEY_AUDIO_NOTIFICATION_PLAY = "AudioControllerSignalPlay";
	public static final String KEY_AUDIO_NOTIFICATION_DELETE = "AudioControllerSignalDelete";

	private AudioBroadCastReceiver mAudioControlReceiver;
	private NotificationDeleteReceiver mDeleteReceiver;
	/**
	 * Created in onCreate, released and set to null in onDestroy; PlayRunnable resets it before
	 * each new data source.
	 */
	MediaPlayer mMediaPlayer;
	/**
	 * True from play until the prepared or error callback runs; isPlaying counts it as playing,
	 * and pause refuses to act while it is set.
	 */
	boolean loading = false;
	/**
	 * The track shown in the notification; stopAudio and the error callback clear it, and
	 * updateNotification does nothing while it is null.
	 */
	Track streamData;

	private MyPhoneStateListener mPhoneStateListener = null;
	/**
	 * Connections recorded by addConnection so stopService can unbind them; created on first use.
	 */
	private HashSet<ServiceConnection> mBinds;

	@Override
	public IBinder onBind(Intent intent) {
		return new AudioBinder<AudioService>(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public void addConnection(ServiceConnection sc) {
		if (mBinds == null) {
			mBinds = new HashSet<ServiceConnection>();
		}

		mBinds.add(sc);
	}

	/**
	 * Unbinds every recorded connection, skipping any that throws so the rest are still released,
	 * then stops the player and the service.
	 */
	public void stopService() {
		if (mBinds != null) {
			for (ServiceConnection sc : mBinds) {
				try {
					unbindService(sc);
				} catch (Exception e) {
					continue;
				}
			}
			mBinds.clear();
		}
		stopAudio();
		stopSelf();
	}

	void showNotification() {
		updateNotification(null, false);
	}

	/**
	 * Builds the notification with the current title and optional message and makes the service
	 * foreground with it. showPlay true shows the pause icon, matching a playing state; false
	 * shows the play icon.
	 */
	void updateNotification(String message, boolean showPlay) {
		
		if (streamData != null) {
			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.custom_status_bar_audio);
			if (message != null) {
				contentView.setTextViewText(R.id.notification_message, message);
			}
			
			if (streamData.title_key != null) {
				contentView.setTextViewText(R.id.notification_title, streamData.title_key);
			}
			
			if (showPlay) {
				contentView.setImageViewResource(R.id.notification_button,
						android.R.drawable.ic_media_pause);
			} else {
				contentView.setImageViewResource(R.id.notification_button,
						android.R.drawable.ic_media_play);
			}
			Notification notification = buildNotification(contentView, message);
			notification.contentView = contentView;
			// One fixed notification id makes each call replace the previous notification instead
			// of adding another.
			startForeground(NOTIFICATION_ID, notification);
		}
	}
	
	private Notification buildNotification(RemoteViews contentView, String message) {
		Intent notificationIntent = null;
		// Only the action name differs: both actions reach AudioBroadCastReceiver, which toggles
		// through pause().
		if (isPlaying()) {
			notificationIntent = new Intent(KEY_AUDIO_NOTIFICATION_PAUSE);
		} else {
			notificationIntent = new Intent(KEY_AUDIO_NOTIFICATION_PLAY);
		}
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		Intent deleteNotificationIntent = new Intent(
				KEY_AUDIO_NOTIFICATION_DELETE);
		// Both broadcasts use request code 0 but different actions, so the system keeps them as
		// separate pending intents.
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
				notificationIntent, 0);
		PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0,
				deleteNotificationIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			contentView.setOnClickPendingIntent(R.id.notification_button,
					contentIntent);
			contentView.setOnClickPendingIntent(R.id.notification_stop,
					deleteIntent);
		} else {
			// Older versions can't handle button clicks in notifications, so a dialog is opened instead
			contentView.setViewVisibility(R.id.notification_stop, View.INVISIBLE);
			Intent dialogIntent = new Intent(this, AudioNotificationDialog.class);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			dialogIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			dialogIntent.putExtra("isAudioPlaying", isPlaying());
			dialogIntent.putExtra("audioMessage", message);
			dialogIntent.putExtra("audioTitle", streamData.title_key);
			// FLAG_UPDATE_CURRENT replaces the extras of a matching existing pending intent, so
			// the dialog sees the latest play state, message and title.
			PendingIntent dialogPendingIntent = PendingIntent.getActivity(this, 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(dialogPendingIntent);
		}
		return builder.build();
	}

	@Override
	public void onCreate() {
		// Call-state listening starts here and is removed in onDestroy.
		mPhoneStateListener = new MyPhoneStateListener();
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		telephony.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);        
		mAudioControlReceiver = new AudioBroadCastReceiver();
		mDeleteReceiver = new NotificationDeleteReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(KEY_AUDIO_NOTIFICATION_PLAY);
		filter.addAction(KEY_AUDIO_NOTIFICATION_PAUSE);
		// Play and pause share one receiver because both just toggle; delete has its own receiver
		// that stops audio and the service.
		registerReceiver(mAudioControlReceiver, filter);
		registerReceiver(mDeleteReceiver, new IntentFilter(
				KEY_AUDIO_NOTIFICATION_DELETE));

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mOnMediaPreparedListener);
		mMediaPlayer.setOnErrorListener(mOnMediaErrorListener);
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		// Created here because play, pause, stopAudio and the player callbacks iterate it without
		// a null check.
		mListeners = new HashSet<AudioService.AudioControlListener>();
	}

	public boolean isPlaying() {
		// Example: right after play, loading is true, so this returns true even though the player
		// has not started.
		return loading || mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	/**
	 * Passing null replays the stored track; with no stored track nothing starts and false is
	 * returned, though listeners are still told, with the argument as given.
	 */
	public boolean play(Track stream) {
		boolean ret = false;
		if (stream != null) {
			streamData = stream;
		}
		if (streamData != null) {
			String url = streamData.url_key;
			if (url == null) {
				// A null url becomes an empty string; any failure setting it as the data source is
				// reported through the error listener.
				url = "";
			}
			Runnable playRunnable = new PlayRunnable(url);
			// The worker only sets up the player and calls prepareAsync; start happens later in
			// mOnMediaPreparedListener.
			new Thread(playRunnable).start();
			loading = true;
			ret = true;
		}
		
		for (AudioControlListener listener : mListeners) {
			if (listener != null) {
				listener.onAudioPlay(stream);
			}
		}

		return ret;
	}

	/**
	 * Toggles playback, starting whenever the player is not playing. Returns true when it paused.
	 * While a track is still loading it does nothing and returns false.
	 */
	public boolean pause() {
		boolean ret;		
		if (loading) {
			return false;
		}
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			ret = true;
			// Message and icon mirror the new state: paused shows the play icon, resumed shows the
			// pause icon.
			updateNotification(getString(R.string.audio_pause), false);
			
		} else {
			mMediaPlayer.start();
			ret = false;
			updateNotification(getString(R.string.audio_running), true);
		}
		
		for (AudioControlListener listener : mListeners) {
			if (listener != null) {
				listener.onAudioPause(ret);
			}
		}
		
		return ret;
	}

	/**
	 * Leaves the player stopped, not released, so the next play resets it before use.
	 */
	public void stopAudio() {
		mMediaPlayer.stop();
		streamData = null;
		// Passing true also removes the notification.
		stopForeground(true);
		for (AudioControlListener listener : mListeners) {
			if (listener != null) {
				listener.onAudioStop();
			}
		}
	}

	public Track getCurrentStream() {
		return streamData;
	}

	@Override
	public void onDestroy() {
		// Release frees the player's native resources; the receivers are unregistered to match
		// their registration in onCreate.
		mMediaPlayer.stop();
		mMediaPlayer.release();
		mMediaPlayer = null;
		unregisterReceiver(mAudioControlReceiver);
		unregisterReceiver(mDeleteReceiver);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
		
		if (mPhoneStateListener != null) {
			TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
			telephony.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	HashSet<AudioControlListener> mListeners;

	public void addAudioControlListener(AudioControlListener listener) {
		if (mListeners == null) {
			mListeners = new HashSet<AudioControlListener>();
		}
		
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
	
	public void removeAudioControlListener(AudioControlListener listener) {
		if (mListeners != null) {
			mListeners.remove(listener);
		}
	}

	private final MediaPlayer.OnPreparedListener mOnMediaPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Clearing loading after start lets pause and isPlaying see the real player state.
			mMediaPlayer.start();
			loading = false;
			updateNotification(getString(R.string.audio_running), true);
			for (AudioControlListener listener : mListeners) {
				if (listener != null) {
					listener.onAudioStart();
				}
			}
		}
	};

	private final MediaPlayer.OnErrorListener mOnMediaErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			loading = false;
			streamData = null;
			updateNotification("", false);
			for (AudioControlListener listener : mListeners) {
				if (listener != null) {
					listener.onAudioError();
				}
			}
			// Returning true marks the error handled, so the player does not also call the
			// completion listener, which would stop the service.
			return true;
		}
	};

	private final MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Playback ending unbinds the recorded clients and stops the whole service, not just
			// the track.
			stopService();
		}
	};

	private final class PlayRunnable implements Runnable {
		private final String streamUrl;

		public PlayRunnable(String streamUrl) {
			this.streamUrl = streamUrl;
		}

		@Override
		public void run() {
			try {
				showNotification();
				Log.d("AudioService", "Playing url: " + streamUrl);
				// Stop and reset return the player to the idle state that setDataSource requires,
				// whatever state the last track left it in.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.reset();
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(AudioService.this,
						Uri.parse(streamUrl));
				mMediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				// The error listener runs on the main thread, where the player created in onCreate
				// delivers its own callbacks.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mOnMediaErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				});
			}
		}
	}

    private class AudioBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) { 
            // Any play or pause broadcast toggles, so the action name does not decide the outcome.
            pause();
        }        
    }
    
    private class NotificationDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) { 
        	// Unlike stopService, this does not unbind recorded connections.
        	stopAudio();
        	stopSelf();
        }        
    }
    
    
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state,String incomingNumber){
            switch(state){
            case TelephonyManager.CALL_STATE_RINGING:
            	// While a track loads isPlaying is true but pause returns without acting, so a
            	// ring during loading leaves it loading.
            	if (isPlaying()) {
            		pause();
            	}
                break;
            }
        }
    }
}
