package com.wellaren.mobile.manager;

import java.util.concurrent.Callable;

// Marks every item read and recounts the feeds
public final class ResetAllTransaction implements Callable<Void> {

	private final DataManager dataManager;

	public ResetAllTransaction(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	public Void call() throws Exception {
		dataManager.dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET IsRead = 1, ReadDate = ? WHERE " + dataManager.getMarkReadFilter(),
				String.valueOf(System.currentTimeMillis()));
		dataManager.refreshAllFeeds();
		return null;
	}

}
