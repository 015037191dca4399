/*
 * Flips an item's queued flag in memory and saves it through the data manager on a worker thread.
 * Afterwards, in PlayList mode an item that is no longer queued is removed from the adapter, and
 * the list is told to redraw.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

final class ToggleQueuedTask extends AsyncTask {

	final PlayListActivity activity;
	public FeedItem feedItem;
	
	public ToggleQueuedTask(PlayListActivity activity, FeedItem feedItem) {
		super();
		this.activity = activity;
		this.feedItem = feedItem;
	}

	@Override
	protected final Void doInBackground(Object... params) {
		return toggleQueued();
	}

	private Void toggleQueued() {
		try {
			// toggle queued 
			this.feedItem.setIsQueued(! this.feedItem.getIsQueued());
			// The flag is read back after flipping, so the database receives the same value the
			// object now holds.
			activity.app.dataManager.setQueued(this.feedItem, this.feedItem.getIsQueued());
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
			// In Podcast mode unqueued items stay in the list, because that list is not limited to
			// queued items.
			if (PlayListActivity.listType == PlayListMode.PlayList && ! feedItem.getIsQueued()) {
				activity.feedItemAdapter.remove(feedItem);
			}
			
			activity.feedItemAdapter.notifyDataSetChanged();
			// endLoading is inside the try, so it runs only when the steps above succeed.
			activity.endLoading();
		}
		catch (Exception e) {
			ErrorLogger.log(e);
		}

	}

}
