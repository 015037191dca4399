package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Category;

import java.util.concurrent.Callable;

// Deletes the items (except the starred ones) of the category's feeds and recounts the feeds
public final class CategoryDeleteCallable implements Callable<Void> {

	private final DataManager dataManager;
	private final Category category;

	public CategoryDeleteCallable(DataManager dataManager, Category category) {
		this.dataManager = dataManager;
		this.category = category;
	}

	@Override
	public Void call() throws Exception {
		long categoryId = category.getCategoryId().longValue();
		dataManager.tombstoneItems(DataManager.NOT_STARRED + " AND " + DataManager.getCategoryFilter(categoryId));
		dataManager.refreshCategoryFeeds(categoryId);
		dataManager.purgeOrphanFileCaches();
		return null;
	}

}
