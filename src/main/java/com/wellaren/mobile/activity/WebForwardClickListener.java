/*
 * Steps the page view of WebActivity forward one history entry; with no later entry the click does
 * nothing.
 */
package com.wellaren.mobile.activity;

import android.view.View;

final class WebForwardClickListener implements View.OnClickListener {
	final WebActivity activity;

	WebForwardClickListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.webView.canGoForward()) {
			activity.webView.goForward();
		}
	}
}
