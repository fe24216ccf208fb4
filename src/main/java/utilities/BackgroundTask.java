/*
 * Wraps an AsyncTask so a subclass only supplies doInBackground and, optionally, onPostExecute:
 * start runs the work off the UI thread and hands the returned object back on the UI thread.
 * mActivity is read only after the work ends, to decide whether the result is delivered at all.
 */
package utilities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

/**
 * Runs doInBackground on a worker thread and hands its result to onPostExecute on the UI thread,
 * unless the activity is finishing by then.
 */
public abstract class BackgroundTask {

	protected Activity mActivity;

	public BackgroundTask(Activity activity) {
		mActivity = activity;
	}

	protected abstract Object doInBackground(Bundle input);

	protected void onPostExecute(Object result) {
	}

	public void start(Bundle input) {
		// Each call builds a new AsyncTask, so start may be called again and every call runs its
		// own work. Using the thread pool executor lets these run side by side instead of queuing
		// on the serial default executor.
		new AsyncTask<Bundle, Void, Object>() {
			@Override
			protected Object doInBackground(Bundle... params) {
				return BackgroundTask.this.doInBackground(params[0]);
			}

			@Override
			protected void onPostExecute(Object result) {
				// A result that arrives while the activity is finishing is dropped, so subclasses
				// need not check for a closing screen themselves.
				if (!mActivity.isFinishing()) {
					BackgroundTask.this.onPostExecute(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, input);
	}
}
