/*
 * Stores the chosen dialog entry's index unchanged as the repeat setting, then dismisses the
 * dialog.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class PlayListRepeatDialogListener implements DialogInterface.OnClickListener {
	final PlayListActivity activity;

	PlayListRepeatDialogListener(PlayListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.app.preferences.setRepeatIndex(which);
		dialog.dismiss();
	}
}
