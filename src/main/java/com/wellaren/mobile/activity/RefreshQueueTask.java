/*
 * Saves the queue order of the activity's current feedItems list through UpdateQueueCallable,
 * inside one ORMLite transaction on a worker thread. The activity shows its loading state while
 * the task runs.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;

import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.manager.UpdateQueueCallable;
import com.wellaren.mobile.util.ErrorLogger;
import com.j256.ormlite.misc.TransactionManager;

import java.util.List;

final class RefreshQueueTask extends AsyncTask {

	final PlayListActivity activity;
	
	RefreshQueueTask(PlayListActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected final Void doInBackground(Object... params) {
		return refreshQueue();
	}

	private Void refreshQueue() {
		try {
			DataManager dataManager = activity.app.dataManager;
			// This is a reference to the activity's own list, read from the worker thread.
			List feedItems = activity.feedItems;
			try {
				TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(),
						new UpdateQueueCallable(dataManager, feedItems));
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.beginLoading();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Only the loading state ends here; the drop listener has already reordered the adapter
		// before starting this task.
		activity.endLoading();
	}
}
