/*
 * Prepares each page view as the view flow adds it: applies the theme colours, then attaches three
 * of the activity's shared listener fields to the page's buttons. Any failure is logged, so one
 * bad page does not stop the flow.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.ImageButton;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.viewflow.ViewFlow;

final class FeedItemViewAddedListener implements ViewFlow.ViewAddListener {
	final FeedItemDetailActivity activity;

	FeedItemViewAddedListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdded(View view) {
		try {
			FeedItemDetailActivity.FixThemeColor(activity, view);

			((ImageButton) view.findViewById(R.id.btnShare)).setOnClickListener(activity.refreshFeedListener);

			((ImageButton) view.findViewById(R.id.btnOpenInBrowser)).setOnClickListener(activity.downloadEnclosureListener);

			((ImageButton) view.findViewById(R.id.btnFullPage)).setOnClickListener(activity.markAllReadListener);

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
