/*
 * Copies the text of the selected encoding entry into activity.encoding, which the save button
 * uses; an empty entry there means the encoding is detected rather than fixed. Clearing the
 * selection keeps the previous value.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.util.ErrorLogger;

final class ManageSourcePropertyEncodingSelectedListener implements AdapterView.OnItemSelectedListener {
	final ManageSourcePropertyActivity activity;

	ManageSourcePropertyEncodingSelectedListener(ManageSourcePropertyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			activity.encoding = activity.encodingAdapter.getItem(position).toString();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
