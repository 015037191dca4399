/*
 * When a day option is chosen in CleanUpActivity, the entry at the same index of
 * cleanup_day_values is parsed into firstSelection and the index is saved to preferences; a
 * non-numeric entry or an index mismatch is just logged.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

final class FirstSelectionListener implements AdapterView.OnItemSelectedListener {
	final CleanUpActivity activity;

	FirstSelectionListener(CleanUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			activity.firstSelection = Integer.parseInt(activity.getResources().getStringArray(R.array.cleanup_day_values)[position]);
			activity.appContext.preferences.setCleanUpFirst(position);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
