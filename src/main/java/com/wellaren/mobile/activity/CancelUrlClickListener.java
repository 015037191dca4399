/*
 * On click, marks the URL activity's result as RESULT_CANCELED and closes it.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.view.View;

final class CancelUrlClickListener implements View.OnClickListener {
	final ManageSourceUrlActivity activity;

	CancelUrlClickListener(ManageSourceUrlActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// The result is set before finish so the calling activity receives it.
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
