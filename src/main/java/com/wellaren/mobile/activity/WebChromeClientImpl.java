/*
 * Drives the progress indicator of WebActivity from page loading: any progress below 100 shows it
 * and reaching 100 hides it, so 40 then 100 shows it and then hides it.
 */
package com.wellaren.mobile.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.wellaren.mobile.util.ErrorLogger;

final class WebChromeClientImpl extends WebChromeClient {
	final WebActivity activity;

	WebChromeClientImpl(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		try {
			if (newProgress < 100) {
				WebActivity.showProgress(activity);
			} else {
				WebActivity.hideProgress(activity);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
