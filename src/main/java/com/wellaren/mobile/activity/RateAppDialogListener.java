/*
 * Accepts the rate prompt by opening the app's store listing through a market URI built from the
 * package name.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.wellaren.mobile.util.ErrorLogger;

final class RateAppDialogListener implements DialogInterface.OnClickListener {
	final FeedItemDetailActivity activity;

	RateAppDialogListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The prompt is marked done first, so it stays dismissed even if no app handles the
			// market link and startActivity throws.
			activity.appContext.preferences.setRatePromptDone();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.appContext.getPackageName()));
			activity.startActivity(intent);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
