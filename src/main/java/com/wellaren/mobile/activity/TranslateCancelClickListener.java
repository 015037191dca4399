/*
 * Cancel button of the translate screen: closes it with RESULT_CANCELED and sets nothing else.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.view.View;

final class TranslateCancelClickListener implements View.OnClickListener {
	final TranslateActivity activity;

	TranslateCancelClickListener(TranslateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
