/*
 * Handles the rate prompt's decline button by recording the prompt as done in preferences and
 * closing the dialog, without opening any store link.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class DismissRateDialogListener implements DialogInterface.OnClickListener {
	final FeedItemDetailActivity activity;

	DismissRateDialogListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.appContext.preferences.setRatePromptDone();
		dialog.dismiss();
	}
}
