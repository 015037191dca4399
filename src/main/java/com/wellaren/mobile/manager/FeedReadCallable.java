package com.wellaren.mobile.manager;

import java.util.concurrent.Callable;

// Marks the items of the feed (or of the virtual feed) read and recounts
public final class FeedReadCallable implements Callable<Void> {

	private final DataManager dataManager;
	private final long feedId;

	public FeedReadCallable(DataManager dataManager, long feedId) {
		this.dataManager = dataManager;
		this.feedId = feedId;
	}

	@Override
	public Void call() throws Exception {
		dataManager.dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET IsRead = 1, ReadDate = ? WHERE " + dataManager.getMarkReadFilter()
				+ " AND " + DataManager.getFeedFilter(feedId), String.valueOf(System.currentTimeMillis()));
		dataManager.refreshFeed(feedId);
		return null;
	}

}
