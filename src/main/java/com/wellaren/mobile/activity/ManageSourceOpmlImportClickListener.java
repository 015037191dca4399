/*
 * Reads the URL field of ManageSourceOpmlActivity, trims it and, if anything remains, hands it to
 * loadOpml; an empty or blank field is ignored without feedback.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class ManageSourceOpmlImportClickListener implements View.OnClickListener {
	final ManageSourceOpmlActivity activity;

	ManageSourceOpmlImportClickListener(ManageSourceOpmlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			String url = activity.urlInput.getText().toString().trim();
			if (url.length() > 0) {
				ManageSourceOpmlActivity.loadOpml(activity, url);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
