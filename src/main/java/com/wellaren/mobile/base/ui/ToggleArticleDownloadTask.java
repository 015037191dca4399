package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

// Context menu "download article" / "cancel article download": toggles the article download state
final class ToggleArticleDownloadTask extends AsyncTask {
	final FeedItemListActivity host;
	private final int position;
	private FeedItem feedItem;

	ToggleArticleDownloadTask(FeedItemListActivity activity, int position) {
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
			if (feedItem != null && feedItem.getArticleStatus() != FeedItem.ArticleStatusEnum.DownloadCompleted) {
				if (feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
					feedItem.setArticleStatus(FeedItem.ArticleStatusEnum.None);
					host.appContext.dataManager.updateArticleStatus(feedItem.getFeedItemId(), FeedItem.ArticleStatusEnum.None);
				} else {
					feedItem.setArticleStatus(FeedItem.ArticleStatusEnum.DownloadPending);
					host.appContext.dataManager.updateArticleStatus(feedItem.getFeedItemId(), FeedItem.ArticleStatusEnum.DownloadPending);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			if (feedItem != null && feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
				Toast.makeText(host.appContext, R.string.article_download_queued, Toast.LENGTH_LONG).show();
			}
			host.updateTitleBar();
			host.refreshView();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
