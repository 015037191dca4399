/*
 * Click handler that steps FeedItemDetailActivity back one article via showPreviousItem;
 * exceptions are caught and logged.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class PreviousItemClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	PreviousItemClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.showPreviousItem();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
