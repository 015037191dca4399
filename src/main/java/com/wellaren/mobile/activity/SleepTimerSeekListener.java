/*
 * Mirrors the sleep-timer seek bar into SleepTimerActivity.minutes and a label at one unit of
 * progress per minute, so a progress of 30 shows "30" and the start button later uses 30.
 */
package com.wellaren.mobile.activity;

import android.widget.SeekBar;
import android.widget.TextView;

final class SleepTimerSeekListener implements SeekBar.OnSeekBarChangeListener {
	final SleepTimerActivity activity;
	final TextView label;

	SleepTimerSeekListener(SleepTimerActivity activity, TextView label) {
		this.activity = activity;
		this.label = label;
		// the seek bar starts at the minutes of the settings
		showMinutes(activity.app.preferences.getSleepTimerMinutes());
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		showMinutes(progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The field and the label are always set together, so the shown value and the started value
	 * never differ.
	 */
	private void showMinutes(int minutes) {
		activity.minutes = minutes;
		label.setText(String.valueOf(minutes));
	}
}
