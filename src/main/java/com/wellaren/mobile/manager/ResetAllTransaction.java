package com.wellaren.mobile.manager;

import java.util.concurrent.Callable;

// Marks every item read and recounts the feeds, as FeedReadCallable does for all items (feed id 0)
public final class ResetAllTransaction implements Callable<Void> {

	private final DataManager dataManager;

	public ResetAllTransaction(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	public Void call() throws Exception {
		return new FeedReadCallable(dataManager, 0L).call();
	}

}
