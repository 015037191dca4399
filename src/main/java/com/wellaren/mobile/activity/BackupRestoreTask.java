package com.wellaren.mobile.activity;

import android.content.Context;
import android.os.Environment;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class BackupRestoreTask extends BackgroundTask {
	final BackupRestoreActivity outer;
	BackupRestoreActivity activity;
	boolean done;

	BackupRestoreTask(BackupRestoreActivity outer, BackupRestoreActivity activity) {
		this.outer = outer;
		this.activity = activity;
	}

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

	static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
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
