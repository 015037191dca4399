/*
 * Marks one article read. The in-memory item's flag is set first, then the data manager stores it
 * in the background. The UI step refreshes the list and title whether or not storing succeeded.
 * beginLoading and endLoading bracket the run, and endLoading is reached even if refreshing
 * throws.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

final class MarkFeedItemReadTask extends AsyncTask {

	final PlayListActivity activity;
	private FeedItem feedItem;

	MarkFeedItemReadTask(PlayListActivity activity, FeedItem feedItem) {
		super();
		this.activity = activity;
		this.feedItem = feedItem;
	}

	@Override
	protected final Void doInBackground(Object... params) {
		return markRead();
	}

	private Void markRead() {
		try {
			feedItem.setIsRead(true);
			activity.app.dataManager.setFeedItemRead(feedItem, true);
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
			activity.feedItemAdapter.notifyDataSetChanged();
			activity.updateTitle();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		activity.endLoading();
	}

}
