package com.wellaren.mobile.manager;

import java.util.concurrent.Callable;

// Forgets the deleted items and the feeds' download state, so the next sync imports everything again
public final class ResetDataTransaction implements Callable<Void> {

	private final DataManager dataManager;

	public ResetDataTransaction(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	public Void call() throws Exception {
		dataManager.dbHelper.getFeedItemDao().updateRaw("DELETE FROM FeedItem WHERE IsDeleted = 1");
		dataManager.dbHelper.getFeedDao().updateRaw("UPDATE Feed SET StreamHash = '', HTTPLastModified = '', HTTPETag = ''");
		dataManager.refreshAllFeeds();
		return null;
	}

}
