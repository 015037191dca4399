/*
 * Opens the feed for a tapped child row of the expandable list, picking the host category by group
 * position and then its feed by child position.
 */
package com.wellaren.mobile.base.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.wellaren.mobile.data.Feed;

final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final FeedListActivity host;

    ChildClickListener(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView expandablelistview, View view, int groupPosition,
            int childPosition, long childId) {
        try {
            final Feed feed = host.categories.get(groupPosition).getFeeds().get(childPosition);

            host.openFeed(feed);

            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
