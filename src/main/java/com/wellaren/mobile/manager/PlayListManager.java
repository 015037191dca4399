package com.wellaren.mobile.manager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Puts podcast items (items with an enclosure) into the play list queue, oldest first,
 * after the items already queued.
 */
public class PlayListManager {

	private final ApplicationContext appContext;

	public PlayListManager(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	/** Queues every podcast item of the feed; append = false replaces the current queue. */
	public void addFeed(Long feedId, boolean append) {
		queue(feedId, false, true, append);
	}

	/**
	 * Queues the podcast items of all feeds: only those with a downloaded enclosure if downloadedOnly,
	 * read ones too if includeRead; append = false replaces the current queue.
	 */
	public void addAll(boolean downloadedOnly, boolean includeRead, boolean append) {
		queue(null, downloadedOnly, includeRead, append);
	}

	/** Empties the play list. */
	public void clear() {
		try {
			DataManager dataManager = appContext.dataManager;
			TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(),
					new ClearPlayListCallable(dataManager));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void queue(Long feedId, boolean downloadedOnly, boolean includeRead, final boolean append) {
		try {
			final Dao<FeedItem, Long> dao = appContext.dataManager.dbHelper.getFeedItemDao();

			StringBuilder sql = new StringBuilder("SELECT FeedItemId FROM FeedItem WHERE IFNULL(IsDeleted, 0) = 0 AND EnclosureLink IS NOT NULL");
			List<String> args = new ArrayList<String>();
			if (append) {
				sql.append(" AND IFNULL(IsQueued, 0) = 0");
			}
			if (feedId != null) {
				sql.append(" AND FeedId = ?");
				args.add(String.valueOf(feedId));
			}
			if (downloadedOnly) {
				sql.append(" AND EnclosureStatus = '").append(FeedItem.EnclosureStatusEnum.DownloadCompleted.name()).append("'");
			}
			if (!includeRead) {
				sql.append(" AND IFNULL(IsRead, 0) = 0");
			}
			sql.append(" ORDER BY PubDate ASC, FeedItemId ASC");

			final List<Long> ids = new ArrayList<Long>();
			GenericRawResults<String[]> results = dao.queryRaw(sql.toString(), args.toArray(new String[args.size()]));
			try {
				for (String[] row : results) {
					ids.add(Long.valueOf(row[0]));
				}
			} finally {
				results.close();
			}

			// numbers the items after the current queue (or, when not appending, as the only queued items)
			TransactionManager.callInTransaction(appContext.dataManager.dbHelper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					long order = 0;
					if (append) {
						order = dao.queryRawValue("SELECT IFNULL(MAX(QueueOrder), 0) FROM FeedItem WHERE IsQueued = 1");
					} else {
						dao.updateRaw("UPDATE FeedItem SET IsQueued = 0 WHERE IsQueued <> 0");
					}
					for (Long id : ids) {
						order++;
						dao.updateRaw("UPDATE FeedItem SET IsQueued = 1, QueueOrder = ? WHERE FeedItemId = ?", String.valueOf(order),
								String.valueOf(id));
					}
					return null;
				}
			});
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
