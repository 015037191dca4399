/*
 * Opens CommentsActivity with the current article's comments link as the "feedurl" extra. Nothing
 * happens when the article has no comments link, and errors are logged.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class CommentsClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	CommentsClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (activity.currentItem.getCommentsLink() != null) {
				Intent intent = new Intent(activity, CommentsActivity.class);
				intent.putExtra("feedurl", activity.currentItem.getCommentsLink());
				activity.startActivity(intent);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
