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

	protected abstract Object doInBackground(Object[] params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	public final BackgroundTask execute(final Object... params) {
		mStatus = TaskStatus.RUNNING;
		onPreExecute();
		executor.execute(new Runnable() {
			public void run() {
				Object result = null;
				try {
					result = doInBackground(params);
				} catch (Throwable t) {
					ErrorLogger.log(t);
				}
				final Object value = result;
				getHandler().post(new Runnable() {
					public void run() {
						try {
							onPostExecute(value);
						} finally {
							mStatus = TaskStatus.FINISHED;
						}
					}
				});
			}
		});
		return this;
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
