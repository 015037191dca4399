package com.wellaren.mobile.base.ui;

import com.j256.ormlite.misc.TransactionManager;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// Marks every article of the current list unread
final class MarkAllUnreadTask extends BackgroundTask {
	final FeedItemListActivity host;
	private List<FeedItem> items;

	MarkAllUnreadTask(FeedItemListActivity activity) {
		host = activity;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		host.showProgress();
		items = new ArrayList<FeedItem>();
		if (host.feedItemAdapter != null) {
			for (int i = 0; i < host.feedItemAdapter.getCount(); i++) {
				items.add(host.feedItemAdapter.getItem(i));
			}
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		try {
			final DataManager dataManager = host.appContext.dataManager;
			TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					for (FeedItem feedItem : items) {
						if (feedItem.getIsRead()) {
							feedItem.setIsRead(false);
							dataManager.setFeedItemRead(feedItem, false);
						}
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
		host.updateTitleBar();
		host.refreshView();
		host.hideProgress();
	}
}
