/*
 * Base for the backup task: shows a progress dialog before the background work and dismisses it
 * after, while the activity it reports to can be swapped. outer stays fixed and supplies the
 * application context, activity may be replaced or null through attach, and done records that
 * onPostExecute has run. backupFolder and settingsFile give file locations used by the backup and
 * restore tasks.
 */
package com.wellaren.mobile.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.ErrorLogger;

import java.io.File;

abstract class BackupRestoreTask extends AsyncTask {
	final BackupRestoreActivity outer;
	BackupRestoreActivity activity;
	boolean done;

	BackupRestoreTask(BackupRestoreActivity outer, BackupRestoreActivity activity) {
		this.outer = outer;
		this.activity = activity;
	}

	/**
	 * Re-points the task at an activity. If the task already finished, that activity's progress
	 * dialog is dismissed at once, because onPostExecute will not run again.
	 */
	static void attach(BackupRestoreTask task, BackupRestoreActivity activity) {
		task.activity = activity;
		if (activity != null && task.done) {
			dismissProgress(activity);
		}
	}

	static void dismissProgress(BackupRestoreActivity activity) {
		try {
			if (activity != null && activity.progressShowing) {
				activity.dismissDialog(4);
				BackupRestoreActivity.resetProgressShowing(activity);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	static File backupFolder(ApplicationContext appContext) {
		return new File(Environment.getExternalStorageDirectory(), appContext.storageManager.backupFolder);
	}

	// The xml file behind the default SharedPreferences
	static File settingsFile(Context context) {
		return new File(context.getApplicationInfo().dataDir, "shared_prefs/" + context.getPackageName() + "_preferences.xml");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activity != null) {
			activity.showDialog(4);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		done = true;
		dismissProgress(activity);
	}
}
