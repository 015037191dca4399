package com.wellaren.mobile.manager;

import java.util.concurrent.Callable;

// Deletes the items (except the starred ones) of every feed as DeleteFeedCallable does for all items (feed id 0); the subscriptions stay
public final class DeleteAllFeedsTransaction implements Callable<Void> {

	private final DataManager dataManager;

	public DeleteAllFeedsTransaction(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	public Void call() throws Exception {
		return new DeleteFeedCallable(dataManager, 0L).call();
	}

}
