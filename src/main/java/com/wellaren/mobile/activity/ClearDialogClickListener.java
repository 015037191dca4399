/*
 * Dialog button handler that resets the app preferences through the play-list activity and
 * dismisses the dialog, whatever button index was pressed.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class ClearDialogClickListener implements DialogInterface.OnClickListener {
	final PlayListActivity activity;

	ClearDialogClickListener(PlayListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.app.preferences.resetSettings();
		dialog.dismiss();
	}
}
