/*
 * Tracks the target language chosen in TranslateActivity. The code at the selected index of
 * translate_language_codes becomes activity.language, which is read later when the translation
 * link is built, and the index is saved as a preference. Clearing the selection changes nothing.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

final class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
	final TranslateActivity activity;

	LanguageSelectedListener(TranslateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			activity.language = activity.getResources().getStringArray(R.array.translate_language_codes)[position];
			activity.appContext.preferences.setTranslateLanguageIndex(position);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
