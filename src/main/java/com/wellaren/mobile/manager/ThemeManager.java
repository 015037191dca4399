package com.wellaren.mobile.manager;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.Locale;

// Applies the colour theme and the display language chosen in the settings
public class ThemeManager {

	public static final int THEME_DARK = 1;

	// Last applied locale; null forces the next applyTheme to apply it again
	public static Locale locale;

	private final ApplicationContext appContext;

	public ThemeManager(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	public static void applyTheme(Activity activity) {
		try {
			ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
			activity.setTheme(appContext.preferences.getTheme() == THEME_DARK ? android.R.style.Theme_Holo : android.R.style.Theme_Holo_Light);

			String language = appContext.preferences.getLanguage();
			if (locale == null || !locale.getLanguage().equals(language)) {
				locale = new Locale(language);
				Locale.setDefault(locale);
			}
			updateLocale(activity.getResources(), locale);
			updateLocale(appContext.getResources(), locale);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private static void updateLocale(Resources resources, Locale newLocale) {
		Configuration configuration = new Configuration(resources.getConfiguration());
		if (!newLocale.equals(configuration.locale)) {
			configuration.locale = newLocale;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
	}

	// Called in onCreate before the content view is set
	public void register(Activity activity) {
		applyTheme(activity);
	}

	// Re-read the language preference after the settings screen; the static locale is left
	// as it is, so that a changed language is still detected and the app restarted
	public void reload() {
		try {
			updateLocale(appContext.getResources(), new Locale(appContext.preferences.getLanguage()));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
