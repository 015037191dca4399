package com.wellaren.mobile.activity;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.DatabaseHelper;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.FileUtils;

import java.io.File;

// Backs up the database and the settings to Database.db and AppSettings.xml in the backup folder
final class BackupTask extends BackupRestoreTask {

	BackupTask(BackupRestoreActivity outer, BackupRestoreActivity activity) {
		super(outer, activity);
	}

	/**
	 * TRUE only when both files were copied; a folder that cannot be created or any exception
	 * gives FALSE
	 */
	private Boolean backup() {
		try {
			File folder = backupFolder(outer.appContext);
			if (!folder.isDirectory() && !folder.mkdirs()) {
				return Boolean.FALSE;
			}

			// move what is still in the write-ahead log into the database file before copying it
			Cursor cursor = outer.appContext.dataManager.dbHelper.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
			try {
				cursor.moveToFirst();
			} finally {
				cursor.close();
			}

			FileUtils.copyFile(outer.appContext.getDatabasePath(DatabaseHelper.DATABASE_NAME), new File(folder, "Database.db"));

			// write the settings still held in memory to their file before copying it
			PreferenceManager.getDefaultSharedPreferences(outer.appContext).edit().commit();
			FileUtils.copyFile(settingsFile(outer.appContext), new File(folder, "AppSettings.xml"));
			return Boolean.TRUE;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return Boolean.FALSE;
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return backup();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			// Anything but TRUE, including null, counts as a failure
			if (Boolean.TRUE.equals(result)) {
				Toast.makeText(outer.appContext, R.string.backup_succeeded, Toast.LENGTH_LONG).show();
				// activity is null while detached; the toast still shows through the application
				// context
				if (activity != null) {
					activity.finish();
				}
			} else {
				Toast.makeText(outer.appContext, R.string.backup_failed, Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
