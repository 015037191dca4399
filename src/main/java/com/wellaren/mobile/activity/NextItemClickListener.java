/*
 * Click handler that advances FeedItemDetailActivity to the next article via showNextItem, logging
 * any exception instead of letting it escape.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.ImageView;

import com.wellaren.mobile.util.ErrorLogger;

final class NextItemClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	NextItemClickListener(FeedItemDetailActivity activity, ImageView nextButton) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.showNextItem();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
