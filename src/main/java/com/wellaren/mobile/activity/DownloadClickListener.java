/*
 * On click asks FeedItemDetailActivity to download the current enclosure through
 * downloadEnclosure; any exception is logged instead of propagating.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class DownloadClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	DownloadClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.downloadEnclosure();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
