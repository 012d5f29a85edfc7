/*
 * Wraps one platform AsyncTask per object, built when the object is, and routes its callbacks to
 * this class's methods. Subclasses implement doInBackground and override onPostExecute or
 * onCancelled; execute and cancel pass straight to the platform task, so its rules apply,
 * including a single execute per object.
 */
package com.fenrofen.utils.task;

/**
 * Background task with the platform's {@link android.os.AsyncTask} doing the work: the
 * background step, the result delivered on the UI thread, and a cancelled task handing its
 * result to {@link #onCancelled(Object)} instead of {@link #onPostExecute(Object)}.
 *
 * @param <Params> the type of the parameters given to execute
 * @param <Progress> the type of the progress units
 * @param <Result> the type of the result
 */
public abstract class AsyncTask<Params, Progress, Result> {

	/**
	 * Made together with the wrapper, so the thread that creates the wrapper is the thread that
	 * creates the platform task.
	 */
	private final android.os.AsyncTask<Params, Progress, Result> mTask = new android.os.AsyncTask<Params, Progress, Result>() {
		@Override
		protected Result doInBackground(Params... params) {
			return AsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			AsyncTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled(Result result) {
			AsyncTask.this.onCancelled(result);
		}
	};

	/**
	 * Runs on a background thread with the parameters given to {@link #execute(Object...)}.
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the UI thread with the result of a task that was not cancelled.
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * Runs on the UI thread, instead of onPostExecute, with the result of a cancelled task (null
	 * when doInBackground gave none).
	 */
	protected void onCancelled(Result result) {
	}

	/**
	 * Starts the task with the given parameters.
	 */
	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		// Runs on the platform's default executor; a second execute on the same object throws
		// IllegalStateException, as the platform task allows only one run.
		mTask.execute(params);
		return this;
	}

	/**
	 * @see android.os.AsyncTask#cancel(boolean)
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// After a successful cancel, the result goes to onCancelled instead of onPostExecute.
		return mTask.cancel(mayInterruptIfRunning);
	}

	/**
	 * @return true when the task was cancelled before it finished
	 */
	public final boolean isCancelled() {
		return mTask.isCancelled();
	}
}
