/*
 * The item is removed from the adapter and from the shared item list on the UI thread first, so
 * its row disappears at once. The database delete then runs in the background, and the title bar
 * and list are redrawn afterwards.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

// Deletes one article of the list (tombstone in the database, row removed from the list)
final class DeleteItemTask extends AsyncTask {
	final FeedItemListActivity host;
	private final FeedItem feedItem;

	DeleteItemTask(FeedItemListActivity activity, FeedItem feedItem) {
		host = activity;
		this.feedItem = feedItem;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		host.showProgress();
		try {
			if (host.feedItemAdapter != null) {
				// The row is gone before the database call runs; a failure there is only logged.
				host.feedItemAdapter.remove(feedItem);
			}
			if (host.appContext.feedItems != null) {
				host.appContext.feedItems.remove(feedItem);
			}
			// Kept in step with the shared list, so a count of 5 becomes 4 after one deletion;
			// with no shared list the count becomes 0.
			host.lastItemCount = host.appContext.feedItems != null ? host.appContext.feedItems.size() : 0;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		try {
			host.appContext.dataManager.deleteFeedItem(feedItem);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		host.updateTitleBar();
		host.refreshView();
		// The progress indicator is hidden last, after the redraw.
		host.hideProgress();
	}
}
