/*
 * Minimal AsyncTask built on a FutureTask. execute marks the task RUNNING, calls onPreExecute and
 * submits the future. The future's done hook posts finish to the main thread, and finish chooses
 * between onCancelled and onPostExecute from mCancelled before setting FINISHED.
 */
package com.landevex.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Works like AsyncTask, except that doInBackground runs on the executor getExecutor() returns.
 * onPreExecute runs on the thread that calls execute; onPostExecute, or onCancelled once cancel
 * was called, runs on the main thread.
 */
public abstract class EaseAsyncTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * At most five threads run; further tasks wait in the unbounded queue. Because core threads
	 * may time out, idle threads end after 10 s.
	 */
	private static final ThreadPoolExecutor sDefaultExecutor = new ThreadPoolExecutor(5, 5, 10,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	static {
		sDefaultExecutor.allowCoreThreadTimeOut(true);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile Status mStatus = Status.PENDING;
	/**
	 * cancel may set this on any thread while finish reads it on the main thread; volatile makes
	 * the write visible there.
	 */
	private volatile boolean mCancelled = false;
	private volatile FutureTask<Result> mFuture;

	protected ThreadPoolExecutor getExecutor() {
		return sDefaultExecutor;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	public final Status getStatus() {
		return mStatus;
	}

	public final void execute(final Params... params) {
		// The status is set before onPreExecute, so getStatus already reports RUNNING inside
		// onPreExecute.
		mStatus = Status.RUNNING;
		onPreExecute();
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			public Result call() {
				try {
					return doInBackground(params);
				} catch (Throwable t) {
					// Nothing may escape a worker thread: the app's uncaught handler exits.
					t.printStackTrace();
					// A doInBackground that throws yields null, so onPostExecute must accept a
					// null result.
					return null;
				}
			}
		}) {
			@Override
			protected void done() {
				// Runs when the work ends, or on the cancelling thread when it is cancelled.
				Result result = null;
				try {
					// get on a cancelled FutureTask throws CancellationException; checking first
					// avoids that and leaves the result null.
					if (!isCancelled()) {
						result = get();
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				final Result postResult = result;
				// finish is posted even after a cancel, so onCancelled always runs on the main
				// thread, whichever thread called cancel.
				mHandler.post(new Runnable() {
					public void run() {
						finish(postResult);
					}
				});
			}
		};
		getExecutor().execute(mFuture);
	}

	/**
	 * A task cancelled before it starts never runs doInBackground; one already running is
	 * interrupted when mayInterruptIfRunning is true. Either way onCancelled follows instead of
	 * onPostExecute.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		// The flag is set before the future is cancelled, so the finish that done posts already
		// sees it.
		mCancelled = true;
		// Before execute there is no future. doInBackground will still run later, but the flag
		// makes the run end in onCancelled.
		if (mFuture != null) {
			mFuture.cancel(mayInterruptIfRunning);
		}
	}

	private void finish(Result result) {
		if (mCancelled) {
			onCancelled();
		} else {
			onPostExecute(result);
		}
		// FINISHED is set after the callback, so getStatus inside onPostExecute still reports
		// RUNNING.
		mStatus = Status.FINISHED;
	}
}
