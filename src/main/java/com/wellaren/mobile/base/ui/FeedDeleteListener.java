package com.wellaren.mobile.base.ui;

import android.content.DialogInterface;

import com.wellaren.mobile.data.Feed;

/**
 * Dialog click handler that starts a ResetFeedCountsTask for the captured feed when the positive
 * button is pressed; any other button does nothing.
 */
final class FeedDeleteListener implements android.content.DialogInterface.OnClickListener {
    final FeedListActivity host;
    /**
     * The feed chosen when the dialog was built, passed as the task's only argument.
     */
    final Feed feed;

    FeedDeleteListener(FeedListActivity activity, Feed feed) {
        host = activity;
        this.feed = feed;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
        default:
            break;

        case DialogInterface.BUTTON1:
            (new ResetFeedCountsTask(host)).execute(new Feed[] {feed});
            break;
        }
    }
}
