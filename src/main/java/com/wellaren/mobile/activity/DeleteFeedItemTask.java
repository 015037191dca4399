/*
 * Deletes one feed item. onPreExecute removes it from the shared in-memory list and moves the
 * pager, then the background step deletes it from storage, and onPostExecute hides the progress
 * indicator.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

final class DeleteFeedItemTask extends AsyncTask {
	private FeedItem feedItem;
	final FeedItemDetailActivity activity;

	public DeleteFeedItemTask(FeedItemDetailActivity activity, FeedItem feedItem) {
		this.activity = activity;
		this.feedItem = feedItem;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		try {
			activity.appContext.dataManager.deleteFeedItem(feedItem);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		FeedItemDetailActivity.showProgress(activity);

		try {
			activity.appContext.feedItems.remove(feedItem);
			if (activity.appContext.feedItems.size() == 0)
				activity.finish();
			else {
				// The index is clamped to stay valid after removal. For example, with three items
				// and currentIndex 2, deleting one leaves size 2, so the index becomes 1. The
				// lower clamp guards against a negative index.
				if (activity.currentIndex >= activity.appContext.feedItems.size())
					activity.currentIndex = activity.appContext.feedItems.size() - 1;
				if (activity.currentIndex < 0)
					activity.currentIndex = 0;
				activity.viewFlow.setSelection(activity.currentIndex);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		FeedItemDetailActivity.hideProgress(activity);
	}
}
