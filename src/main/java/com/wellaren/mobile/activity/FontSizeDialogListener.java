/*
 * Saves the chosen list position as the font size index, then notifies the adapter so existing
 * pages rebuild with the new size before the dialog closes.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class FontSizeDialogListener implements android.content.DialogInterface.OnClickListener {
	final FeedItemDetailActivity activity;

	FontSizeDialogListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		activity.appContext.preferences.setFontSizeIndex(item);
		activity.adapter.notifyDataSetChanged();
		dialog.dismiss();
	}
}
