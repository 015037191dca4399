/*
 * Orders feeds by their order value, ascending.
 */
package com.wellaren.mobile.base.ui;

import com.wellaren.mobile.data.Feed;

import java.util.Comparator;

final class FeedOrderComparator implements Comparator {
    final FeedListActivity host;

    FeedOrderComparator(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final int compare(Object item1, Object item2) {
        Feed feed = (Feed) item1;
        Feed feed1 = (Feed) item2;
        
        // Order 4 against order 1 gives 3, so the feed with order 1 comes first.
        return (feed.getOrder() - feed1.getOrder());
    }
}
