/*
 * Runs a FeedArticleStatusCallable for one feed, with the status given to the constructor, inside
 * an ORMLite transaction on a background thread. onPreExecute starts the activity's loading
 * indicator. onPostExecute refreshes, shows a toast when the status is DownloadPending, then stops
 * loading.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.manager.FeedArticleStatusCallable;
import com.wellaren.mobile.util.ErrorLogger;
import com.j256.ormlite.misc.TransactionManager;

final class FeedArticleStatusTask extends AsyncTask {
	final FeedListActivity fragment;
	private ArticleStatusEnum articleStatus;

	public FeedArticleStatusTask(FeedListActivity fragment, ArticleStatusEnum articleStatus) {
		this.fragment = fragment;
		this.articleStatus = articleStatus;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		fragment.startLoading();
	}

	@Override
	protected final Long doInBackground(final Object... feeds) {
		// Only the first feed is handled, and the cast needs the array passed to execute to be a
		// Feed[].
		return applyArticleStatusToFeed((Feed[]) feeds);
	}

	@Override
	protected final void onPostExecute(final Object feedId) {
		super.onPostExecute(feedId);
		
		// Refresh
		fragment.refresh();

		// Show Toast if download is pending
		if (articleStatus == ArticleStatusEnum.DownloadPending) {
			Toast.makeText(fragment.applicationContext, R.string.articles_added_to_download_queue, Toast.LENGTH_LONG).show();
		}

		// Stop loading
		fragment.stopLoading();
	}
	
	private Long applyArticleStatusToFeed(Feed... feeds) {
		final Feed feed = feeds[0];
		try {
			final DataManager dataManager = fragment.applicationContext.dataManager;
			try {
				// The feed callable takes the feed before the status, the reverse order of the
				// category callables. Errors roll the transaction back and are only logged.
				TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(),
						new FeedArticleStatusCallable(dataManager, feed, articleStatus));
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return feed.getFeedId();
	}
}
