/*
 * Opens TranslateActivity for the current article with request code 21, passing its link in the
 * URL extra; a null link is passed along unchanged.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class TranslateClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	TranslateClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(activity, TranslateActivity.class);
			intent.putExtra("URL", activity.currentItem.getLink());
			activity.startActivityForResult(intent, 21);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
