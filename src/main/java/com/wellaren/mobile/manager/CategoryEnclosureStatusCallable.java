/*
 * In one UPDATE, sets EnclosureStatus to the given value on the live items of the category's feeds
 * that have an enclosure not yet downloaded.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.FeedItem;

import java.util.concurrent.Callable;

// Sets the enclosure download status of the items of the category's feeds that are not downloaded yet
public final class CategoryEnclosureStatusCallable implements Callable<Void> {

	private final DataManager dataManager;
	private final FeedItem.EnclosureStatusEnum status;
	private final Category category;

	public CategoryEnclosureStatusCallable(DataManager dataManager, FeedItem.EnclosureStatusEnum status, Category category) {
		this.dataManager = dataManager;
		this.status = status;
		this.category = category;
	}

	@Override
	public Void call() throws Exception {
		// Only live items with an enclosure link and an unfinished download change. A NULL status
		// counts as unfinished, and a completed file keeps its 'DownloadCompleted' mark.
		dataManager.dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET EnclosureStatus = ? WHERE " + DataManager.NOT_DELETED
				+ " AND EnclosureLink IS NOT NULL AND (EnclosureStatus IS NULL OR EnclosureStatus <> 'DownloadCompleted') AND "
				+ DataManager.getCategoryFilter(category.getCategoryId().longValue()), status.name());
		return null;
	}

}
