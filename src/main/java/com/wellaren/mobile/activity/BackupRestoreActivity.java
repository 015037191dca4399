/*
 * Screen for backing up and restoring the database and the settings. Each checkbox gates its
 * button, and updateButtonStates reads whether backup files exist in the backup folder on external
 * storage. A running BackupRestoreTask or RestoreSettingsTask survives a configuration change:
 * onRetainNonConfigurationInstance detaches it and hands it over, and onCreate reattaches it to
 * the new instance. Dialog id 4 is the non-cancellable restore progress dialog, and
 * progressShowing records when it has been prepared.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.ThemeManager;

import java.io.File;

public class BackupRestoreActivity extends Activity {
	private CheckBox databaseCheckBox;
	private CheckBox settingsCheckBox;
	private Button databaseButton;
	private Button settingsButton;
	private TextView backupFoundText;
	private TextView backupMissingText;
	/**
	 * Holds whichever restore task is running so it can be handed to the next instance on
	 * rotation.
	 */
	RestoreSettingsTask restoreSettingsTask;
	/**
	 * Set to true when dialog 4 is prepared and cleared through resetProgressShowing.
	 */
	boolean progressShowing;

	ApplicationContext appContext;

	/**
	 * The database button uses BackupClickListener and the settings button uses
	 * RestoreClickListener; both listeners keep a reference to this activity.
	 */
	private View.OnClickListener databaseClickListener = new BackupClickListener(this);

	private View.OnClickListener settingsClickListener = new RestoreClickListener(this);

	BackupRestoreTask backupTask;

	/**
	 * The settings button follows its checkbox. The database checkbox is only usable when both
	 * backup files are present, and then the database button follows that checkbox. When either
	 * file is missing, the checkbox is disabled and the database button is left enabled.
	 */
	final void updateButtonStates() {
		settingsButton.setEnabled(settingsCheckBox.isChecked());

		// The path is the external storage root, then the storage manager's backup folder, then
		// the file name. With a folder of "Backups" this gives "<root>/Backups/Database.db".
		File databaseBackup = new File(Environment.getExternalStorageDirectory() + "/"
				+ appContext.storageManager.backupFolder + "/Database.db");
		File settingsBackup = new File(Environment.getExternalStorageDirectory() + "/"
				+ appContext.storageManager.backupFolder + "/AppSettings.xml");

		if (databaseBackup.exists() && settingsBackup.exists()) {
			backupFoundText.setVisibility(View.VISIBLE);
			backupMissingText.setVisibility(View.GONE);
			databaseCheckBox.setEnabled(true);
			databaseButton.setEnabled(databaseCheckBox.isChecked());
		} else {
			backupFoundText.setVisibility(View.GONE);
			backupMissingText.setVisibility(View.VISIBLE);
			databaseCheckBox.setEnabled(false);
			databaseButton.setEnabled(true);
		}
	}

	/**
	 * Static helper so other classes can clear the flag on a given activity. It always returns
	 * false.
	 */
	static boolean resetProgressShowing(BackupRestoreActivity activity) {
		activity.progressShowing = false;
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeManager.applyTheme(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.backup_restore_activity);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_dialer);

		appContext = (ApplicationContext) this.getApplicationContext();
		databaseButton = (Button) this.findViewById(R.id.databaseButton);
		databaseButton.setOnClickListener(this.databaseClickListener);
		settingsButton = (Button) this.findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(this.settingsClickListener);

		backupFoundText = (TextView) findViewById(R.id.backupFoundText);
		backupMissingText = (TextView) findViewById(R.id.backupMissingText);

		databaseCheckBox = (CheckBox) findViewById(R.id.databaseCheckBox);
		settingsCheckBox = (CheckBox) findViewById(R.id.settingsCheckBox);
		// Both checkboxes share a listener class, so a change to either one can update the
		// buttons.
		databaseCheckBox
				.setOnCheckedChangeListener(new BackupRestoreCheckedListener(this));
		settingsCheckBox.setOnCheckedChangeListener(new BackupRestoreCheckedListener(this));

		// Both boxes start unchecked. The settings button therefore starts disabled, and the
		// database button is enabled only when no complete backup exists.
		databaseCheckBox.setChecked(false);
		settingsCheckBox.setChecked(false);

		updateButtonStates();

		// Holds the object returned by onRetainNonConfigurationInstance of the previous instance,
		// or null on a fresh start. Only the two task types are recognised, and the task is
		// reattached to this activity.
		Object retained = getLastNonConfigurationInstance();

		if (retained != null) {
			if ((retained instanceof BackupRestoreTask)) {
				this.backupTask = ((BackupRestoreTask) retained);
				BackupRestoreTask.attach(this.backupTask, this);
			} else if ((retained instanceof RestoreSettingsTask)) {
				this.restoreSettingsTask = ((RestoreSettingsTask) retained);
				RestoreSettingsTask.attach(this.restoreSettingsTask, this);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Id 4 builds an indeterminate progress dialog with a restoring message; every other id
		// goes to the base class.
		case 4:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle(getString(R.string.please_wait));
			progressDialog.setMessage(getString(R.string.restoring_backup_data));
			progressDialog.setIndeterminate(true);
			// Not cancellable, so the user cannot dismiss it while the restore is still running.
			progressDialog.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 4:
			progressShowing = true;
			break;
		}
	}

	@Override
	protected void onResume() {
		ThemeManager.applyTheme(this);
		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Object retained;
		// A backup task takes precedence over a settings restore task. attach is given null to
		// unbind the task from this instance before it is returned.
		if (this.backupTask != null) {
			BackupRestoreTask.attach(this.backupTask, null);
			retained = this.backupTask;
		} else if (this.restoreSettingsTask != null) {
			RestoreSettingsTask.attach(this.restoreSettingsTask, null);
			retained = this.restoreSettingsTask;
		} else {
			retained = null;
		}
		return retained;
	}
}
