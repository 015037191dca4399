/*
 * Click handler delegating to the static openInInstapaper of FeedItemDetailActivity; exceptions
 * thrown by it are caught and logged so the click returns normally.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class InstapaperClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	InstapaperClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			FeedItemDetailActivity.openInInstapaper(activity);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
