package com.wellaren.mobile.manager;

import com.j256.ormlite.dao.Dao;
import com.wellaren.mobile.data.FeedItem;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Marks the given items queued, numbering them after the current queue
 * (or, when not appending, as the only queued items).
 */
final class QueueItemsCallable implements Callable<Void> {
	private final Dao<FeedItem, Long> dao;
	private final List<Long> ids;
	private final boolean append;

	QueueItemsCallable(Dao<FeedItem, Long> dao, List<Long> ids, boolean append) {
		this.dao = dao;
		this.ids = ids;
		this.append = append;
	}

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
}
