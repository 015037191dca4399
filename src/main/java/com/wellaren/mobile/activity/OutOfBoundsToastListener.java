/*
 * Shows a short toast when the view flow is swiped past either end of the articles.
 */
package com.wellaren.mobile.activity;

import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.viewflow.ViewFlow;

final class OutOfBoundsToastListener implements ViewFlow.OutOfBoundListener {
	final FeedItemDetailActivity activity;

	OutOfBoundsToastListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOutOfBound(int direction) {
		try {
			// A positive direction selects the out_of_articles_less message; zero and negative
			// values both select out_of_articles_more.
			if (direction > 0) {
				Toast.makeText(activity.appContext, activity.getString(R.string.out_of_articles_less), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity.appContext, activity.getString(R.string.out_of_articles_more), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
