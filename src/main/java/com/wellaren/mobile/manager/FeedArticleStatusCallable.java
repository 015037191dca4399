package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;

import java.util.concurrent.Callable;

// Sets the article download status of the items of the feed (or of the virtual feed) that are not downloaded yet
public final class FeedArticleStatusCallable implements Callable<Void> {

	private final DataManager dataManager;
	private final FeedItem.ArticleStatusEnum status;
	private final Feed feed;

	public FeedArticleStatusCallable(DataManager dataManager, Feed feed, FeedItem.ArticleStatusEnum status) {
		this.dataManager = dataManager;
		this.status = status;
		this.feed = feed;
	}

	@Override
	public Void call() throws Exception {
		dataManager.dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET ArticleStatus = ? WHERE " + DataManager.NOT_DELETED
				+ " AND (ArticleStatus IS NULL OR ArticleStatus <> 'DownloadCompleted') AND "
				+ DataManager.getFeedFilter(feed.getFeedId().longValue()), status.name());
		return null;
	}

}
