package com.wellaren.mobile.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import com.wellaren.mobile.util.ErrorLogger;

public abstract class BackgroundTask {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static Handler handler;

	private volatile TaskStatus mStatus = TaskStatus.PENDING;
	private volatile boolean mCancelled;
	private volatile Thread mWorker;

	public BackgroundTask() {
	}

	protected abstract Object doInBackground(Object[] params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	public final BackgroundTask execute(final Object... params) {
		if (mStatus != TaskStatus.PENDING) {
			throw new IllegalStateException("Task already executed");
		}
		mStatus = TaskStatus.RUNNING;
		try {
			onPreExecute();
		} catch (RuntimeException ex) {
			mStatus = TaskStatus.FINISHED;
			throw ex;
		}
		executor.execute(new Runnable() {
			public void run() {
				Object result = null;
				try {
					if (!mCancelled) {
						mWorker = Thread.currentThread();
						result = doInBackground(params);
					}
				} catch (Throwable t) {
					ErrorLogger.log(t);
				} finally {
					mWorker = null;
					Thread.interrupted();
				}
				final Object value = result;
				getHandler().post(new Runnable() {
					public void run() {
						try {
							if (!mCancelled) {
								onPostExecute(value);
							}
						} finally {
							mStatus = TaskStatus.FINISHED;
						}
					}
				});
			}
		});
		return this;
	}

	public boolean cancel(boolean mayInterrupt) {
		if (mStatus == TaskStatus.FINISHED || mCancelled) {
			return false;
		}
		mCancelled = true;
		Thread worker = mWorker;
		if (mayInterrupt && worker != null) {
			worker.interrupt();
		}
		return true;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	public TaskStatus getStatus() {
		return mStatus;
	}

	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
