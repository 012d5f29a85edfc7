/*
 * Binder carrying a weak reference to a service; getService returns null once the service is
 * collected.
 */
package com.oa.client.audio;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class  AudioBinder<S> extends Binder {

	private WeakReference<S> mService;

	public AudioBinder(S serv) {
		mService = new WeakReference<S>(serv);
	}

	public S getService() {
		return mService.get();
	}
}
