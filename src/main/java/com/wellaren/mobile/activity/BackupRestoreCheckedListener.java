/*
 * Forwards each checked-state change of a compound button to the activity's updateButtonStates,
 * whichever button changed and whatever its new state.
 */
package com.wellaren.mobile.activity;

import android.widget.CompoundButton;

final class BackupRestoreCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final BackupRestoreActivity activity;

	BackupRestoreCheckedListener(BackupRestoreActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.updateButtonStates();
	}
}
