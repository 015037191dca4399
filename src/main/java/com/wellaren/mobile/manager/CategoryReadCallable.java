/*
 * In one UPDATE, marks read the items of a category's feeds that the mark-read filter allows,
 * stamping them with the current time. It then recounts that category's feeds.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Category;

import java.util.concurrent.Callable;

// Marks the items of the category's feeds read and recounts the feeds
public final class CategoryReadCallable implements Callable<Void> {

	private final DataManager dataManager;
	private final Category category;

	public CategoryReadCallable(DataManager dataManager, Category category) {
		this.dataManager = dataManager;
		this.category = category;
	}

	@Override
	public Void call() throws Exception {
		long categoryId = category.getCategoryId().longValue();
		// getMarkReadFilter leaves out deleted and already read items. It also leaves out starred
		// items when the setting keeps them unread.
		dataManager.dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET IsRead = 1, ReadDate = ? WHERE " + dataManager.getMarkReadFilter()
				+ " AND " + DataManager.getCategoryFilter(categoryId), String.valueOf(System.currentTimeMillis()));
		// The recount runs after the update, so the stored unread counts reflect the new read
		// state.
		dataManager.refreshCategoryFeeds(categoryId);
		return null;
	}

}
