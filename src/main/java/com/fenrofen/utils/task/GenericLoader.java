/*
 * Loads its result once and then replays it. onStartLoading either hands back the kept result or
 * calls forceLoad once. deliverResult records whatever a load returns and passes it on only while
 * the loader is started. onReset cancels any running load and clears everything, so the next start
 * loads again. The subclass supplies the load itself.
 */
package com.fenrofen.utils.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * {@link AsyncTaskLoader} that loads once: it keeps its result and delivers it again when it is
 * started, instead of loading again, until it is reset. Stopping the loader lets a running load
 * finish and keeps its result, and starting it while a load runs starts no second one. A
 * subclass can refuse to load by returning false from {@link #verifyLoad()}.
 *
 * @param <D> the type of the result
 */
public abstract class GenericLoader<D> extends AsyncTaskLoader<D> {

	/**
	 * The context the loader was created with.
	 */
	protected Context mContext;

	private D mResult;

	/**
	 * The separate flag counts a null result as a result, so a load that returns null is delivered
	 * again on the next start instead of running again.
	 */
	private boolean mHasResult;

	/**
	 * Set just before forceLoad and cleared when a result arrives or on reset, so a start during a
	 * running load does not run a second one.
	 */
	private boolean mLoading;

	public GenericLoader(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Tells whether the loader has what it needs to load. While it returns false, starting the
	 * loader loads and delivers nothing.
	 */
	protected boolean verifyLoad() {
		return true;
	}

	@Override
	protected void onStartLoading() {
		if (mHasResult) {
			deliverResult(mResult);
		} else if (!mLoading && verifyLoad()) {
			mLoading = true;
			forceLoad();
		}
	}

	@Override
	public void deliverResult(D data) {
		// A result that arrives after reset is dropped, so the cleared state stays empty.
		if (isReset()) {
			return;
		}
		mLoading = false;
		mResult = data;
		mHasResult = true;
		// While stopped, the result is only kept; onStartLoading delivers it on the next start.
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		cancelLoad();
		mLoading = false;
		mResult = null;
		mHasResult = false;
	}
}
