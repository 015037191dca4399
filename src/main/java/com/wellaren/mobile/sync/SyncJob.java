/*
 * Runs one sync on whatever thread executes it: an optional orphan purge, then FeedUpdater for
 * each feed, then Downloader's article, image and enclosure passes. Cancellation works by
 * generation: isCancelled asks the manager whether this job's generation is cancelled. It is
 * checked before starting and before each feed, and the Downloader receives this job as its
 * Cancellable. Failures are logged rather than thrown, and jobFinished runs in finally, so the
 * manager learns of the end even after an error.
 */
package com.wellaren.mobile.sync;

import com.j256.ormlite.dao.Dao;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.SyncManager;
import com.wellaren.mobile.net.HttpConnector;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

// One update run: the feeds (one or all), then the queued articles, images and enclosures
public final class SyncJob implements Runnable, HttpConnector.Cancellable {
	private final ApplicationContext context;
	private final SyncManager manager;
	/**
	 * Null means every feed.
	 */
	private final Long feedId;
	private final boolean purgeFileCaches;
	private final boolean manual;
	private final int generation;

	public SyncJob(ApplicationContext context, SyncManager manager, Long feedId, boolean purgeFileCaches, boolean manual,
			int generation) {
		this.context = context;
		this.manager = manager;
		this.feedId = feedId;
		this.purgeFileCaches = purgeFileCaches;
		this.manual = manual;
		this.generation = generation;
	}

	public boolean isCancelled() {
		return manager.isCancelled(generation);
	}

	public void run() {
		try {
			if (isCancelled()) {
				return;
			}
			Dao<Feed, Long> feedDao = context.dataManager.dbHelper.getFeedDao();
			if (purgeFileCaches) {
				context.dataManager.purgeOrphanFileCaches();
			}
			List<Feed> feeds = new ArrayList<Feed>();
			if (feedId == null) {
				// The last update time is recorded only for runs over all feeds, and at their
				// start.
				context.preferences.setLastUpdateTime(System.currentTimeMillis());
				feeds.addAll(feedDao.queryForAll());
			} else {
				Feed feed = feedDao.queryForId(feedId);
				if (feed != null) {
					feeds.add(feed);
				}
			}

			FeedUpdater updater = new FeedUpdater(context);
			Downloader downloader = new Downloader(context, this);
			int newItems = 0;
			for (Feed feed : feeds) {
				if (isCancelled()) {
					break;
				}
				// Feeds marked to skip auto update are left out only in automatic all-feed runs;
				// manual runs and single-feed runs update them.
				if (feedId == null && !manual && feed.getIsSkipAutoUpdate()) {
					continue;
				}
				try {
					newItems += updater.update(feed);
				} catch (Exception ex) {
					// a feed that fails leaves the others updating
					ErrorLogger.log(ex);
				}
			}
			// Broadcast once the feeds are done, even with nothing new, before the slower
			// downloads start.
			manager.broadcastUpdate(feedId);
			if (newItems > 0) {
				manager.notifyNewItems(newItems);
			}

			// Each pass has its own try so one failing pass does not stop the rest; image
			// downloads are not counted, so they alone never cause the second broadcast.
			int downloads = 0;
			try {
				downloads += downloader.downloadArticles();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			try {
				downloader.downloadImages();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			try {
				downloads += downloader.downloadEnclosures();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			if (downloads > 0) {
				manager.broadcastUpdate(feedId);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} finally {
			manager.jobFinished();
		}
	}
}
