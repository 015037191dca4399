package com.wellaren.mobile.manager;

import java.util.concurrent.Callable;

// Empties the feed (or the virtual feed) as DeleteFeedCallable does, so its counts start again from the starred items
public final class FeedCountResetCallable implements Callable<Void> {

	private final DataManager dataManager;
	private final long feedId;

	public FeedCountResetCallable(DataManager dataManager, long feedId) {
		this.dataManager = dataManager;
		this.feedId = feedId;
	}

	@Override
	public Void call() throws Exception {
		return new DeleteFeedCallable(dataManager, feedId).call();
	}

}
