package com.wellaren.mobile.manager;

import java.util.concurrent.Callable;

// Deletes the items (except the starred ones) of every feed; the subscriptions stay
public final class DeleteAllFeedsTransaction implements Callable<Void> {

	private final DataManager dataManager;

	public DeleteAllFeedsTransaction(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	public Void call() throws Exception {
		dataManager.tombstoneItems(DataManager.NOT_STARRED);
		dataManager.refreshAllFeeds();
		dataManager.purgeOrphanFileCaches();
		return null;
	}

}
