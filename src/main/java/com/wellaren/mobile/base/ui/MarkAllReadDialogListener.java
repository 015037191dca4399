package com.wellaren.mobile.base.ui;

import android.content.DialogInterface;

final class MarkAllReadDialogListener implements DialogInterface.OnClickListener {
	final FeedItemListActivity host;

	MarkAllReadDialogListener(FeedItemListActivity activity) {
		host = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			new MarkAllReadTask(host).execute();
		}
	}
}
