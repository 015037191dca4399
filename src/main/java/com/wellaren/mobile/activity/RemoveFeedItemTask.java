/*
 * Deletes one feed item on a worker thread and asks the data manager to refresh its parent feed by
 * id. It then removes the item from the adapter and updates the title.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

final class RemoveFeedItemTask extends AsyncTask {

	final PlayListActivity activity;
	private FeedItem feedItem;
	
	public RemoveFeedItemTask(PlayListActivity activity, FeedItem feedItem) {
		super();
		this.activity = activity;
		this.feedItem = feedItem;
	}

	@Override
	protected final Void doInBackground(Object... params) {
		return removeFeedItem();
	}

	private Void removeFeedItem() {
		try {
			activity.app.dataManager.deleteFeedItem(feedItem);
			
			// This needs feedItem.getFeed() to be non-null; if it fails, the delete above has
			// already run.
			activity.app.dataManager.refreshFeed(feedItem.getFeed().getFeedId());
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
			// The item is removed from the adapter even when the database work failed.
			activity.feedItemAdapter.remove(feedItem);
		}
		catch (Exception e) {
			ErrorLogger.log(e);
		}
		
		activity.updateTitle();
		activity.endLoading();
	}

}
