/*
 * Wraps the app's ORMLite database helper. It builds raw SQL filters over FeedItem, Feed, Category
 * and FileCache and runs them, often inside transactions. Deleting an item leaves a tombstone:
 * IsDeleted = 1 with FeedId and Key kept. The unread and total counts stored on Feed rows are
 * recomputed with RECOUNT after changes. Cached files are tied to items and feeds by CacheGuid.
 * Files are removed through deleteCacheFiles and deleteEnclosureFiles, and purgeOrphanFileCaches
 * drops rows that no live item or feed owns. Most methods log SQLException and return an empty or
 * null result instead of throwing.
 */
package com.wellaren.mobile.manager;

import android.database.DatabaseUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.FeedListType;
import com.wellaren.mobile.context.FeedSortOrder;
import com.wellaren.mobile.context.SortMode;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.DatabaseHelper;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.holder.ItemInfo;
import com.wellaren.mobile.model.ChoiceItem;
import com.wellaren.mobile.model.ConfigItem;
import com.wellaren.mobile.model.SourceItem;
import com.wellaren.mobile.util.ErrorLogger;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

// The gateway to the SQLite database: feeds, categories, items, file caches and their counts
public class DataManager {

	/**
	 * One day in milliseconds (86,400,000). It sets the window of the Latest virtual feed.
	 */
	static final long DAY = 24L * 60L * 60L * 1000L;

	/**
	 * IFNULL treats a NULL flag as 0, so a row with no value counts as not deleted, not starred
	 * and unread.
	 */
	static final String NOT_DELETED = "IFNULL(IsDeleted, 0) = 0";
	static final String NOT_STARRED = "IFNULL(IsStar, 0) = 0";
	static final String UNREAD = "IFNULL(IsRead, 0) = 0";
	/**
	 * Clears a deleted item's content and takes it out of the play list, but keeps FeedId, Key and
	 * CacheGuid. Title becomes '' rather than NULL. Because purgeOrphanFileCaches ignores deleted
	 * items, the tombstone's file rows become orphans.
	 */
	static final String TOMBSTONE = "IsDeleted = 1, IsQueued = 0, Author = NULL, CommentsLink = NULL, Description = NULL, "
			+ "EnclosureCurrentPosition = NULL, EnclosureDuration = NULL, EnclosureLength = NULL, EnclosureLink = NULL, "
			+ "EnclosureType = NULL, Thumbnail = NULL, Snippet = NULL, Link = NULL, Article = NULL, Title = ''";
	/**
	 * Recomputes UnreadCount and TotalCount of Feed rows from their live items only. Callers
	 * append a WHERE clause to limit which feeds are recounted.
	 */
	static final String RECOUNT = "UPDATE Feed SET "
			+ "UnreadCount = (SELECT COUNT(1) FROM FeedItem WHERE FeedItem.FeedId = Feed.FeedId AND IFNULL(FeedItem.IsRead, 0) = 0 AND IFNULL(FeedItem.IsDeleted, 0) = 0), "
			+ "TotalCount = (SELECT COUNT(1) FROM FeedItem WHERE FeedItem.FeedId = Feed.FeedId AND IFNULL(FeedItem.IsDeleted, 0) = 0)";

	public ApplicationContext context;
	public DatabaseHelper dbHelper;

	/**
	 * Each instance takes a reference to the shared helper, and close releases that reference.
	 * Call close once per instance.
	 */
	public DataManager(ApplicationContext context) {
		this.context = context;
		dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	public void close() {
		OpenHelperManager.releaseHelper();
	}

	// Item filter of a feed id: a real feed, or one of the virtual feeds -1 Latest, -2 Unread, -3 Star, -4 Podcast; 0 = all
	static String getFeedFilter(long feedId) {
		// Example: getFeedFilter(-1) at time T gives "PubDate > T - 86400000". Zero, or a negative
		// id other than -1 to -4, falls through to "1 = 1" and matches every item.
		if (feedId > 0) {
			return "FeedId = " + feedId;
		} else if (feedId == -1L) {
			return "PubDate > " + (System.currentTimeMillis() - DAY);
		} else if (feedId == -2L) {
			return UNREAD;
		} else if (feedId == -3L) {
			return "IsStar = 1";
		} else if (feedId == -4L) {
			return "EnclosureLink IS NOT NULL";
		}
		return "1 = 1";
	}

	static String getCategoryFilter(long categoryId) {
		// Matches items whose feed belongs to the category at the time the statement runs.
		return "FeedId IN (SELECT FeedId FROM Feed WHERE CategoryId = " + categoryId + ")";
	}

	// Filter of the items a bulk "mark read" may touch
	String getMarkReadFilter() {
		// When the mark-unread-on-star setting is on, starred items are left out, so a bulk
		// mark-read keeps them unread.
		return context.preferences.isMarkUnreadOnStar() ? UNREAD + " AND " + NOT_DELETED + " AND " + NOT_STARRED : UNREAD + " AND " + NOT_DELETED;
	}

	// ---- Queries

	public List<Feed> getFeeds() {
		try {
			// On error this returns an empty list, so callers cannot tell a failed query from
			// having no feeds.
			return dbHelper.getFeedDao().queryForAll();
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
			return new ArrayList<Feed>();
		}
	}

	public Feed getFeedByLink(String link) {
		try {
			List<Feed> feeds = dbHelper.getFeedDao().queryForEq(Feed.COLUMN_LINK, link);
			// Only the first match is used. addFeed refuses a link that is already stored.
			return feeds.size() > 0 ? feeds.get(0) : null;
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
			return null;
		}
	}

	public boolean contains(String link) {
		return getFeedByLink(link) != null;
	}

	public void delete(String link) {
		Feed feed = getFeedByLink(link);
		if (feed != null) {
			deleteFeed(feed);
		}
	}

	public List<Category> getCategories() {
		try {
			return dbHelper.getCategoryDao().queryForAll();
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
			return new ArrayList<Category>();
		}
	}

	public List<Category> getCategoriesByName(String name) {
		try {
			return dbHelper.getCategoryDao().queryForEq(Category.COLUMN_NAME, name);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
			return new ArrayList<Category>();
		}
	}

	public Category getCategoryById(Long categoryId) {
		try {
			// Returns null both when no row has the id and when the query fails.
			return dbHelper.getCategoryDao().queryForId(categoryId);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
			return null;
		}
	}

	public FeedItem getFeedItem(long feedItemId) {
		try {
			return dbHelper.getFeedItemDao().queryForId(feedItemId);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
			return null;
		}
	}

	public List<FileCache> getFileCaches(String cacheGuid) {
		try {
			return dbHelper.getFileCacheDao().queryForEq(FileCache.COLUMN_CACHE_GUID, cacheGuid);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
			return new ArrayList<FileCache>();
		}
	}

	// Items of a list screen: a feed, a category, a tab or a search
	public List<FeedItem> getFeedItems(FeedListType type, Long feedId, Long categoryId, String query) {
		// Deleted items are excluded first, and every other condition is ANDed on after it.
		StringBuilder where = new StringBuilder(NOT_DELETED);
		// feedId wins over categoryId. A negative feedId selects a virtual feed through
		// getFeedFilter.
		if (feedId != null) {
			where.append(" AND ").append(getFeedFilter(feedId.longValue()));
		} else if (categoryId != null) {
			where.append(" AND ").append(getCategoryFilter(categoryId.longValue()));
		}
		// The list type adds its own filter on top. A Latest list for feed 5 becomes
		// "IFNULL(IsDeleted, 0) = 0 AND FeedId = 5 AND PubDate > now - DAY".
		if (type == FeedListType.Latest) {
			where.append(" AND ").append(getFeedFilter(-1L));
		} else if (type == FeedListType.Unread) {
			where.append(" AND ").append(UNREAD);
		} else if (type == FeedListType.Star) {
			where.append(" AND IsStar = 1");
		} else if (type == FeedListType.Podcast) {
			where.append(" AND EnclosureLink IS NOT NULL");
		} else if (type == FeedListType.Search) {
			// sqlEscapeString wraps the pattern in quotes and doubles any single quotes. A % or _
			// typed in the query still acts as a LIKE wildcard. A null query becomes '%%' and
			// matches every title.
			String like = DatabaseUtils.sqlEscapeString("%" + (query == null ? "" : query) + "%");
			where.append(" AND (Title LIKE ").append(like).append(" OR Description LIKE ").append(like).append(")");
		}
		// The unread-only setting does not apply to Star and Search lists, so those lists also
		// show read items.
		if (type != FeedListType.Star && type != FeedListType.Search && context.preferences.isShowUnreadOnly()) {
			where.append(" AND ").append(UNREAD);
		}
		// Any sort order other than PubDateAscending shows the newest items first.
		String order = context.preferences.getFeedSortOrder() == FeedSortOrder.PubDateAscending ? "PubDate ASC" : "PubDate DESC";
		return queryFeedItems(where.toString(), order);
	}

	public List<FeedItem> getPlayListItems() {
		return queryFeedItems(NOT_DELETED + " AND EnclosureLink IS NOT NULL AND IsQueued = 1", getPlayListOrder("QueueOrder ASC"));
	}

	public List<FeedItem> getPodcastItems() {
		return queryFeedItems(NOT_DELETED + " AND EnclosureLink IS NOT NULL", getPlayListOrder("PubDate DESC"));
	}

	private String getPlayListOrder(String userDefined) {
		// The play list sort setting overrides the caller's order unless it is user-defined. In
		// that case the play list uses QueueOrder and the podcast list uses newest first.
		SortMode sortMode = context.preferences.getPlayListSortMode();
		if (sortMode == SortMode.PubDateAscending) {
			return "PubDate ASC";
		} else if (sortMode == SortMode.PubDateDescending) {
			return "PubDate DESC";
		}
		return userDefined;
	}

	// Items whose (FeedId, Key) already exists with a lower id
	public List<FeedItem> findDuplicateFeedItems() {
		// For each (FeedId, Key), the row with the lowest FeedItemId is kept, and all later copies
		// are returned, oldest id first. Tombstoned rows count in the grouping.
		return queryFeedItems("FeedItemId NOT IN (SELECT MIN(FeedItemId) FROM FeedItem GROUP BY FeedId, Key)", "FeedItemId ASC");
	}

	private List<FeedItem> queryFeedItems(String where, String order) {
		try {
			QueryBuilder<FeedItem, Long> queryBuilder = dbHelper.getFeedItemDao().queryBuilder();
			// The filter and order are inserted as raw SQL with no bound parameters.
			queryBuilder.where().raw(where);
			queryBuilder.orderByRaw(order);
			return queryBuilder.query();
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
			return new ArrayList<FeedItem>();
		}
	}

	// ---- Feeds and categories

	public boolean addFeed(Feed feed) {
		try {
			// A feed without a link, or with a link already stored, is refused by returning false.
			if (feed.getLink() == null || getFeedByLink(feed.getLink()) != null) {
				return false;
			}
			if (feed.getCacheGuid() == null) {
				// Gives the feed a 32-character guid (a UUID without its four dashes), which ties
				// its FileCache rows to it.
				feed.setCacheGuid(UUID.randomUUID().toString().replace("-", ""));
			}
			// create returns the number of rows inserted, so 1 means success.
			return dbHelper.getFeedDao().create(feed) == 1;
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	public void updateFeed(Feed feed) {
		try {
			dbHelper.getFeedDao().update(feed);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	// Unsubscribes: removes the feed, its items, its widgets and the cached files of its items
	public void deleteFeed(final Feed feed) {
		try {
			final long feedId = feed.getFeedId().longValue();
			// The file-cache purge runs only after this transaction commits, so it sees the feed
			// and its items gone.
			TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// Enclosure files are removed before the item rows because their names come
					// from those rows' links.
					deleteEnclosureFiles("FeedId = " + feedId);
					Dao<FeedItem, Long> feedItemDao = dbHelper.getFeedItemDao();
					// Items are deleted outright rather than tombstoned, since the feed itself is
					// removed.
					feedItemDao.updateRaw("DELETE FROM FeedItem WHERE FeedId = " + feedId);
					feedItemDao.updateRaw("DELETE FROM Widget WHERE FeedId = " + feedId);
					dbHelper.getFeedDao().deleteById(Long.valueOf(feedId));
					return null;
				}
			});
			purgeOrphanFileCaches();
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	public void addCategory(Category category) {
		try {
			Dao<Category, Long> categoryDao = dbHelper.getCategoryDao();
			// Orders of 32767 and above are ignored when finding the highest. The new category
			// goes one past that value, capped at 32766. With orders 1, 4 and 32767 the new order
			// is 5; with no categories it is 1.
			long order = categoryDao.queryRawValue("SELECT IFNULL(MAX([Order]), 0) FROM Category WHERE [Order] < 32767");
			category.setOrder((int) Math.min(order + 1, 32766));
			// Categories start expanded.
			category.setIsExpand(true);
			categoryDao.create(category);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	public void updateCategory(Category category) {
		try {
			dbHelper.getCategoryDao().update(category);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	// Removes a category; its feeds move to the default category 0
	public void deleteCategory(final Category category) {
		final long categoryId = category.getCategoryId().longValue();
		// Ids 0 and -1 are never deleted. Id 0 is where the feeds of a deleted category go.
		if (categoryId == 0L || categoryId == -1L) {
			return;
		}
		try {
			TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// Feeds are moved before the category row is deleted, inside the same
					// transaction, so no feed is left pointing at the removed category.
					dbHelper.getFeedDao().updateRaw("UPDATE Feed SET CategoryId = 0 WHERE CategoryId = " + categoryId);
					dbHelper.getCategoryDao().deleteById(Long.valueOf(categoryId));
					return null;
				}
			});
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	// ---- Counts

	public void refreshFeed(long feedId) {
		try {
			// An id of 0 or below (all items, or a virtual feed) recounts every feed, because
			// those lists span several feeds.
			if (feedId > 0) {
				dbHelper.getFeedDao().updateRaw(RECOUNT + " WHERE FeedId = " + feedId);
			} else {
				refreshAllFeeds();
			}
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	public void refreshCategoryFeeds(long categoryId) {
		try {
			dbHelper.getFeedDao().updateRaw(RECOUNT + " WHERE CategoryId = " + categoryId);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	public void refreshAllFeeds() {
		try {
			dbHelper.getFeedDao().updateRaw(RECOUNT);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	private void refreshFeedOf(FeedItem item) {
		// Items without a feed id get no recount.
		if (item.getFeedId() != null) {
			refreshFeed(item.getFeedId().longValue());
		}
	}

	// ---- Items

	public void setFeedItemRead(FeedItem item, boolean read) {
		try {
			// Marking unread sets ReadDate to NULL. Flags and ids are passed as bound string
			// parameters.
			dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET IsRead = ?, ReadDate = ? WHERE FeedItemId = ?", read ? "1" : "0",
					read ? String.valueOf(System.currentTimeMillis()) : null, String.valueOf(item.getFeedItemId()));
			// The in-memory flag changes only if the update did not throw.
			item.setIsRead(read);
			refreshFeedOf(item);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	// Marks the items read (starred ones stay unread when the setting keeps them)
	public void markFeedItemsRead(final List<FeedItem> items) {
		// A null list does nothing.
		if (items == null) {
			return;
		}
		try {
			final boolean keepStarred = context.preferences.isMarkUnreadOnStar();
			TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Dao<FeedItem, Long> feedItemDao = dbHelper.getFeedItemDao();
					String now = String.valueOf(System.currentTimeMillis());
					for (FeedItem item : items) {
						// Skips items that are read in memory, and starred items when the setting
						// keeps them unread. The UNREAD condition in the SQL keeps a row already
						// read in the database from getting a new ReadDate.
						if (item.getIsRead() || (keepStarred && item.getIsStar())) {
							continue;
						}
						feedItemDao.updateRaw("UPDATE FeedItem SET IsRead = 1, ReadDate = ? WHERE " + UNREAD + " AND FeedItemId = ?", now,
								String.valueOf(item.getFeedItemId()));
						item.setIsRead(true);
					}
					// Each distinct feed is recounted once, inside the same transaction.
					refreshFeedsOf(items);
					return null;
				}
			});
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	// Writes the read state held in memory by the items
	public void updateFeedItems(final List<FeedItem> items) {
		try {
			TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Dao<FeedItem, Long> feedItemDao = dbHelper.getFeedItemDao();
					String now = String.valueOf(System.currentTimeMillis());
					for (FeedItem item : items) {
						// Read items get a ReadDate only if they are still unread in the database.
						// Unread items are reset only if IsRead is 1. Rows already in the wanted
						// state are left untouched.
						if (item.getIsRead()) {
							feedItemDao.updateRaw("UPDATE FeedItem SET IsRead = 1, ReadDate = ? WHERE " + UNREAD + " AND FeedItemId = ?", now,
									String.valueOf(item.getFeedItemId()));
						} else {
							feedItemDao.updateRaw("UPDATE FeedItem SET IsRead = 0, ReadDate = NULL WHERE IsRead = 1 AND FeedItemId = ?",
									String.valueOf(item.getFeedItemId()));
						}
					}
					refreshFeedsOf(items);
					return null;
				}
			});
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	private void refreshFeedsOf(List<FeedItem> items) {
		// Collects the distinct feed ids in the order first met and recounts each feed once.
		List<Long> feedIds = new ArrayList<Long>();
		for (FeedItem item : items) {
			Long feedId = item.getFeedId();
			if (feedId != null && !feedIds.contains(feedId)) {
				feedIds.add(feedId);
				refreshFeed(feedId.longValue());
			}
		}
	}

	public void setFeedItemStarred(long feedItemId, boolean starred) {
		try {
			dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET IsStar = ? WHERE FeedItemId = ?", starred ? "1" : "0",
					String.valueOf(feedItemId));
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	// Puts the item at the end of the play list, or takes it out
	public void setQueued(FeedItem item, boolean queued) {
		try {
			Dao<FeedItem, Long> feedItemDao = dbHelper.getFeedItemDao();
			if (queued) {
				// The next queue position is one past the highest among queued items. With orders
				// 3 and 7 queued, the new item gets 8; with nothing queued it gets 1.
				long order = feedItemDao.queryRawValue("SELECT IFNULL(MAX(QueueOrder), 0) + 1 FROM FeedItem WHERE IsQueued = 1");
				feedItemDao.updateRaw("UPDATE FeedItem SET IsQueued = 1, QueueOrder = ? WHERE FeedItemId = ?", String.valueOf(order),
						String.valueOf(item.getFeedItemId()));
				item.setQueueOrder(order);
			} else {
				// Leaving the queue keeps the old QueueOrder, and only IsQueued changes.
				feedItemDao.updateRaw("UPDATE FeedItem SET IsQueued = 0 WHERE FeedItemId = ?", String.valueOf(item.getFeedItemId()));
			}
			// The in-memory item changes only when the database update did not throw.
			item.setIsQueued(queued);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	public void updateEnclosureStatus(long feedItemId, FeedItem.EnclosureStatusEnum status) {
		updateStatus("EnclosureStatus", feedItemId, status);
	}

	public void updateArticleStatus(long feedItemId, FeedItem.ArticleStatusEnum status) {
		updateStatus("ArticleStatus", feedItemId, status);
	}

	private void updateStatus(String column, long feedItemId, Enum<?> status) {
		try {
			// column is one of the two names passed by the methods above. The status is stored by
			// its enum name.
			dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET " + column + " = ? WHERE FeedItemId = ?", status.name(),
					String.valueOf(feedItemId));
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	public void deleteFeedItem(FeedItem item) {
		try {
			// The item is tombstoned rather than removed. Its feed is then recounted, and file
			// rows no longer owned by a live item are purged.
			tombstoneItems("FeedItemId = " + item.getFeedItemId());
			item.setIsDeleted(true);
			refreshFeedOf(item);
			purgeOrphanFileCaches();
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	// Deletes the items matching the filter but keeps FeedId and Key, so the next sync does not add them again
	public int tombstoneItems(String where) throws SQLException {
		// Enclosure files are deleted first, while the rows still hold their links, because
		// TOMBSTONE clears EnclosureLink. Both statements add NOT_DELETED, so items already
		// tombstoned are left alone. The return value is the number of items tombstoned.
		deleteEnclosureFiles(NOT_DELETED + " AND " + where);
		return dbHelper.getFeedItemDao().updateRaw("UPDATE FeedItem SET " + TOMBSTONE + " WHERE " + NOT_DELETED + " AND " + where);
	}

	// ---- Bulk actions on the list shown (feed id of the list; negative = virtual feed, 0 = all items)

	public void deleteAllFeedsFor(long feedId) {
		try {
			TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new DeleteFeedCallable(this, feedId));
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	public void clearCachesFor(final long feedId) {
		try {
			// Rows are collected inside the transaction, and their files are deleted after it
			// commits. If the transaction rolls back, the files stay in place.
			final List<FileCache> fileCaches = new ArrayList<FileCache>();
			TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					String where = NOT_DELETED + " AND " + getFeedFilter(feedId);
					// FileCache rows are chosen through the CacheGuid values of the list's live
					// items, and guids held only by Feed rows are not included.
					String guids = "CacheGuid IN (SELECT CacheGuid FROM FeedItem WHERE " + where + " AND CacheGuid IS NOT NULL)";
					Dao<FileCache, Long> fileCacheDao = dbHelper.getFileCacheDao();
					QueryBuilder<FileCache, Long> queryBuilder = fileCacheDao.queryBuilder();
					queryBuilder.where().raw(guids);
					fileCaches.addAll(queryBuilder.query());
					fileCacheDao.updateRaw("DELETE FROM FileCache WHERE " + guids);
					deleteEnclosureFiles(where);
					Dao<FeedItem, Long> feedItemDao = dbHelper.getFeedItemDao();
					// Only completed downloads lose their article text or have their status reset
					// to 'None'. Pending or failed downloads keep their state.
					feedItemDao.updateRaw("UPDATE FeedItem SET Article = NULL, ArticleStatus = 'None' WHERE ArticleStatus = 'DownloadCompleted' AND " + where);
					feedItemDao.updateRaw("UPDATE FeedItem SET EnclosureStatus = 'None' WHERE EnclosureStatus = 'DownloadCompleted' AND " + where);
					return null;
				}
			});
			deleteCacheFiles(fileCaches);
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	// Forgets the deleted items and the download state of the list's feeds, so the next sync imports them again
	public void resetDataFor(final long feedId) {
		try {
			TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// A real id names one feed, and 0 means all feeds. A virtual id means every
					// feed with a live item in that list; -3, for example, selects every feed that
					// has a starred item.
					String feeds = feedId > 0 ? "FeedId = " + feedId
							: feedId == 0 ? "1 = 1" : "FeedId IN (SELECT FeedId FROM FeedItem WHERE " + NOT_DELETED + " AND " + getFeedFilter(feedId) + ")";
					// Removing the tombstones of these feeds drops the only record that the
					// deleted items were seen.
					dbHelper.getFeedItemDao().updateRaw("DELETE FROM FeedItem WHERE IsDeleted = 1 AND " + feeds);
					// Sets the stored hash and HTTP validators to '' rather than NULL.
					dbHelper.getFeedDao().updateRaw("UPDATE Feed SET StreamHash = '', HTTPLastModified = '', HTTPETag = '' WHERE " + feeds);
					// All feeds are recounted because a virtual id can span many feeds.
					refreshAllFeeds();
					return null;
				}
			});
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	// ---- File caches

	// Removes the FileCache rows no item or feed owns any more, and their files
	public void purgeOrphanFileCaches() {
		try {
			// A row is an orphan when its CacheGuid appears on no live item and no feed, so
			// tombstoned items do not count as owners. A row whose CacheGuid is NULL never matches
			// NOT IN and is not purged.
			String orphans = "CacheGuid NOT IN (SELECT CacheGuid FROM FeedItem WHERE " + NOT_DELETED
					+ " AND CacheGuid IS NOT NULL UNION ALL SELECT CacheGuid FROM Feed WHERE CacheGuid IS NOT NULL)";
			Dao<FileCache, Long> fileCacheDao = dbHelper.getFileCacheDao();
			QueryBuilder<FileCache, Long> queryBuilder = fileCacheDao.queryBuilder();
			queryBuilder.where().raw(orphans);
			List<FileCache> fileCaches = queryBuilder.query();
			// The rows are read before the DELETE, so their names and types are still known when
			// the files are removed.
			if (fileCaches.size() > 0) {
				fileCacheDao.updateRaw("DELETE FROM FileCache WHERE " + orphans);
				deleteCacheFiles(fileCaches);
			}
		} catch (SQLException ex) {
			ErrorLogger.log(ex);
		}
	}

	// Deletes the cached files of the FileCache rows, except those a remaining row still names (items share images)
	void deleteCacheFiles(List<FileCache> fileCaches) throws SQLException {
		Dao<FileCache, Long> fileCacheDao = dbHelper.getFileCacheDao();
		for (FileCache fileCache : fileCaches) {
			String name = fileCache.getFileCacheName();
			// Runs after the rows are deleted, so a name still listed in FileCache belongs to
			// another owner and its file stays. For example, if two items share a.jpg and one is
			// purged, the other's row keeps the file.
			if (fileCacheDao.queryRawValue("SELECT COUNT(1) FROM FileCache WHERE FileCacheName = ?", name) > 0) {
				continue;
			}
			// The type chooses the cache. FavIcon uses the icon cache and Podcast uses the file
			// manager. Any other type, null included, is deleted from both the image cache and the
			// scaled image cache.
			if (fileCache.getFileType() == FileCache.FileTypeEnum.FavIcon) {
				deleteFile(context.iconCache, name);
			} else if (fileCache.getFileType() == FileCache.FileTypeEnum.Podcast) {
				deleteFile(context.fileManager, name);
			} else {
				deleteFile(context.fileCache, name);
				deleteFile(context.scaledCache, name);
			}
		}
	}

	// Deletes the downloaded enclosures of the items matching the filter
	void deleteEnclosureFiles(String where) throws SQLException {
		GenericRawResults<String[]> results = dbHelper.getFeedItemDao().queryRaw(
				"SELECT EnclosureLink FROM FeedItem WHERE EnclosureStatus = 'DownloadCompleted' AND EnclosureLink IS NOT NULL AND " + where);
		try {
			for (String[] row : results) {
				// A temporary FeedItem is built only to get the enclosure's file name from
				// getEnclosureLinkMD5.
				FeedItem item = new FeedItem();
				item.setEnclosureLink(row[0]);
				deleteFile(context.fileManager, item.getEnclosureLinkMD5());
			}
		} finally {
			// The raw results are closed even if a file deletion throws. An error while closing is
			// logged, not thrown.
			try {
				results.close();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	private static void deleteFile(BitmapCache cache, String name) {
		File file = new File(cache.getFilePath(name));
		// A missing path or a directory is skipped silently. Only a failed delete of an existing
		// file is logged.
		if (file.isFile() && !file.delete()) {
			ErrorLogger.log("Cannot delete " + file.getAbsolutePath());
		}
	}

	// ---- Subscriptions from the source lists (checked = subscribed)

	public void setSubscribed(String link, String title, boolean subscribed) {
		Feed feed = getFeedByLink(link);
		// Subscribing to an unknown link adds a feed in category 0. For a known link, only a
		// changed, non-empty title is saved. Unsubscribing calls deleteFeed, which removes the
		// feed's items, widgets and files.
		if (subscribed) {
			if (feed == null) {
				feed = new Feed();
				feed.setLink(link);
				feed.setTitle(title);
				feed.setCategoryId(0L);
				addFeed(feed);
			} else if (title != null && title.length() > 0 && !title.equals(feed.getTitle())) {
				feed.setTitle(title);
				updateFeed(feed);
			}
		} else if (feed != null) {
			deleteFeed(feed);
		}
	}

	public void setSubscribed(SourceItem item) {
		// A blank or whitespace-only title falls back to the source's name.
		setSubscribed(item.url, item.title != null && item.title.trim().length() > 0 ? item.title : item.name, item.starred);
	}

	public void setSubscribed(ChoiceItem item) {
		setSubscribed(item.url, item.title, item.checked);
	}

	public void setSubscribed(ConfigItem item) {
		setSubscribed(item.url, item.getTitle(), item.isChecked());
	}

	public void setSubscribed(ItemInfo item) {
		setSubscribed(item.value, item.name, item.enabled);
	}

	// Subscribes to the sources the publisher configured for this build (the config's source list)
	public void saveToken(final String userToken) throws Exception {
		final List<SourceItem> sources = new SourceManager(context).getConfigSources();
		// All sources are applied in one transaction. A feed that cannot be added throws, which
		// rolls back the work done for earlier sources.
		TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				Dao<Category, Long> categoryDao = dbHelper.getCategoryDao();
				for (SourceItem source : sources) {
					long categoryId = 0L;
					// A non-empty tag names the category: an existing category with that name is
					// reused, or a new one is created. Sources without a tag go to category 0.
					if (source.tag != null && source.tag.length() > 0) {
						List<Category> categories = categoryDao.queryForEq(Category.COLUMN_NAME, source.tag);
						Category category;
						if (categories.size() > 0) {
							category = categories.get(0);
						} else {
							category = new Category();
							category.setName(source.tag);
							addCategory(category);
						}
						categoryId = category.getCategoryId().longValue();
					}
					String title = source.title != null && source.title.length() > 0 ? source.title : source.name;
					Feed feed = getFeedByLink(source.url);
					if (feed == null) {
						feed = new Feed();
						feed.setLink(source.url);
						feed.setTitle(title);
						feed.setCategoryId(categoryId);
						// Feeds added here start with automatic article and enclosure downloads
						// turned off.
						feed.setIsDownloadNewArticle(false);
						feed.setIsDownloadNewEnclosure(false);
						if (!addFeed(feed)) {
							throw new SQLException("Cannot add " + source.url);
						}
					} else {
						// An existing feed is retitled and moved to the source's category, and its
						// download settings stay as they were.
						feed.setTitle(title);
						feed.setCategoryId(categoryId);
						updateFeed(feed);
					}
				}
				return null;
			}
		});
	}

}
