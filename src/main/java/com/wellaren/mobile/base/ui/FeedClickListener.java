package com.wellaren.mobile.base.ui;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

/**
 * Opens the feed for a tapped row of a flat feed list, taking the Feed from the adapter at that
 * position.
 */
final class FeedClickListener implements android.widget.AdapterView.OnItemClickListener {
    final FeedListActivity host;

    FeedClickListener(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        try {
            Feed feed = (Feed) adapterview.getItemAtPosition(i);
            host.openFeed(feed);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
