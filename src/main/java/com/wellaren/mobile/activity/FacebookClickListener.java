/*
 * Click handler that delegates to the static shareOnFacebook of FeedItemDetailActivity for this
 * activity, logging any exception it throws.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class FacebookClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	FacebookClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			FeedItemDetailActivity.shareOnFacebook(activity);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
