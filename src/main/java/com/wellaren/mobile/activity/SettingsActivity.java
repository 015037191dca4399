/*
 * Builds the settings screen from the settings XML, removes entries for features the app config
 * disables, fills the display-language list from config and hooks a color-theme change listener.
 * Clicks on the backup, license and about entries open their own activities, while the
 * clear-history entry wipes recent search suggestions and disables itself. The theme is re-applied
 * on resume and on configuration changes.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.model.LanguageItem;

public class SettingsActivity extends PreferenceActivity {

    ApplicationContext app;
    private PreferenceScreen backupRestoreScreen;
    private PreferenceScreen licenseScreen;
    private PreferenceScreen aboutScreen;
    private PreferenceScreen mediaScreen;
    private PreferenceScreen clearHistoryScreen;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The theme is re-applied after the base class handles the new configuration.
        super.onConfigurationChanged(newConfig);
        ThemeManager.applyTheme(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before any findPreference call below, since those lookups search
        // it.
        addPreferencesFromResource(R.xml.settings);
        app = (ApplicationContext) this.getApplicationContext();
        backupRestoreScreen = (PreferenceScreen) findPreference("SETTINGS_BACKUPRESTORE");
        licenseScreen = (PreferenceScreen) findPreference("SETTINGS_LICENSE");
        aboutScreen = (PreferenceScreen) findPreference("SETTINGS_ABOUT");
        clearHistoryScreen = (PreferenceScreen) findPreference("SETTINGS_CLEARSEARCHHISTORY");
        mediaScreen = (PreferenceScreen) this.findPreference("SETTINGS_MEDIA");
        Preference wifiOnlyPodcastPreference = this.findPreference("SETTINGS_UPDATES_WIFIONLY_PODCAST");
        // With podcasts disabled, the whole media screen and the Wi-Fi-only podcast option are
        // removed.
        if (!app.config.isPodcastEnabled()) {
            this.getPreferenceScreen().removePreference(mediaScreen);
            ((PreferenceGroup) findPreference("SETTINGS_UPDATES_OPTIONS")).removePreference(wifiOnlyPodcastPreference);
        }

        PreferenceGroup feedListOptionsGroup = (PreferenceGroup) this.findPreference("SETTINGS_DISPLAY_FEEDLIST_OPTIONS");
        // With feed-list options disabled, the whole group goes. Otherwise only the favorite
        // checkbox is dropped when favorites are disabled.
        if (!app.config.isFeedListOptionsEnabled()) {
            ((PreferenceScreen) findPreference("SETTINGS_DISPLAY_SCREEN")).removePreference(feedListOptionsGroup);
        } else {
            CheckBoxPreference displayFavoritePreference = (CheckBoxPreference) this.findPreference("SETTINGS_DISPLAY_DISPLAYFAVORITE");
            if (!app.config.isFavoriteEnabled()) {
                ((PreferenceGroup) findPreference("SETTINGS_DISPLAY_FEEDLIST_OPTIONS")).removePreference(displayFavoritePreference);
            }
        }

        Preference articleDownloadProviderLink = this.findPreference("SETTINGS_UPDATES_ARTICLEDOWNLOADPROVIDER");
        // The article download provider option is removed when article download is disabled.
        if (!app.config.isArticleDownloadEnabled()) {
            ((PreferenceGroup) findPreference("SETTINGS_UPDATES_OPTIONS")).removePreference(articleDownloadProviderLink);
        }

        ListPreference displayLanguageLink = (ListPreference) findPreference("SETTINGS_DISPLAY_LANGUAGE");
        // Two parallel arrays, where index i holds one language's label and value. For example,
        // three configured languages give three entries, each with its value at the same index.
        String[] displayLanguages = new String[app.config.languages.size()];
        String[] displayLanguageValues = new String[app.config.languages.size()];

        int i = 0;
        for (LanguageItem l : app.config.languages) {
            displayLanguages[i] = l.name;
            displayLanguageValues[i] = l.value;
            i++;
        }
        displayLanguageLink.setEntries(displayLanguages);
        displayLanguageLink.setEntryValues(displayLanguageValues);

        Preference colorTheme = this.findPreference("SETTINGS_DISPLAY_COLORTHEME");
        // Theme changes are handled by ColorThemeChangeListener, which is given this activity.
        colorTheme.setOnPreferenceChangeListener(new ColorThemeChangeListener(this));

        app.analyticsManager.trackPageView("Settings");
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Backup, license and about open their activities with request codes 1, 2 and 3. Every
        // click, handled or not, still goes to the superclass.
        if (preference == backupRestoreScreen) {
            startActivityForResult(new Intent(SettingsActivity.this, BackupRestoreActivity.class), 1);
        } else if (preference == licenseScreen) {
            startActivityForResult(new Intent(SettingsActivity.this, LicenseActivity.class), 2);
        } else if (preference == aboutScreen) {
            startActivityForResult(new Intent(SettingsActivity.this, AboutActivity.class), 3);
        } else if (preference == clearHistoryScreen) {
            // Uses the same suggestions authority as SearchActivity, so the queries it saved are
            // the ones cleared.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, app.getPackageName() + ".suggestion.provider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            suggestions.clearHistory();
            // Disabled after clearing so it cannot be pressed again on this screen.
            clearHistoryScreen.setEnabled(false);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        // The theme is applied before super.onResume, so a theme chosen elsewhere shows on return.
        ThemeManager.applyTheme(this);
        super.onResume();
    }
}
