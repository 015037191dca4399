package com.wellaren.mobile.base.ui;

import com.wellaren.mobile.data.Feed;

import java.util.Comparator;

final class FeedOrderComparator implements Comparator {
    final FeedListActivity host;

    FeedOrderComparator(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        Feed feed = (Feed) obj;
        Feed feed1 = (Feed) obj1;
        
        return (feed.getOrder() - feed1.getOrder());
    }
}
