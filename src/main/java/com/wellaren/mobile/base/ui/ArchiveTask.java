/*
 * Rows are collected from the host's adapter on the UI thread, deleted in the background inside
 * one database transaction, and then the progress indicator is hidden and the list reloaded. The
 * items list is filled before the background step and only read there.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;

import com.j256.ormlite.misc.TransactionManager;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// Archives the current list: its read, unstarred articles are deleted, the rest stays
final class ArchiveTask extends AsyncTask {
	final FeedItemListActivity host;
	private List<FeedItem> items;

	ArchiveTask(FeedItemListActivity activity) {
		host = activity;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		host.showProgress();
		// The list is rebuilt on each run; with no adapter it stays empty and the transaction
		// deletes nothing.
		items = new ArrayList<FeedItem>();
		if (host.feedItemAdapter != null) {
			for (int i = 0; i < host.feedItemAdapter.getCount(); i++) {
				FeedItem feedItem = host.feedItemAdapter.getItem(i);
				// Rows already flagged deleted are skipped, so they are not deleted a second time.
				if (feedItem.getIsRead() && !feedItem.getIsStar() && !feedItem.getIsDeleted()) {
					items.add(feedItem);
				}
			}
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		try {
			final DataManager dataManager = host.appContext.dataManager;
			// An exception from any single delete leaves callInTransaction, which rolls the whole
			// batch back, and is then logged below.
			TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					for (FeedItem feedItem : items) {
						dataManager.deleteFeedItem(feedItem);
					}
					return null;
				}
			});
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		host.hideProgress();
		// Runs whether or not the deletes succeeded, so the list is always reloaded from the
		// database.
		host.refresh();
	}
}
