/*
 * Starts an ArchiveTask for the host list only when the dialog's positive button is pressed; any
 * other button changes nothing.
 */
package com.wellaren.mobile.base.ui;

import android.content.DialogInterface;

final class ArchiveDialogListener implements DialogInterface.OnClickListener {
	final FeedItemListActivity host;

	ArchiveDialogListener(FeedItemListActivity activity) {
		host = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			new ArchiveTask(host).execute();
		}
	}
}
