/*
 * Background task that runs ClearPlayListCallable inside one ORMLite transaction on the data
 * manager's connection source. onPreExecute starts the activity's loading state on the UI thread,
 * doInBackground does the database work, and onPostExecute empties the adapter, refreshes the
 * title and ends loading.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;

import com.wellaren.mobile.manager.ClearPlayListCallable;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.util.ErrorLogger;
import com.j256.ormlite.misc.TransactionManager;

final class ClearPlayListTask extends AsyncTask {

	final PlayListActivity activity;
	
	ClearPlayListTask(PlayListActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected final Void doInBackground(Object... params) {
		return clearPlayList();
	}

	private Void clearPlayList() {
		try {
			DataManager dataManager = activity.app.dataManager;
			try {
				// callInTransaction commits only if the callable returns normally; otherwise the
				// transaction is rolled back and the exception is logged here instead of
				// propagating.
				TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(),
						new ClearPlayListCallable(dataManager));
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
		
		try {
			// The adapter is cleared even when the database work failed, because doInBackground
			// returns null in every case.
			activity.feedItemAdapter.clear();
		}
		catch (Exception e) {
			ErrorLogger.log(e);
		}
		
		activity.updateTitle();
		activity.endLoading();
	}

}
