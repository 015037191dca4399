/*
 * Click handler forwarding to FeedItemDetailActivity.openInGoogleMobilizer for this activity;
 * failures are logged, not rethrown.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class GoogleClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	GoogleClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			FeedItemDetailActivity.openInGoogleMobilizer(activity);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
