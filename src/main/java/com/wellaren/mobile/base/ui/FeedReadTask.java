/*
 * Marks one feed as read. The in-memory feed's unread count is zeroed at once, then a
 * FeedReadCallable runs with the feed's id inside an ORMLite transaction. Afterwards the activity
 * refreshes and stops its loading indicator.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.manager.FeedReadCallable;
import com.wellaren.mobile.util.ErrorLogger;
import com.j256.ormlite.misc.TransactionManager;

final class FeedReadTask extends AsyncTask {
	final FeedListActivity fragment;

	FeedReadTask(FeedListActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		fragment.startLoading();
	}

	@Override
	protected final Long doInBackground(Object... feeds) {
		return markFeedRead((Feed[]) feeds);
	}

	@Override
	protected final void onPostExecute(Object feedId) {
		super.onPostExecute(feedId);
		fragment.refresh();
		fragment.stopLoading();
	}
	
	private Long markFeedRead(Feed... feeds) {
		final Feed feed = feeds[0];
		try {
			// This change to the feed object stays even if the transaction below fails and is
			// rolled back.
			feed.setUnreadCount(0L);
			final DataManager dataManager = fragment.applicationContext.dataManager;
			final long feedId = feed.getFeedId();
			try {
				// Errors are logged and swallowed, so onPostExecute still refreshes with the feed
				// id as result.
				TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(),
						new FeedReadCallable(dataManager, feedId));
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return feed.getFeedId();
	}
}
