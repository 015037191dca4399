/*
 * Mirrors BackupRestoreTask's dialog handling: a progress dialog is shown before the work and
 * dismissed after, and attach lets a new activity take over, with done telling it the work already
 * ended. restore checks that both backup files exist, then rewrites the default SharedPreferences
 * from the settings copy. After that it swaps in the database copy between closing and recreating
 * the data manager. On success the app's launch activity is started in a fresh task.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.DatabaseHelper;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.FileUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

// Restores the database and the settings from Database.db and AppSettings.xml in the backup folder
final class RestoreSettingsTask extends AsyncTask {
	final BackupRestoreActivity outer;
	BackupRestoreActivity activity;
	boolean done;

	RestoreSettingsTask(BackupRestoreActivity outer, BackupRestoreActivity activity) {
		this.outer = outer;
		this.activity = activity;
	}

	static void attach(RestoreSettingsTask task, BackupRestoreActivity activity) {
		task.activity = activity;
		if (activity != null && task.done) {
			BackupRestoreTask.dismissProgress(activity);
		}
	}

	private Boolean restore() {
		ApplicationContext appContext = outer.appContext;
		try {
			File folder = BackupRestoreTask.backupFolder(appContext);
			File databaseBackup = new File(folder, "Database.db");
			File settingsBackup = new File(folder, "AppSettings.xml");
			// Nothing is changed unless both files are present, so a partial backup leaves the
			// current data alone.
			if (!databaseBackup.isFile() || !settingsBackup.isFile()) {
				return Boolean.FALSE;
			}

			// Settings go first; if they throw, the database is untouched and the task reports
			// failure.
			restoreSettings(appContext, settingsBackup);

			// the database file is replaced while no helper has it open
			File database = appContext.getDatabasePath(DatabaseHelper.DATABASE_NAME);
			appContext.dataManager.close();
			try {
				FileUtils.copyFile(databaseBackup, database);
				// The old database's write-ahead log, shared-memory and rollback journal files are
				// removed so SQLite does not read them with the restored file.
				new File(database.getPath() + "-wal").delete();
				new File(database.getPath() + "-shm").delete();
				new File(database.getPath() + "-journal").delete();
			} finally {
				// Runs even when copying fails, so the app gets a data manager back either way.
				appContext.dataManager = new DataManager(appContext);
			}
			return Boolean.TRUE;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return Boolean.FALSE;
		}
	}

	// Puts the entries of a SharedPreferences xml file into the default SharedPreferences
	private static void restoreSettings(ApplicationContext appContext, File file) throws Exception {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
		// Keys absent from the backup are removed rather than kept; on commit, clear is applied
		// before the puts.
		editor.clear();
		InputStream in = new FileInputStream(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					String name = parser.getAttributeValue(null, "name");
					String value = parser.getAttributeValue(null, "value");
					// Strings carry their value as element text and the other types in a value
					// attribute. Any other tag, the enclosing map included, is skipped.
					if ("string".equals(tag)) {
						editor.putString(name, parser.nextText());
					} else if ("boolean".equals(tag)) {
						editor.putBoolean(name, Boolean.parseBoolean(value));
					} else if ("int".equals(tag)) {
						editor.putInt(name, Integer.parseInt(value));
					} else if ("long".equals(tag)) {
						editor.putLong(name, Long.parseLong(value));
					}
				}
			}
		} finally {
			in.close();
		}
		if (!editor.commit()) {
			throw new IllegalStateException("settings not written");
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return restore();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (activity != null) {
			activity.showDialog(4);
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Set before dismissing, so an activity attached later does not keep the dialog up.
		done = true;
		BackupRestoreTask.dismissProgress(activity);
		try {
			if (Boolean.TRUE.equals(result)) {
				Toast.makeText(outer.appContext, R.string.restore_succeeded, Toast.LENGTH_LONG).show();
				// start the app again so that every screen shows the restored data
				Intent intent = outer.appContext.getPackageManager().getLaunchIntentForPackage(outer.appContext.getPackageName());
				if (intent != null) {
					// NEW_TASK is required to start an activity from the application context;
					// CLEAR_TASK drops the existing screens so none keeps pre-restore data.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					outer.appContext.startActivity(intent);
				}
				if (activity != null) {
					activity.finish();
				}
			} else {
				Toast.makeText(outer.appContext, R.string.restore_failed, Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
