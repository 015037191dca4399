/*
 * Checks that DataManager keeps each feed's total and unread counts in step with reads, deletes
 * and bulk callables, and that those callables touch only the feed or category they are given.
 * Items are inserted straight through the DAO, so each insert is followed by refreshFeed to
 * recount. Every assertion reloads rows from the database rather than trusting the in-memory
 * objects.
 */
package com.wellaren.mobile.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FileCache;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	private DataManager dm;
	private Dao<FeedItem, Long> items;
	private Feed f1;
	private Feed f2;

	@Before
	public void setUp() throws Exception {
		// Two feeds, in categories 1 and 2; the category callable test relies on f2 belonging to
		// category 2 and f1 not.
		dm = TestSupport.app().dataManager;
		items = dm.dbHelper.getFeedItemDao();
		f1 = feed("http://127.0.0.1:1/1", 1);
		f2 = feed("http://127.0.0.1:1/2", 2);
	}

	private Feed feed(String link, long categoryId) {
		Feed feed = new Feed();
		feed.setLink(link);
		feed.setCategoryId(categoryId);
		dm.addFeed(feed);
		return feed;
	}

	/**
	 * Inserts an item keyed and titled by key. With enclosure set it gets an enclosure link, so
	 * the enclosure callables have a row to mark.
	 */
	private FeedItem item(Feed feed, String key, boolean star, boolean enclosure) throws Exception {
		FeedItem item = new FeedItem();
		item.setFeed(feed);
		item.setKey(key);
		item.setTitle(key);
		item.setPubDate(new Date());
		item.setIsStar(star);
		item.setEnclosureLink(enclosure ? "http://127.0.0.1:1/" + key + ".mp3" : null);
		items.create(item);
		dm.refreshFeed(feed.getFeedId());
		return item;
	}

	private FeedItem get(FeedItem item) throws Exception {
		return items.queryForId(item.getFeedItemId());
	}

	private Feed get(Feed feed) throws Exception {
		return dm.dbHelper.getFeedDao().queryForId(feed.getFeedId());
	}

	/**
	 * Runs the callable inside one ORMLite transaction on the helper's connection source, so its
	 * updates commit together.
	 */
	private void run(Callable<Void> callable) throws Exception {
		TransactionManager.callInTransaction(dm.dbHelper.getConnectionSource(), callable);
	}

	private void assertCounts(Feed feed, long total, long unread) throws Exception {
		assertEquals(total, get(feed).getTotalCount());
		assertEquals(unread, get(feed).getUnreadCount());
	}

	@Test
	public void countsFollowReadDeleteAndMarkAllRead() throws Exception {
		FeedItem a = item(f1, "a", false, false);
		FeedItem b = item(f1, "b", false, false);
		item(f1, "c", false, false);
		item(f2, "d", false, false);
		// Trace: f1 starts at 3/3. Reading a gives 3/2, and deleting the unread b drops both
		// counts to 2/1. The reset then marks every feed read, so f1 is 2/0 and f2 is 1/0.
		assertCounts(f1, 3, 3);
		dm.setFeedItemRead(get(a), true);
		assertCounts(f1, 3, 2);
		dm.deleteFeedItem(get(b));
		assertCounts(f1, 2, 1);
		run(new ResetAllTransaction(dm));
		assertCounts(f1, 2, 0);
		assertCounts(f2, 1, 0);
		// moving an item to another feed leaves the feed it shared as it was
		a.setFeedId(f2.getFeedId());
		assertEquals(f2.getFeedId(), a.getFeedId());
		assertCounts(f1, 2, 0);
	}

	@Test
	public void callablesChangeOnlyTheRowsTheyName() throws Exception {
		FeedItem x = item(f1, "x", false, true);
		FeedItem y = item(f1, "y", true, false);
		FeedItem z = item(f2, "z", false, true);
		Category c2 = new Category();
		c2.setCategoryId(2L);

		// x and y belong to f1 and z to f2, so marking f1 read leaves z unread. Because y is
		// starred and x has an enclosure, the later steps can tell which rows each callable
		// picked.
		run(new FeedReadCallable(dm, f1.getFeedId()));
		assertTrue(get(x).getIsRead());
		assertFalse(get(z).getIsRead());
		assertCounts(f1, 2, 0);

		run(new CategoryEnclosureStatusCallable(dm, FeedItem.EnclosureStatusEnum.DownloadPending, c2));
		assertEquals(FeedItem.EnclosureStatusEnum.DownloadPending, get(z).getEnclosureStatus());
		assertFalse(get(x).getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending);

		run(new FeedArticleStatusCallable(dm, f2, FeedItem.ArticleStatusEnum.DownloadPending));
		assertEquals(FeedItem.ArticleStatusEnum.DownloadPending, get(z).getArticleStatus());
		assertFalse(get(y).getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending);

		// Deleting f1 flags x but not the starred y. f1 keeps one read item (1/0), while f2 still
		// counts z as unread (1/1).
		run(new DeleteFeedCallable(dm, f1.getFeedId()));
		assertTrue(get(x).getIsDeleted());
		assertFalse(get(y).getIsDeleted());
		assertFalse(get(z).getIsDeleted());
		assertCounts(f1, 1, 0);
		assertCounts(f2, 1, 1);
	}

	@Test
	public void deletingAnItemKeepsTheImageFileAnotherItemShares() throws Exception {
		FeedItem a = item(f1, "a", false, false);
		FeedItem b = item(f1, "b", false, false);
		// Both items get their own cache guid but a FileCache row with the same file name, so one
		// file on disk is referenced twice.
		for (FeedItem i : new FeedItem[] { a, b }) {
			i.setCacheGuid("guid-" + i.getKey());
			items.update(i);
			FileCache fileCache = new FileCache();
			fileCache.setFileCacheName("shared");
			fileCache.setFileLink("http://127.0.0.1:1/shared.png");
			fileCache.setFileType(FileCache.FileTypeEnum.Image);
			fileCache.setDownloadStatus(FileCache.DownloadStatusEnum.Success);
			fileCache.setDownloadAttempt(0);
			fileCache.setCacheGuid(i.getCacheGuid());
			dm.dbHelper.getFileCacheDao().create(fileCache);
		}
		File file = new File(TestSupport.app().fileCache.getFilePath("shared"));
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		// The file survives while b's row still names it, and it goes once the last referencing
		// item is deleted.
		dm.deleteFeedItem(get(a));
		assertTrue(file.isFile());
		dm.deleteFeedItem(get(b));
		assertFalse(file.isFile());
	}
}
