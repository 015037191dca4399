/*
 * Writes each item's in-memory QueueOrder to its FeedItem row, one raw UPDATE per item, when call
 * is run.
 */
package com.wellaren.mobile.manager;

import com.j256.ormlite.dao.Dao;
import com.wellaren.mobile.data.FeedItem;

import java.util.List;
import java.util.concurrent.Callable;

// Stores the play list order the items hold in memory
public final class UpdateQueueCallable implements Callable<Void> {

	private final DataManager dataManager;
	private final List<FeedItem> feedItems;

	public UpdateQueueCallable(DataManager dataManager, List<FeedItem> feedItems) {
		this.dataManager = dataManager;
		this.feedItems = feedItems;
	}

	@Override
	public Void call() throws Exception {
		Dao<FeedItem, Long> feedItemDao = dataManager.dbHelper.getFeedItemDao();
		for (FeedItem feedItem : feedItems) {
			// Only QueueOrder is written; other fields of the item in memory are not saved here.
			feedItemDao.updateRaw("UPDATE FeedItem SET QueueOrder = ? WHERE FeedItemId = ?", String.valueOf(feedItem.getQueueOrder()),
					String.valueOf(feedItem.getFeedItemId()));
		}
		return null;
	}

}
