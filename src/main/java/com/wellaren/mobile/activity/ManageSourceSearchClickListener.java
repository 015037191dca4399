/*
 * Runs a source search with the trimmed text of the auto-complete box given at construction, via
 * ManageSourceSearchActivity.search; blank input is ignored. The input field is held separately
 * since it is not taken from the activity.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.wellaren.mobile.util.ErrorLogger;

final class ManageSourceSearchClickListener implements View.OnClickListener {
	final ManageSourceSearchActivity activity;
	final AutoCompleteTextView input;

	ManageSourceSearchClickListener(ManageSourceSearchActivity activity, AutoCompleteTextView input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(View v) {
		try {
			String query = input.getText().toString().trim();
			if (query.length() > 0) {
				ManageSourceSearchActivity.search(activity, query);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
