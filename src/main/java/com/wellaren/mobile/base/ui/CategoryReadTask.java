/*
 * Runs a CategoryReadCallable for the first category passed to execute inside an ORMLite
 * transaction. The activity's loading indicator shows from onPreExecute until onPostExecute has
 * refreshed the activity.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.manager.CategoryReadCallable;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.util.ErrorLogger;
import com.j256.ormlite.misc.TransactionManager;

final class CategoryReadTask extends AsyncTask {
	final FeedListActivity fragment;

	CategoryReadTask(FeedListActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		fragment.startLoading();
	}

	@Override
	protected final Void doInBackground(Object... categories) {
		return markCategoryRead((Category[]) categories);
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		fragment.refresh();
		fragment.stopLoading();
	}
	
	private Void markCategoryRead(Category... categories) {
		final Category category = categories[0];
		try {
			final DataManager dataManager = fragment.applicationContext.dataManager;
			try {
				// A failed transaction is rolled back by ORMLite, then logged here; the refresh in
				// onPostExecute happens either way.
				TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(),
						new CategoryReadCallable(dataManager, category));
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		// The task has no result; null is the only value a Void can hold.
		return null;
	}
}
