/*
 * Opens PlayListActivity from a click with a plain startActivity, so no result comes back to the
 * host.
 */
package com.wellaren.mobile.base.ui;

import android.content.Intent;
import android.view.View;

import com.wellaren.mobile.activity.PlayListActivity;

final class PlayListClickListener implements android.view.View.OnClickListener {
    final FeedListActivity host;

    PlayListClickListener(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(host, PlayListActivity.class);
        host.startActivity(intent);
    }
}
