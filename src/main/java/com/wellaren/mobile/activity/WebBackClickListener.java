/*
 * Steps the page view of WebActivity back one history entry; with no earlier entry the click does
 * nothing.
 */
package com.wellaren.mobile.activity;

import android.view.View;

final class WebBackClickListener implements View.OnClickListener {
	final WebActivity activity;

	WebBackClickListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.webView.canGoBack()) {
			activity.webView.goBack();
		}
	}
}
