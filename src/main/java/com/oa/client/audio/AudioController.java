/*
 * Lets UI code control the audio service without managing the binding itself. The constructor
 * starts the service so it runs on its own, while binding happens lazily on play or attach; a
 * track requested before binding is kept and played once onServiceConnected fires. Listeners hear
 * bound and unbound events, and calls made while unbound are ignored or return false or null.
 */
package com.oa.client.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.oa.client.model.Track;

import java.util.HashSet;

public class AudioController {

	private AudioService mBoundService;
	private Context mContext;
	private HashSet<OnServiceBound> mListeners;
	private Track stream;

	public AudioController(Context context) {
		mContext = context.getApplicationContext();
		final Intent startService = new Intent(mContext, AudioService.class);
		mContext.startService(startService);
		mListeners = new HashSet<OnServiceBound>();
	}

	public void addOnServiceBoundListener(OnServiceBound listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeOnServiceBoundListener(OnServiceBound listener) {
		mListeners.remove(listener);
	}

	/**
	 * When unbound, the track waits in stream until onServiceConnected plays it and clears it.
	 */
	public void play(Track data) {
		stream = data;
		if (mBoundService != null) {
			mBoundService.play(stream);
		} else {
			bindService();
		}
	}

	public boolean pause() {
		if (mBoundService != null) {
			return mBoundService.pause();
		}
		return false;
	}

	public void stop() {
		stream = null;
		if (mBoundService != null) {
			mBoundService.stopAudio();
		}
	}

	public Track getCurrentServiceTrack() {
		return mBoundService != null ? mBoundService.getCurrentStream() : null;
	}

	private void bindService() {
		final Intent bindService = new Intent(mContext, AudioService.class);
		mContext.bindService(bindService, sc, Context.BIND_AUTO_CREATE);
	}

	/**
	 * If already bound, listeners are re-notified instead of binding again, so a newly attached
	 * screen still receives onServiceBound.
	 */
	public void attach() {
		if (mBoundService == null) {
			bindService();
		} else {
			onServiceBound();
		}
	}

	/**
	 * Drops any pending track so a later connection does not start playback; unbinds only when
	 * currently bound.
	 */
	public void dettach() {
		stream = null;
		if (mBoundService != null) {
			mBoundService = null;
			mContext.unbindService(sc);
		}
	}

	public boolean isPlaying() {
		return mBoundService != null ? mBoundService.isPlaying() : false;
	}

	private ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			onServiceUnbound();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast expects an AudioBinder from the same process; a null service from the weak
			// reference skips all the work below.
			final AudioBinder<AudioService> binderBridge = (AudioBinder<AudioService>) binder;
			mBoundService = binderBridge.getService();
			if (mBoundService != null) {
				mBoundService.addConnection(this);
				onServiceBound();

				if (stream != null) {
					mBoundService.play(stream);
					stream = null;
				}
			}
		}
	};

	private void onServiceUnbound() {
		Log.d("AudioController", "Service unbound");
		for (OnServiceBound listener : mListeners) {
			if (listener != null) {
				listener.onServiceUnbound();
			}
		}
	}

	private void onServiceBound() {
		Log.d("AudioController", "Service bound");
		for (OnServiceBound listener : mListeners) {
			if (listener != null) {
				listener.onServiceBound();
			}
		}
	}

	/**
	 * Only registers while bound; listeners passed before binding are not remembered.
	 */
	public void addServiceControlListener(AudioService.AudioControlListener listener) {
		if (mBoundService != null) {
			mBoundService.addAudioControlListener(listener);
		}
	}

	public void removeServiceControlListener(AudioService.AudioControlListener listener) {
		if (mBoundService != null) {
			mBoundService.removeAudioControlListener(listener);
		}
	}

	public static interface OnServiceBound {
		public void onServiceBound();

		public void onServiceUnbound();
	}
}
