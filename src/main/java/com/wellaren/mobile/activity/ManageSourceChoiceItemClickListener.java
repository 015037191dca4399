/*
 * Ends ManageSourceChoiceActivity with the clicked row's position used directly as the result
 * code, so the first row returns 0, which is also the value of Activity.RESULT_CANCELED.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.util.ErrorLogger;

final class ManageSourceChoiceItemClickListener implements AdapterView.OnItemClickListener {
	final ManageSourceChoiceActivity activity;

	ManageSourceChoiceItemClickListener(ManageSourceChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			activity.setResult(position);
			activity.finish();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
