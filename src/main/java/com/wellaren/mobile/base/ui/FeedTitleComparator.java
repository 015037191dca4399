/*
 * Orders feeds by title. Negative-id feeds come first and count as equal to each other. Among the
 * remaining feeds, those with a null title come first, and the others are compared with
 * String.compareTo, which is case-sensitive.
 */
package com.wellaren.mobile.base.ui;

import com.wellaren.mobile.data.Feed;

import java.util.Comparator;

final class FeedTitleComparator implements Comparator<Feed> {
	final FeedListActivity owner;

	FeedTitleComparator(FeedListActivity owner) {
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
		// When item1 has a title and item2 has none, 1 is returned, so the untitled feed sorts
		// earlier.
		if (item2.getTitle() == null && item1.getTitle() != null)
			return 1;
		else if (item2.getTitle() != null && item1.getTitle() == null)
			return -1;
		else if (item2.getTitle() == null && item1.getTitle() == null)
			return 0;
		return item1.getTitle().compareTo(item2.getTitle());
	}
}
