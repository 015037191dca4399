/*
 * Shows a ColorPicker that starts from activity.color, the value the save button later writes into
 * the category; the activity is passed both as context and as the second argument.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.colorpicker.ColorPicker;

final class ManageCategoryPropertyColorClickListener implements View.OnClickListener {
	final ManageCategoryPropertyActivity activity;

	ManageCategoryPropertyColorClickListener(ManageCategoryPropertyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			new ColorPicker(activity, activity, activity.color).show();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
