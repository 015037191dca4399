/*
 * Runs a FeedEnclosureStatusCallable for one feed inside an ORMLite transaction off the UI thread,
 * with startLoading and stopLoading called on the activity around it. After the background work,
 * onPostExecute refreshes the activity. Only for EnclosureStatusEnum.DownloadPending does it also
 * show a long toast saying the enclosures were queued.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.manager.FeedEnclosureStatusCallable;
import com.wellaren.mobile.util.ErrorLogger;
import com.j256.ormlite.misc.TransactionManager;

final class FeedEnclosureStatusTask extends AsyncTask {
	final FeedListActivity fragment;
	private EnclosureStatusEnum enclosureStatus;

	public FeedEnclosureStatusTask(FeedListActivity fragment, EnclosureStatusEnum enclosureStatus) {
		this.fragment = fragment;
		this.enclosureStatus = enclosureStatus;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		fragment.startLoading();
	}

	@Override
	protected final Long doInBackground(Object... feeds) {
		return applyEnclosureStatusToFeed((Feed[]) feeds);
	}

	@Override
	protected final void onPostExecute(Object feedId) {
		super.onPostExecute(feedId);
		
		// Refresh
		fragment.refresh();

		// Show Toast if download is pending
		if (enclosureStatus == EnclosureStatusEnum.DownloadPending) {
			Toast.makeText(fragment.applicationContext, R.string.enclosures_added_to_download_queue, Toast.LENGTH_LONG).show();
		}

		// Stop loading
		fragment.stopLoading();
	}
	
	private Long applyEnclosureStatusToFeed(Feed... feeds) {
		// Only feeds[0] is used; an empty array throws before the try blocks and is not logged.
		final Feed feed = feeds[0];
		try {
			final DataManager dataManager = fragment.applicationContext.dataManager;
			try {
				// A throwing callable rolls the transaction back; the exception is logged and the
				// feed id is still returned, so the refresh still runs.
				TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(),
						new FeedEnclosureStatusCallable(dataManager, feed, enclosureStatus));
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return feed.getFeedId();
	}
}
