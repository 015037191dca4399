/*
 * Cancel button of the sleep timer screen: closes it with RESULT_CANCELED and sets nothing else.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.view.View;

final class SleepTimerCancelListener implements View.OnClickListener {
	final SleepTimerActivity activity;

	SleepTimerCancelListener(SleepTimerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
