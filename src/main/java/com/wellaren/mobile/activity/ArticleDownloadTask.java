/*
 * Toggles the current feed item's article download request off the UI thread, then refreshes the
 * download icon on the selected page. doInBackground switches the status between DownloadPending
 * and None, both in memory and through the data manager, and leaves a missing or already completed
 * item untouched. onPreExecute and onPostExecute surround the work with the activity's progress
 * indicator. Both phases read activity.currentItem, so each acts on whatever item is current when
 * it runs.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

final class ArticleDownloadTask extends AsyncTask {
	final FeedItemDetailActivity activity;

	ArticleDownloadTask(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		try {
			//if this item is already downloaded nothing to do here
			if (activity.currentItem == null || activity.currentItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted)
				return null;

			// A second tap on a pending item cancels the request: Pending becomes None, and any
			// other non-completed status, such as None, becomes Pending. The item and its stored
			// row are changed together, so the icon chosen in onPostExecute matches storage.
			if (activity.currentItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
				activity.currentItem.setArticleStatus(FeedItem.ArticleStatusEnum.None);
				activity.appContext.dataManager.updateArticleStatus(activity.currentItem.getFeedItemId(), FeedItem.ArticleStatusEnum.None);
			} else {
				activity.currentItem.setArticleStatus(FeedItem.ArticleStatusEnum.DownloadPending);
				activity.appContext.dataManager.updateArticleStatus(activity.currentItem.getFeedItemId(), FeedItem.ArticleStatusEnum.DownloadPending);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		FeedItemDetailActivity.showProgress(activity);

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		//get the reference of the download image view from the selected page
		ImageView btnArticleDownload = (ImageView) activity.viewFlow.getSelectedView().findViewById(R.id.btnArticleDownload);
		//...and set the icon based on the article status
		if (activity.currentItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted) {
			btnArticleDownload.setImageResource(R.drawable.download_completed);
			btnArticleDownload.setVisibility(View.VISIBLE);
		} else if (activity.currentItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
			btnArticleDownload.setImageResource(R.drawable.download_queued);
			btnArticleDownload.setVisibility(View.VISIBLE);

			Toast.makeText(activity.appContext, R.string.article_download_queued, Toast.LENGTH_LONG).show();
		} else {
			btnArticleDownload.setVisibility(View.GONE);
		}

		FeedItemDetailActivity.hideProgress(activity);
	}
}
