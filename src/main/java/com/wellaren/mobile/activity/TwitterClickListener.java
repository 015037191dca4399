/*
 * Click handler that delegates to FeedItemDetailActivity.shareOnTwitter for this activity, with
 * any exception logged rather than propagated.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class TwitterClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	TwitterClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			FeedItemDetailActivity.shareOnTwitter(activity);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
