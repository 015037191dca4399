/*
 * Writes the edited source settings back into activity.feed and persists them. Title, link and the
 * HTTP credentials come from trimmed text fields, and the three download and auto-update flags
 * from check boxes. Encoding and category come from values the spinner listeners stored. On
 * success the screen ends with result code 1. If an earlier step throws, updateFeed is skipped,
 * the error is logged and a toast is shown.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

final class ManageSourcePropertySaveClickListener implements View.OnClickListener {
	final ManageSourcePropertyActivity activity;

	ManageSourcePropertySaveClickListener(ManageSourcePropertyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			Feed feed = activity.feed;
			feed.setTitle(((EditText) activity.findViewById(R.id.title_editText)).getText().toString().trim());
			feed.setLink(((EditText) activity.findViewById(R.id.url_editText)).getText().toString().trim());
			feed.setIsDownloadNewArticle(((CheckBox) activity.findViewById(R.id.download_new_articles)).isChecked());
			feed.setIsDownloadNewEnclosure(((CheckBox) activity.findViewById(R.id.download_new_enclosure)).isChecked());
			feed.setIsSkipAutoUpdate(((CheckBox) activity.findViewById(R.id.skip_autoupdate)).isChecked());
			feed.setHttpAuthUserName(((EditText) activity.findViewById(R.id.username_editText)).getText().toString().trim());
			feed.setHttpAuthPassword(((EditText) activity.findViewById(R.id.password_editText)).getText().toString().trim());
			// A null encoding means no choice was made, and the feed keeps its current one.
			if (activity.encoding != null) {
				// an empty value means the encoding is detected
				feed.setEncoding(activity.encoding.length() > 0 ? activity.encoding : null);
			}
			// Likewise, a null categoryId leaves the category unchanged.
			if (activity.categoryId != null) {
				feed.setCategoryId(activity.categoryId.longValue());
			}
			activity.appContext.dataManager.updateFeed(feed);
			activity.setResult(1);
			activity.finish();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_LONG).show();
		}
	}
}
