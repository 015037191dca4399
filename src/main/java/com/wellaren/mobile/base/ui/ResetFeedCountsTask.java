/*
 * Resets one feed's total and unread counts to zero, in memory and through a
 * FeedCountResetCallable inside a database transaction, on a background thread. While it runs it
 * holds the owner's progress bar through the shared loadingCount, and when it finishes it
 * refreshes the owner's list.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.manager.FeedCountResetCallable;
import com.wellaren.mobile.util.ErrorLogger;
import com.j256.ormlite.misc.TransactionManager;

final class ResetFeedCountsTask extends AsyncTask {

	private final FeedListActivity owner;

    ResetFeedCountsTask(final FeedListActivity owner) {
    	this.owner = owner;
	}
    @Override
	protected final Object doInBackground(Object [] params) {
       // Expects a Feed[] whose first element is the target feed.
       Feed feed = ((Feed[]) params)[0];
        try {
        	// Skips the write when both counts are already zero. The in-memory counts are cleared
        	// before the transaction, so a failed transaction leaves them at zero while the
        	// database keeps its values.
        	if (feed.getTotalCount() > 0 || feed.getUnreadCount() > 0) {
	        	feed.setTotalCount(0L);
	        	feed.setUnreadCount(0L);
	        	DataManager dataManager = owner.applicationContext.dataManager;
	        	long feedId = feed.getFeedId();
	        	try {
	        		TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(),
	        				new FeedCountResetCallable(dataManager, feedId));
	        	} catch (Exception e) {
	        		ErrorLogger.log(e);
	        	}
        	}
        } catch (Exception e) {
	        	ErrorLogger.log(e);
        }
        return feed.getFeedId();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		owner.loadingCount++;
		((ProgressBar) owner.findViewById(R.id.ProgressBarReaderMain)).setVisibility(View.VISIBLE);
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The refresh is requested before the counter drops; it does nothing if a load is already
		// running.
		owner.refresh();

		// Same logic as FeedListActivity.stopLoading, applied to the owner's counter.
		owner.loadingCount--;
		if (owner.loadingCount <= 0) {
			((ProgressBar) owner.findViewById(R.id.ProgressBarReaderMain)).setVisibility(View.GONE);
			owner.loadingCount = 0;
		}
	}
}
