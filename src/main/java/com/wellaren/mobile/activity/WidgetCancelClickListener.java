/*
 * Closes the widget configuration screen with RESULT_CANCELED, which tells the launcher not to
 * place the widget.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.view.View;

final class WidgetCancelClickListener implements View.OnClickListener {
	final WidgetConfigureActivity activity;

	WidgetCancelClickListener(WidgetConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
