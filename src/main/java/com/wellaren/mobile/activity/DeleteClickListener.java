/*
 * Deletes the article that FeedItemDetailActivity currently shows by handing it to deleteFeedItem;
 * exceptions are logged rather than thrown into the click dispatch.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class DeleteClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	DeleteClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.deleteFeedItem(activity.currentItem);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
