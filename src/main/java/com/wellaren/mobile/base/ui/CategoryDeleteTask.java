/*
 * Deletes a category in the background. onPreExecute marks the owner as loading. The deletion runs
 * as a database transaction on the worker thread. onPostExecute then refreshes the owner and
 * clears its loading state. Because the task is a raw AsyncTask, the Object[] override casts its
 * parameters to Category[] and forwards them to the typed method.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.manager.CategoryDeleteCallable;
import com.wellaren.mobile.manager.DataManager;
import com.j256.ormlite.misc.TransactionManager;

final class CategoryDeleteTask extends AsyncTask {
	final FeedListActivity owner;

	CategoryDeleteTask(FeedListActivity owner) {
		this.owner = owner;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		owner.startLoading();
	}

	/**
	 * Only params[0] is used, so the caller must pass at least one Category. Every error is logged
	 * and swallowed, which means onPostExecute still runs and the list still refreshes.
	 */
	private Void doInBackground(Category... params) {
		Category category = params[0];
		try {
			DataManager dataManager = owner.applicationContext.dataManager;
			try {
				// CategoryDeleteCallable runs inside ORMLite's callInTransaction, so its database
				// changes are committed together or rolled back together.
				TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(),
						new CategoryDeleteCallable(dataManager, category));
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return doInBackground((Category[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The list is refreshed before the loading indicator is cleared.
		owner.refresh();
		owner.stopLoading();
	}
}
