/*
 * Marks one feed item DownloadPending, both on the in-memory object and in the database, on a
 * worker thread. Afterwards the adapter is told its data changed so the list redraws. A null item
 * is skipped, but the loading state and refresh still run.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.util.ErrorLogger;

final class DownloadItemTask extends AsyncTask {

	final PlayListActivity activity;
	FeedItem feedItem;
	
	public DownloadItemTask(PlayListActivity activity, FeedItem feedItem) {
		super();
		this.activity = activity;
		this.feedItem = feedItem;
	}

	@Override
	protected final Void doInBackground(Object... params) {
		return markDownloadPending();
	}

	private Void markDownloadPending() {
		try {
			if (this.feedItem != null) {
				// The object is updated before the database, so the list shows the new status even
				// if the database update throws.
				this.feedItem.setEnclosureStatus(EnclosureStatusEnum.DownloadPending);
				activity.app.dataManager.updateEnclosureStatus(feedItem.getFeedItemId(),EnclosureStatusEnum.DownloadPending);
			}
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
		activity.feedItemAdapter.notifyDataSetChanged();
		activity.updateTitle();
		activity.endLoading();
	}

}
