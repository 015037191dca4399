package com.wellaren.mobile.manager;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

// The virtual feeds -1 Latest, -2 Unread, -3 Star, -4 Podcast with their counts from the database
public class SpecialFeedManager {

	private static final long DAY = 24L * 60L * 60L * 1000L;

	private final ApplicationContext appContext;
	private final List<Feed> feeds = new ArrayList<Feed>();

	public SpecialFeedManager(ApplicationContext appContext) {
		this.appContext = appContext;
		feeds.add(createFeed(-1L, R.string.latest));
		feeds.add(createFeed(-2L, R.string.unread));
		feeds.add(createFeed(-3L, R.string.star));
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

	// Item filter of each virtual feed
	private static String getFilter(long feedId) {
		if (feedId == -1L)
			return "PubDate > " + (System.currentTimeMillis() - DAY);
		if (feedId == -2L)
			return "(IsRead IS NULL OR IsRead = 0)";
		if (feedId == -3L)
			return "IsStar = 1";
		return "EnclosureLink IS NOT NULL";
	}

	// Recounts the total and unread items of the virtual feeds
	public void refresh() {
		for (Feed feed : feeds) {
			try {
				String where = " FROM FeedItem WHERE (IsDeleted IS NULL OR IsDeleted = 0) AND " + getFilter(feed.getFeedId().longValue());
				long total = appContext.dataManager.dbHelper.getFeedItemDao().queryRawValue("SELECT COUNT(1)" + where);
				long unread = appContext.dataManager.dbHelper.getFeedItemDao().queryRawValue("SELECT COUNT(1)" + where + " AND (IsRead IS NULL OR IsRead = 0)");
				feed.setTotalCount(total);
				feed.setUnreadCount(unread);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	public List<Feed> getFeeds() {
		return new ArrayList<Feed>(feeds);
	}
}
