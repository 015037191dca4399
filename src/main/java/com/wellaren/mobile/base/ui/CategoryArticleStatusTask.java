/*
 * Runs a CategoryArticleStatusCallable for one category inside an ORMLite transaction on a
 * background thread, with the activity's loading indicator shown around it. onPreExecute starts
 * loading. doInBackground passes the first category and the stored status to the callable.
 * onPostExecute refreshes the activity, adds a toast for DownloadPending, then stops loading.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.manager.CategoryArticleStatusCallable;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.util.ErrorLogger;
import com.j256.ormlite.misc.TransactionManager;

final class CategoryArticleStatusTask extends AsyncTask {
	final FeedListActivity fragment;
	private ArticleStatusEnum articleStatus;

	public CategoryArticleStatusTask(FeedListActivity fragment, ArticleStatusEnum articleStatus) {
		this.fragment = fragment;
		this.articleStatus = articleStatus;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		fragment.startLoading();
	}

	@Override
	protected final Long doInBackground(final Object... categories) {
		// The cast needs execute to receive an array whose runtime type is Category[]; only its
		// first element is used.
		return applyArticleStatusToCategory((Category[]) categories);
	}

	@Override
	protected final void onPostExecute(final Object categoryId) {
		super.onPostExecute(categoryId);
		
		// Refresh
		fragment.refresh();

		// Show Toast if download is pending
		if (articleStatus == ArticleStatusEnum.DownloadPending) {
			Toast.makeText(fragment.applicationContext, R.string.articles_added_to_download_queue, Toast.LENGTH_LONG).show();
		}

		// Stop loading
		fragment.stopLoading();
	}
	
	private Long applyArticleStatusToCategory(Category... categories) {
		final Category category = categories[0];
		try {
			final DataManager dataManager = fragment.applicationContext.dataManager;
			try {
				// callInTransaction commits when the callable returns and rolls back when it
				// throws; the exception is logged and swallowed here, so onPostExecute still
				// refreshes.
				TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(),
						new CategoryArticleStatusCallable(dataManager, articleStatus, category));
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return category.getCategoryId();
	}
}
