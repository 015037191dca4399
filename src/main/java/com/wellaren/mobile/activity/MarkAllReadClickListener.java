/*
 * Calls the activity's markAllRead on click and logs any exception so it stays inside the click
 * handler.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class MarkAllReadClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	MarkAllReadClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.markAllRead();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
