/*
 * Starts a new backup task on each click and stores it in the activity's backupTask field,
 * replacing any earlier reference. The activity is passed as both constructor arguments.
 */
package com.wellaren.mobile.activity;

import android.view.View;

final class BackupClickListener implements View.OnClickListener {
    final BackupRestoreActivity activity;

    BackupClickListener( BackupRestoreActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick( View v ) {
    	activity.backupTask = new BackupTask(activity, activity);
    	activity.backupTask.execute();
    }
}
