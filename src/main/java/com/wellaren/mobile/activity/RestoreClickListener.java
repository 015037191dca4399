/*
 * On each click, starts a new RestoreSettingsTask for the backup activity and stores it in the
 * activity's restoreSettingsTask field, replacing any earlier reference.
 */
package com.wellaren.mobile.activity;

import android.view.View;

final class RestoreClickListener implements android.view.View.OnClickListener
{

	final BackupRestoreActivity activity;

	RestoreClickListener(BackupRestoreActivity backuprestoreactivity)
	{
		super();
		activity = backuprestoreactivity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.restoreSettingsTask = new RestoreSettingsTask(activity, activity);
		activity.restoreSettingsTask.execute();
	}
}
