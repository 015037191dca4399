/*
 * Builds a translation page address from the chosen language and the article address, opens it in
 * an external viewer, and closes TranslateActivity with result code 1.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

import java.net.URLEncoder;

final class TranslateSaveClickListener implements View.OnClickListener {
	final TranslateActivity activity;

	TranslateSaveClickListener(TranslateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		try {
			// The article URL is UTF-8 URL-encoded because it sits inside the u query parameter,
			// where its own ? and & would otherwise split the outer query.
			String link = "http://translate.google.com/translate?sl=auto&tl=" + activity.language + "&u="
					+ URLEncoder.encode(activity.url, "UTF-8");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			activity.setResult(1);
			activity.finish();
		} catch (Exception e) {
			ErrorLogger.log(e);
			Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_LONG).show();
		}
	}
}
