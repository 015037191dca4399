/*
 * Orders feeds by unread count, fewest first, with negative-id feeds ahead of all others.
 */
package com.wellaren.mobile.base.ui;

import com.wellaren.mobile.data.Feed;

import java.util.Comparator;

final class FeedUnreadAscComparator implements Comparator<Feed> {
	final FeedListActivity owner;

	FeedUnreadAscComparator(FeedListActivity owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(Feed item1, Feed item2) {
		if (item1.getFeedId() < 0 && item2.getFeedId() >= 0)
			return -1;
		else if (item1.getFeedId() >= 0 && item2.getFeedId() < 0)
			return 1;
		else if (item1.getFeedId() < 0 && item2.getFeedId() < 0)
			return 0;
		// With counts 3 and 7 the result is -4, so the feed with 3 unread comes first.
		return (int) (item1.getUnreadCount() - item2.getUnreadCount());
	}
}
