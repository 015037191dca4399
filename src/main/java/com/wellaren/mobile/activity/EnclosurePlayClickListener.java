/*
 * On click opens the enclosure of the current article via openEnclosure, passing the clicked view
 * along; exceptions are caught and logged.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class EnclosurePlayClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	EnclosurePlayClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.openEnclosure(v, activity.currentItem);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
