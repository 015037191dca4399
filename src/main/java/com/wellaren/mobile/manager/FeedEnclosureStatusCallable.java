package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;

import java.util.concurrent.Callable;

// Sets the enclosure download status of the items of the feed (or of the virtual feed) that are not downloaded yet
public final class FeedEnclosureStatusCallable implements Callable<Void> {

	private final DataManager dataManager;
	private final FeedItem.EnclosureStatusEnum status;
	private final Feed feed;

	public FeedEnclosureStatusCallable(DataManager dataManager, Feed feed, FeedItem.EnclosureStatusEnum status) {
		this.dataManager = dataManager;
		this.status = status;
		this.feed = feed;
	}

	@Override
	public Void call() throws Exception {
		dataManager.dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET EnclosureStatus = ? WHERE " + DataManager.NOT_DELETED
				+ " AND EnclosureLink IS NOT NULL AND (EnclosureStatus IS NULL OR EnclosureStatus <> 'DownloadCompleted') AND "
				+ DataManager.getFeedFilter(feed.getFeedId().longValue()), status.name());
		return null;
	}

}
