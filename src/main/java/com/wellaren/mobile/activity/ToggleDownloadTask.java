/*
 * Toggles one item's download request between None and DownloadPending, in memory and in the
 * database, on a worker thread. A DownloadCompleted item is left unchanged. Afterwards the list
 * and title are refreshed, and a toast appears when the item ends up pending.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.util.ErrorLogger;

final class ToggleDownloadTask extends AsyncTask {

	final PlayListActivity activity;
	FeedItem feedItem;
	
	public ToggleDownloadTask(PlayListActivity activity, FeedItem feedItem) {
		super();
		this.activity = activity;
		this.feedItem = feedItem;
	}

	@Override
	protected final Void doInBackground(Object... params) {
		return toggleDownload();
	}

	private Void toggleDownload() {
		try {
			// Null items and completed downloads are skipped, but the UI steps in onPostExecute
			// still run.
			if (this.feedItem != null && this.feedItem.getEnclosureStatus() != EnclosureStatusEnum.DownloadCompleted) {
				// Pending goes back to None; any other status not excluded above becomes
				// DownloadPending.
				if (this.feedItem.getEnclosureStatus() == EnclosureStatusEnum.DownloadPending) {
					this.feedItem.setEnclosureStatus(EnclosureStatusEnum.None);
					activity.app.dataManager.updateEnclosureStatus(feedItem.getFeedItemId(),EnclosureStatusEnum.None);
				} else {
					this.feedItem.setEnclosureStatus(EnclosureStatusEnum.DownloadPending);
					activity.app.dataManager.updateEnclosureStatus(feedItem.getFeedItemId(),EnclosureStatusEnum.DownloadPending);	
				}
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
		
		// This reads the in-memory status set in doInBackground, so the toast appears even if the
		// database write failed.
		if (this.feedItem.getEnclosureStatus() == EnclosureStatusEnum.DownloadPending) {
			Toast.makeText(activity.app, R.string.download_pending, Toast.LENGTH_LONG).show();
		}
		
		activity.endLoading();
	}

}
