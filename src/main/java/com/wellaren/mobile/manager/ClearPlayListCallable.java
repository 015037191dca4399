/*
 * Empties the play list by clearing IsQueued on every queued item. The items' QueueOrder values
 * are left unchanged.
 */
package com.wellaren.mobile.manager;

import java.util.concurrent.Callable;

// Takes every item out of the play list
public final class ClearPlayListCallable implements Callable<Void> {

	private final DataManager dataManager;

	public ClearPlayListCallable(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	public Void call() throws Exception {
		dataManager.dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET IsQueued = 0 WHERE IsQueued <> 0");
		return null;
	}

}
