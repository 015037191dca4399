/*
 * Clears every download. It reads all FileCache rows and deletes them, then deletes completed
 * enclosure files, drops downloaded article text and resets statuses. Last, it removes the cached
 * files of the rows it read.
 */
package com.wellaren.mobile.manager;

import com.j256.ormlite.dao.Dao;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FileCache;

import java.util.List;
import java.util.concurrent.Callable;

// Forgets the downloaded articles, enclosures and images, and deletes their files
public final class ClearCachesTransaction implements Callable<Void> {

	private final DataManager dataManager;

	public ClearCachesTransaction(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	public Void call() throws Exception {
		Dao<FileCache, Long> fileCacheDao = dataManager.dbHelper.getFileCacheDao();
		// The rows are read before the DELETE because deleteCacheFiles needs their names and types
		// afterwards.
		List<FileCache> fileCaches = fileCacheDao.queryForAll();
		fileCacheDao.updateRaw("DELETE FROM FileCache");
		dataManager.deleteEnclosureFiles("1 = 1");
		Dao<FeedItem, Long> feedItemDao = dataManager.dbHelper.getFeedItemDao();
		feedItemDao.updateRaw("UPDATE FeedItem SET Article = NULL, ArticleStatus = 'None' WHERE ArticleStatus = 'DownloadCompleted'");
		feedItemDao.updateRaw("UPDATE FeedItem SET EnclosureStatus = 'None' WHERE EnclosureStatus = 'DownloadCompleted'");
		// This step runs last. With the table already empty, no remaining row names any of the
		// listed files, so each one is removed.
		dataManager.deleteCacheFiles(fileCaches);
		return null;
	}

}
