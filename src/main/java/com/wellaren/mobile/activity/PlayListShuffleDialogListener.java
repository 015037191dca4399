/*
 * Stores the chosen dialog entry's index unchanged as the shuffle setting, then dismisses the
 * dialog.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class PlayListShuffleDialogListener implements DialogInterface.OnClickListener {
	final PlayListActivity activity;

	PlayListShuffleDialogListener(PlayListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.app.preferences.setShuffleIndex(which);
		dialog.dismiss();
	}
}
