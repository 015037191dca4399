/*
 * Starts the playback manager's sleep timer with the minutes picked on the seek bar, confirms with
 * a toast that formats that number into sleep_timer_started, and closes the screen with result
 * code 1.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

final class SleepTimerStartListener implements View.OnClickListener {
	final SleepTimerActivity activity;

	SleepTimerStartListener(SleepTimerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		try {
			activity.app.playbackManager.setSleepTimer(true, activity.minutes);
			Toast.makeText(activity.app, activity.getString(R.string.sleep_timer_started, activity.minutes), Toast.LENGTH_LONG).show();
			activity.setResult(1);
			activity.finish();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
