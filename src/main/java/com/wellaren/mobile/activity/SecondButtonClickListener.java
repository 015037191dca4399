/*
 * Second button of the clean-up screen: closes it with RESULT_CANCELED; any exception is logged.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class SecondButtonClickListener implements View.OnClickListener {
	final CleanUpActivity activity;

	SecondButtonClickListener(CleanUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
