/*
 * Forwards a click to the host's onSearchRequested, the standard activity entry point for starting
 * a search.
 */
package com.wellaren.mobile.base.ui;

import android.view.View;

final class SearchClickListener implements android.view.View.OnClickListener {
    final FeedListActivity host;

    SearchClickListener(FeedListActivity feedlistactivity) {
        host = feedlistactivity;
    }

    @Override
    public final void onClick(View view) {
        host.onSearchRequested();
    }
}
