package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class RefreshFeedClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	RefreshFeedClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// Errors are logged and the click then has no effect
			activity.refreshFeed();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
