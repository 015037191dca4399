package com.wellaren.mobile.activity;

import android.preference.Preference;

import com.wellaren.mobile.util.ErrorLogger;

final class ColorThemeChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity activity;

	ColorThemeChangeListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			if (!newValue.equals(String.valueOf(activity.app.preferences.getTheme()))) {
				// the value is stored when this returns; the screen is then built again in the new theme
				activity.recreate();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return true;
	}
}
