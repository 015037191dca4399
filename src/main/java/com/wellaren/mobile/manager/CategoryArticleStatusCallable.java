/*
 * In one UPDATE, sets ArticleStatus to the given value on the live items of the category's feeds
 * whose article is not yet downloaded.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.FeedItem;

import java.util.concurrent.Callable;

// Sets the article download status of the items of the category's feeds that are not downloaded yet
public final class CategoryArticleStatusCallable implements Callable<Void> {

	private final DataManager dataManager;
	private final FeedItem.ArticleStatusEnum status;
	private final Category category;

	public CategoryArticleStatusCallable(DataManager dataManager, FeedItem.ArticleStatusEnum status, Category category) {
		this.dataManager = dataManager;
		this.status = status;
		this.category = category;
	}

	@Override
	public Void call() throws Exception {
		// Deleted items and items with ArticleStatus 'DownloadCompleted' are skipped, so finished
		// downloads keep their state. A NULL status counts as not downloaded.
		dataManager.dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET ArticleStatus = ? WHERE " + DataManager.NOT_DELETED
				+ " AND (ArticleStatus IS NULL OR ArticleStatus <> 'DownloadCompleted') AND "
				+ DataManager.getCategoryFilter(category.getCategoryId().longValue()), status.name());
		return null;
	}

}
