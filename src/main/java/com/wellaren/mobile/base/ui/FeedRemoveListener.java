/*
 * On the positive button, deletes a feed through the data manager, removes it from the host's
 * in-memory lists and then refreshes. It is removed from the category list if one is shown and
 * from the flat feed adapter if that exists.
 */
package com.wellaren.mobile.base.ui;

import android.content.DialogInterface;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;

import java.util.Iterator;

final class FeedRemoveListener implements android.content.DialogInterface.OnClickListener {
    final FeedListActivity host;

    final Feed feed;

    FeedRemoveListener(FeedListActivity activity, Feed feed) {
        host = activity;
        this.feed = feed;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
        default:
            break;

        case DialogInterface.BUTTON1:
            // The delete runs on the calling thread, before any list is touched.
            host.applicationContext.dataManager.deleteFeed(feed);

            if ((host.categoryAdapter != null) && (host.categories != null)) {
                Iterator iterator = host.categories.iterator();

                while (iterator.hasNext()) {
                    Category category = (Category) iterator.next();
                    Feed feed1 = category.getFeedByFeedId(feed.getFeedId());
                    if (feed1 != null) {
                        category.getFeeds().remove(feed1);
                        // Only the first category that holds the feed id is changed, because the
                        // loop stops there.
                        break;
                    }
                }
            }

            if (host.feedAdapter != null) {
                host.feedAdapter.remove(host.findFeedById(feed.getFeedId()));
            }

            host.refresh();
            break;

        }
    }
}
