/*
 * Passes each click to the activity's enclosure download for the current item, along with the
 * clicked view, and logs any exception instead of letting it leave the click handler.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class EnclosureDownloadClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	EnclosureDownloadClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.downloadEnclosure(v, activity.currentItem);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
