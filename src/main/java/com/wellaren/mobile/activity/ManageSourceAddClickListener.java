/*
 * Opens ManageSourceChoiceActivity for result with request code 8; the caller's onActivityResult
 * must match that code, and the chooser returns the picked row index as result code.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class ManageSourceAddClickListener implements View.OnClickListener {
	final ManageSourceActivity activity;

	ManageSourceAddClickListener(ManageSourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.startActivityForResult(new Intent(activity, ManageSourceChoiceActivity.class), 8);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
