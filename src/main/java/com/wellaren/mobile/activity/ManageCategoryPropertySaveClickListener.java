/*
 * Saves the edited category: the trimmed name from the edit field and the color chosen earlier are
 * written into activity.category and persisted through the data manager, and the screen finishes
 * with result code 1. On any failure the screen stays open, the error is logged and a generic
 * error toast is shown.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

final class ManageCategoryPropertySaveClickListener implements View.OnClickListener {
	final ManageCategoryPropertyActivity activity;

	ManageCategoryPropertySaveClickListener(ManageCategoryPropertyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			EditText nameText = (EditText) activity.findViewById(R.id.ManageCategoryPropertyEditName);
			activity.category.setName(nameText.getText().toString().trim());
			activity.category.setColor(activity.color);
			activity.appContext.dataManager.updateCategory(activity.category);
			activity.setResult(1);
			activity.finish();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_LONG).show();
		}
	}
}
