/*
 * Holds a fixed list of virtual Feed objects built once in the constructor, each with a negative
 * id, a title from string resources and category -1, and fills in their total and unread counts
 * from FeedItem rows whenever refresh is called.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

// The virtual feeds -1 Latest, -2 Unread, -3 Star, -4 Podcast with their counts from the database
public class SpecialFeedManager {

	private final ApplicationContext appContext;
	private final List<Feed> feeds = new ArrayList<Feed>();

	public SpecialFeedManager(ApplicationContext appContext) {
		this.appContext = appContext;
		feeds.add(createFeed(-1L, R.string.latest));
		feeds.add(createFeed(-2L, R.string.unread));
		feeds.add(createFeed(-3L, R.string.star));
		// The podcast feed is added only if podcasts were enabled when this manager was built.
		if (appContext.config.isPodcastEnabled())
			feeds.add(createFeed(-4L, R.string.podcast));
	}

	private Feed createFeed(long feedId, int titleId) {
		Feed feed = new Feed();
		feed.setFeedId(Long.valueOf(feedId));
		feed.setTitle(appContext.getString(titleId));
		feed.setLink("");
		feed.setCategoryId(-1L);
		return feed;
	}

	// Recounts the total and unread items of the virtual feeds
	public void refresh() {
		for (Feed feed : feeds) {
			try {
				String where = " FROM FeedItem WHERE " + DataManager.NOT_DELETED + " AND " + DataManager.getFeedFilter(feed.getFeedId().longValue());
				long total = appContext.dataManager.dbHelper.getFeedItemDao().queryRawValue("SELECT COUNT(1)" + where);
				long unread = appContext.dataManager.dbHelper.getFeedItemDao().queryRawValue("SELECT COUNT(1)" + where + " AND " + DataManager.UNREAD);
				feed.setTotalCount(total);
				feed.setUnreadCount(unread);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * Callers get a copy of the list, so they cannot add or remove feeds, but the Feed objects are
	 * shared and show later refresh results.
	 */
	public List<Feed> getFeeds() {
		return new ArrayList<Feed>(feeds);
	}
}
