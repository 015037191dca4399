/*
 * Follows the same flow as CancelArticleDownloadTask but acts on the enclosure status. The item is
 * found by position on the UI thread, a pending status is reset to None in memory and in the
 * database in the background, and then the title bar and list are redrawn.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

// Takes one list item's enclosure out of the download queue
final class CancelEnclosureDownloadTask extends AsyncTask {
	final FeedItemListActivity host;
	private final int position;
	private FeedItem feedItem;

	CancelEnclosureDownloadTask(FeedItemListActivity activity, int position) {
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
			// Only a pending request is reset, so a finished enclosure download is never marked
			// undownloaded.
			if (feedItem != null && feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending) {
				feedItem.setEnclosureStatus(FeedItem.EnclosureStatusEnum.None);
				// The object and the row both change, so the redraw shows the new status without a
				// reload.
				host.appContext.dataManager.updateEnclosureStatus(feedItem.getFeedItemId(), FeedItem.EnclosureStatusEnum.None);
			}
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
	}
}
