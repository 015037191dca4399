/*
 * Orders feeds by publication date, newest first. Feeds with a negative id still come first and
 * count as equal to each other; a missing date counts as time 0, so undated feeds sort last.
 */
package com.wellaren.mobile.base.ui;

import com.wellaren.mobile.data.Feed;

import java.util.Comparator;

final class FeedPubDateDescComparator implements Comparator<Feed> {
	final FeedListActivity owner;

	FeedPubDateDescComparator(FeedListActivity owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(Feed item1, Feed item2) {
		// The negative-id rule matches the ascending comparator and is not reversed.
		if (item1.getFeedId() < 0 && item2.getFeedId() >= 0)
			return -1;
		else if (item1.getFeedId() >= 0 && item2.getFeedId() < 0)
			return 1;
		else if (item1.getFeedId() < 0 && item2.getFeedId() < 0)
			return 0;

		long item1Time = 0;
		if (item1.getPubDate() != null)
			item1Time = item1.getPubDate().getTime();

		long item2Time = 0;
		if (item2.getPubDate() != null)
			item2Time = item2.getPubDate().getTime();

		// The operands are swapped compared with the ascending comparator. For times 5000 and
		// 3000, item2 minus item1 is -2000, which returns -1, so the 5000 feed comes first.
		if ((item2Time - item1Time) == 0)
			return 0;
		else if ((item2Time - item1Time) > 0)
			return 1;
		else
			return -1;
	}
}
