package com.wellaren.mobile.base.ui;

import android.content.DialogInterface;

final class MarkAllUnreadDialogListener implements DialogInterface.OnClickListener {
	final FeedItemListActivity host;

	MarkAllUnreadDialogListener(FeedItemListActivity activity) {
		host = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			new MarkAllUnreadTask(host).execute();
		}
	}
}
