/*
 * Starts the clean-up for CleanUpActivity: buttons b1 and b2 are disabled first so it cannot be
 * launched twice, then a CleanUpTask is executed.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

final class FirstButtonClickListener implements View.OnClickListener {
	final CleanUpActivity activity;

	FirstButtonClickListener(CleanUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.findViewById(R.id.b1).setEnabled(false);
			activity.findViewById(R.id.b2).setEnabled(false);
			new CleanUpTask(activity).execute();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
