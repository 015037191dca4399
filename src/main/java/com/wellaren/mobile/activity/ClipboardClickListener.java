/*
 * Copies the link of the article currently shown in FeedItemDetailActivity to the system clipboard
 * and confirms with a long toast that names the link; an article without a link does nothing, and
 * any failure is only logged.
 */
package com.wellaren.mobile.activity;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

final class ClipboardClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	ClipboardClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			String link = activity.currentItem.getLink();
			if (link != null) {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(link);
				Toast.makeText(activity, String.format(activity.getString(R.string.copied_to_clipboard), link), Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
