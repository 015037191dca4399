/*
 * Passes each click to the activity's static markUnread helper. Unlike the sibling listeners, it
 * catches no exceptions.
 */
package com.wellaren.mobile.activity;

import android.view.View;

final class MarkUnreadClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	MarkUnreadClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FeedItemDetailActivity.markUnread(activity);
	}
}
