package com.wellaren.mobile.activity;

import android.view.View;

final class BackupRestoreClickListener implements View.OnClickListener {
    final BackupRestoreActivity activity;

    BackupRestoreClickListener( BackupRestoreActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick( View arg0 ) {
    	activity.restoreDatabaseTask = new RestoreDatabaseTask(activity, activity);
    	activity.restoreDatabaseTask.execute(new Void[0]);
    }
}
