/*
 * Records which category the source belongs to: the category at the selected spinner index becomes
 * activity.categoryId, which the save button reads later. The spinner order must match
 * activity.categories; an index out of range is only logged.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.util.ErrorLogger;

final class ManageSourcePropertyCategorySelectedListener implements AdapterView.OnItemSelectedListener {
	final ManageSourcePropertyActivity activity;

	ManageSourcePropertyCategorySelectedListener(ManageSourcePropertyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			activity.categoryId = activity.categories.get(position).getCategoryId();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
