/*
 * Works like ArticleDownloadTask in reverse. The item is looked up by position on the UI thread, a
 * pending article status is reset to None in memory and in the database in the background, and
 * then the title bar and list are redrawn.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

// Takes one list item's article out of the download queue
final class CancelArticleDownloadTask extends AsyncTask {
	final FeedItemListActivity host;
	private final int position;
	private FeedItem feedItem;

	CancelArticleDownloadTask(FeedItemListActivity activity, int position) {
		host = activity;
		this.position = position;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		try {
			feedItem = host.getItemAt(position);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		try {
			// Only a pending request is cancelled; completed downloads and items with no request
			// keep their status.
			if (feedItem != null && feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
				feedItem.setArticleStatus(FeedItem.ArticleStatusEnum.None);
				host.appContext.dataManager.updateArticleStatus(feedItem.getFeedItemId(), FeedItem.ArticleStatusEnum.None);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Runs even when no item was found or nothing changed.
		host.updateTitleBar();
		host.refreshView();
	}
}
