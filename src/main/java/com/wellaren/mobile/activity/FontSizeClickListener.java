/*
 * Shows a single-choice dialog of the sizes in the fontsizes array, with the stored font size
 * index preselected. The choice itself is handled by FontSizeDialogListener, and errors while
 * building the dialog are logged.
 */
package com.wellaren.mobile.activity;

import android.app.AlertDialog;
import android.view.View;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

final class FontSizeClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	FontSizeClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			CharSequence[] items = activity.getResources().getTextArray(R.array.fontsizes);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.font_size));
			builder.setSingleChoiceItems(items, activity.appContext.preferences.getFontSizeIndex(), new FontSizeDialogListener(activity));
			builder.create().show();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
