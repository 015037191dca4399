/*
 * Opens the store listing of this app, built from a market URI plus the package name, in whatever
 * activity handles ACTION_VIEW; if none does, the exception is logged.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class HelpUsFirstClickListener implements View.OnClickListener {
	final HelpUsActivity activity;

	HelpUsFirstClickListener(HelpUsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
