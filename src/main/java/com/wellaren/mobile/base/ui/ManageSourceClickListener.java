/*
 * Opens ManageSourceActivity from a click and starts it for a result with request code 7, so the
 * host's onActivityResult is called when it returns.
 */
package com.wellaren.mobile.base.ui;

import android.content.Intent;
import android.view.View;

import com.wellaren.mobile.activity.ManageSourceActivity;

final class ManageSourceClickListener implements android.view.View.OnClickListener {
    final FeedListActivity host;

    ManageSourceClickListener(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(host, ManageSourceActivity.class);
        host.startActivityForResult(intent, 7);
    }
}
