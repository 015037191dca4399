package com.wellaren.mobile.manager;

import java.util.concurrent.Callable;

// Deletes the items (except the starred ones) of the feed (or of the virtual feed) and recounts
public final class FeedCountResetCallable implements Callable<Void> {

	private final DataManager dataManager;
	private final long feedId;

	public FeedCountResetCallable(DataManager dataManager, long feedId) {
		this.dataManager = dataManager;
		this.feedId = feedId;
	}

	@Override
	public Void call() throws Exception {
		dataManager.tombstoneItems(DataManager.NOT_STARRED + " AND " + DataManager.getFeedFilter(feedId));
		dataManager.refreshFeed(feedId);
		dataManager.purgeOrphanFileCaches();
		return null;
	}

}
