/*
 * Typed wrapper around the app's default SharedPreferences. Each setter writes and commits at
 * once. Values for settings keys are kept as text, so numbers and enums go through getInt, putInt
 * and getEnum, which log the error and return the default when the stored text does not parse.
 * Counters and versions kept by the app use the native int, long and boolean calls instead, and
 * must keep being read that way. Several defaults come from the context's config. isTablet and
 * getPlayingFeedItemId read the context, not stored values.
 */
package com.wellaren.mobile.context;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.ViewMode;
import com.wellaren.mobile.util.ErrorLogger;

public class Preferences {

	// Keys of res/xml/settings.xml
	public static final String LANGUAGE = "SETTINGS_DISPLAY_LANGUAGE";
	public static final String COLOR_THEME = "SETTINGS_DISPLAY_COLORTHEME";
	public static final String FULL_SCREEN = "SETTINGS_DISPLAY_FULLSCREEN";
	public static final String VIEW_MODE = "SETTINGS_DISPLAY_VIEWMODE";
	public static final String LIST_STYLE = "SETTINGS_DISPLAY_LISTSTYLE";
	public static final String FONT_SIZE = "SETTINGS_DISPLAY_FONTSIZE";
	public static final String LINE_SPACING = "SETTINGS_DISPLAY_LINESPACING";
	public static final String FONT_FAMILY = "SETTINGS_DISPLAY_FONTFAMILY";
	public static final String READING_MODE = "SETTINGS_DISPLAY_READINGMODE";
	public static final String SHOW_UNREAD_ONLY = "SETTINGS_DISPLAY_SHOWUNREADONLY";
	public static final String CONFIRM_ACTIONS = "SETTINGS_DISPLAY_CONFIRMACTIONS";
	public static final String EXIT_HINT = "SETTINGS_DISPLAY_EXITHINT";
	public static final String MARK_UNREAD_ON_STAR = "SETTINGS_DISPLAY_MARKUNREADONSTAR";
	public static final String SHOW_SPECIAL_FEEDS = "SETTINGS_DISPLAY_DISPLAYFAVORITE";
	public static final String EXPAND_MODE = "SETTINGS_DISPLAY_EXPANDMODE";
	public static final String FEED_SORT_ORDER = "SETTINGS_DISPLAY_FEEDSORTORDER";
	public static final String CATEGORY_SORT_ORDER = "SETTINGS_DISPLAY_CATEGORYSORTORDER";
	public static final String ORGANIZE_MODE = "SETTINGS_DISPLAY_ORGANIZEMODE";
	public static final String CATEGORY_ENABLED = "SETTINGS_DISPLAY_CATEGORYENABLED";
	public static final String SHOW_UNCATEGORIZED = "SETTINGS_DISPLAY_SHOWUNCATEGORIZED";
	public static final String UPDATE_INTERVAL = "SETTINGS_UPDATES_INTERVAL";
	public static final String SYNC_ON_STARTUP = "SETTINGS_UPDATES_SYNCONSTARTUP";
	public static final String ARTICLE_LIMIT = "SETTINGS_UPDATES_ARTICLELIMIT";
	public static final String PODCAST_WIFI_ONLY = "SETTINGS_UPDATES_WIFIONLY_PODCAST";
	public static final String ARTICLE_WIFI_ONLY = "SETTINGS_UPDATES_ARTICLEDOWNLOADPROVIDER";
	public static final String CHECK_NETWORK = "SETTINGS_UPDATES_CHECKNETWORK";
	public static final String SD_CARD_CACHE = "SETTINGS_STORAGE_SDCARDCACHE";
	public static final String MIN_IMAGE_SIZE = "SETTINGS_STORAGE_MINIMAGESIZE";
	public static final String IMAGE_SIZE_LIMIT = "SETTINGS_STORAGE_IMAGESIZELIMIT";
	public static final String REPEAT = "SETTINGS_MEDIA_REPEAT";
	public static final String SHUFFLE = "SETTINGS_MEDIA_SHUFFLE";
	public static final String SLEEP_TIMER = "SETTINGS_MEDIA_SLEEPTIMER";
	public static final String PLAYLIST_SORT_MODE = "SETTINGS_MEDIA_PLAYLISTSORTMODE";

	// State kept by the app, not shown on the settings screen
	static final String APP_VERSION = "APP_VERSION";
	static final String DB_VERSION = "DB_VERSION";
	static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
	static final String LEGACY_DATA_MIGRATED = "LEGACY_DATA_MIGRATED";
	static final String ARTICLE_VIEW_COUNT = "ARTICLE_VIEW_COUNT";
	static final String RATE_PROMPT_DONE = "RATE_PROMPT_DONE";
	static final String SETTINGS_NOTICE_SHOWN = "SETTINGS_NOTICE_SHOWN";
	static final String TRANSLATE_LANGUAGE_INDEX = "TRANSLATE_LANGUAGE_INDEX";
	static final String CLEAN_UP_FIRST = "CLEAN_UP_FIRST";
	static final String CLEAN_UP_SECOND = "CLEAN_UP_SECOND";

	/**
	 * Used for config defaults, resources and the playback manager, and also as the Context that
	 * locates the preferences file.
	 */
	private final ApplicationContext context;
	private final SharedPreferences prefs;

	public Preferences(ApplicationContext context) {
		this.context = context;
		// This is the default shared preferences file, the same one that PreferenceManager-based
		// settings screens use.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	private void putString(String key, String value) {
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		prefs.edit().putString(key, value).commit();
	}

	// ListPreference values are stored as strings
	private int getInt(String key, int defValue) {
		try {
			// The default is turned into text so one parse path covers both cases. A stored "15"
			// gives 15. A stored "abc" throws, is logged, and gives defValue. A non-string value
			// under the key also throws and falls back.
			return Integer.parseInt(prefs.getString(key, String.valueOf(defValue)));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return defValue;
		}
	}

	private void putInt(String key, int value) {
		// Numbers are written as text, so 30 is stored as "30" and getInt can read it back.
		putString(key, String.valueOf(value));
	}

	private boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	private <T extends Enum<T>> T getEnum(Class<T> type, String key, T defValue) {
		try {
			// Values are enum constant names. An unknown name, such as one left after a constant
			// is renamed, makes valueOf throw, which is logged and replaced by defValue.
			return Enum.valueOf(type, prefs.getString(key, defValue.name()));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return defValue;
		}
	}

	public int getAppVersion() {
		// Stored as a native int, unlike the text-backed settings. Reading it through getInt would
		// throw ClassCastException and fall back to the default.
		return prefs.getInt(APP_VERSION, 0);
	}

	public void setAppVersion(int version) {
		prefs.edit().putInt(APP_VERSION, version).commit();
	}

	public void setDbVersion(long version) {
		// Stored as a native long, and LAST_UPDATE_TIME below is too.
		prefs.edit().putLong(DB_VERSION, version).commit();
	}

	public void setLastUpdateTime(long time) {
		prefs.edit().putLong(LAST_UPDATE_TIME, time).commit();
	}

	public boolean isLegacyDataMigrated() {
		return getBoolean(LEGACY_DATA_MIGRATED, false);
	}

	public void markLegacyDataMigrated() {
		putBoolean(LEGACY_DATA_MIGRATED, true);
	}

	public String getLanguage() {
		// Falls back to the language in the context's config when nothing is stored.
		return getString(LANGUAGE, context.config.defaultLanguage);
	}

	public void setLanguage(String language) {
		putString(LANGUAGE, language);
	}

	public int getTheme() {
		// Kept as a number in text form, with the default taken from config.
		return getInt(COLOR_THEME, context.config.getDefaultTheme());
	}

	public void setTheme(int theme) {
		putInt(COLOR_THEME, theme);
	}

	// Minutes between automatic updates, 0 = off
	public int getUpdateInterval() {
		// The config default is parsed before getInt runs, so a non-numeric config value throws to
		// the caller instead of falling back.
		return getInt(UPDATE_INTERVAL, Integer.parseInt(context.config.defaultUpdateInterval));
	}

	public void setUpdateInterval(int minutes) {
		putInt(UPDATE_INTERVAL, minutes);
	}

	// 0..4 = 80/90/100/110/120 %
	public int getFontSizeIndex() {
		return getInt(FONT_SIZE, context.config.getDefaultFontSize());
	}

	public void setFontSizeIndex(int index) {
		putInt(FONT_SIZE, index);
	}

	public int getLineSpacingIndex() {
		// An index, 0 when unset. The font family below works the same way.
		return getInt(LINE_SPACING, 0);
	}

	public int getFontFamilyIndex() {
		return getInt(FONT_FAMILY, 0);
	}

	public ViewMode getViewMode() {
		// The default comes from config. ToggleViewModeClickListener flips this value between Grid
		// and List.
		return getEnum(ViewMode.class, VIEW_MODE, context.config.getDefaultViewMode());
	}

	public void setViewMode(ViewMode viewMode) {
		putString(VIEW_MODE, viewMode.name());
	}

	public ListStyle getListStyle() {
		// Classic when unset or unreadable.
		return getEnum(ListStyle.class, LIST_STYLE, ListStyle.Classic);
	}

	public int getArticleLimit() {
		return getInt(ARTICLE_LIMIT, context.config.getDefaultArticleLimit());
	}

	public void setArticleLimit(int limit) {
		putInt(ARTICLE_LIMIT, limit);
	}

	public OrganizeMode getOrganizeMode() {
		return getEnum(OrganizeMode.class, ORGANIZE_MODE, context.config.getDefaultOrganizeMode());
	}

	public void setOrganizeMode(OrganizeMode organizeMode) {
		putString(ORGANIZE_MODE, organizeMode.name());
	}

	public FeedSortOrder getFeedSortOrder() {
		return getEnum(FeedSortOrder.class, FEED_SORT_ORDER, FeedSortOrder.UserDefined);
	}

	public CategorySortOrder getCategorySortOrder() {
		return getEnum(CategorySortOrder.class, CATEGORY_SORT_ORDER, CategorySortOrder.UserDefined);
	}

	public boolean isExpandMode() {
		// Boolean settings are stored natively, not as text. Each getter below sets its own fixed
		// default.
		return getBoolean(EXPAND_MODE, true);
	}

	public boolean isExitHintEnabled() {
		return getBoolean(EXIT_HINT, true);
	}

	public boolean isShowSpecialFeeds() {
		return getBoolean(SHOW_SPECIAL_FEEDS, true);
	}

	public boolean isCategoryEnabled() {
		return getBoolean(CATEGORY_ENABLED, true);
	}

	public boolean showUncategorized() {
		return getBoolean(SHOW_UNCATEGORIZED, true);
	}

	public boolean isConfirmActions() {
		return getBoolean(CONFIRM_ACTIONS, true);
	}

	public boolean isFullScreen() {
		return getBoolean(FULL_SCREEN, false);
	}

	public void setFullScreen(boolean fullScreen) {
		putBoolean(FULL_SCREEN, fullScreen);
	}

	public boolean isShowUnreadOnly() {
		return getBoolean(SHOW_UNREAD_ONLY, false);
	}

	public void setShowUnreadOnly(boolean showUnreadOnly) {
		putBoolean(SHOW_UNREAD_ONLY, showUnreadOnly);
	}

	public boolean isMarkUnreadOnStar() {
		return getBoolean(MARK_UNREAD_ON_STAR, false);
	}

	public boolean isSyncOnStartup() {
		return getBoolean(SYNC_ON_STARTUP, true);
	}

	public boolean isPodcastWifiOnly() {
		return getBoolean(PODCAST_WIFI_ONLY, true);
	}

	public boolean isArticleDownloadWifiOnly() {
		return getBoolean(ARTICLE_WIFI_ONLY, false);
	}

	public boolean isSdCardCache() {
		return getBoolean(SD_CARD_CACHE, false);
	}

	public ReadingMode getReadingMode() {
		return getEnum(ReadingMode.class, READING_MODE, ReadingMode.PreviousNextArticle);
	}

	public int getArticleViewCount() {
		// A native int counter, 0 until first set.
		return prefs.getInt(ARTICLE_VIEW_COUNT, 0);
	}

	public void setArticleViewCount(int count) {
		prefs.edit().putInt(ARTICLE_VIEW_COUNT, count).commit();
	}

	public boolean isRatePromptDone() {
		return getBoolean(RATE_PROMPT_DONE, false);
	}

	public void setRatePromptDone() {
		putBoolean(RATE_PROMPT_DONE, true);
	}

	public int getTranslateLanguageIndex() {
		return prefs.getInt(TRANSLATE_LANGUAGE_INDEX, 0);
	}

	public void setTranslateLanguageIndex(int index) {
		prefs.edit().putInt(TRANSLATE_LANGUAGE_INDEX, index).commit();
	}

	public int getCleanUpFirst() {
		// A native int, 0 until first set; CLEAN_UP_SECOND works the same way.
		return prefs.getInt(CLEAN_UP_FIRST, 0);
	}

	public void setCleanUpFirst(int index) {
		prefs.edit().putInt(CLEAN_UP_FIRST, index).commit();
	}

	public int getCleanUpSecond() {
		return prefs.getInt(CLEAN_UP_SECOND, 0);
	}

	public void setCleanUpSecond(int index) {
		prefs.edit().putInt(CLEAN_UP_SECOND, index).commit();
	}

	// px; only larger images are exported
	public int getImageSizeLimit() {
		return getInt(IMAGE_SIZE_LIMIT, 200);
	}

	// px; smaller images are ignored
	public int getMinImageSize() {
		return getInt(MIN_IMAGE_SIZE, 50);
	}

	// Offline reading: do not try to download when there is no network
	public boolean shouldCheckNetwork() {
		return getBoolean(CHECK_NETWORK, true);
	}

	public boolean isTablet() {
		// The mask keeps only the screen size class. Large and xlarge are at or above
		// SCREENLAYOUT_SIZE_LARGE and count as tablets; small and normal do not.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public SortMode getPlayListSortMode() {
		// UserDefined when unset or unreadable.
		return getEnum(SortMode.class, PLAYLIST_SORT_MODE, SortMode.UserDefined);
	}

	// Id of the item loaded in the player, -1 if none
	public long getPlayingFeedItemId() {
		// Reads the playback manager, not the stored preferences.
		FeedItem item = context.playbackManager.getCurrentItem();
		return item != null ? item.getFeedItemId().longValue() : -1L;
	}

	// Index in R.array.repeat
	public int getRepeatIndex() {
		return getInt(REPEAT, 0);
	}

	public void setRepeatIndex(int index) {
		putInt(REPEAT, index);
	}

	public RepeatMode getRepeatMode() {
		// The stored index is used as the RepeatMode ordinal: 0 is Off, 1 is RepeatPlaylist, 2 is
		// RepeatPodcast. An index outside 0..2 throws ArrayIndexOutOfBoundsException. Reordering
		// the constants changes what stored values mean.
		return RepeatMode.values()[getRepeatIndex()];
	}

	// Index in R.array.toggles
	public int getShuffleIndex() {
		return getInt(SHUFFLE, 0);
	}

	public void setShuffleIndex(int index) {
		putInt(SHUFFLE, index);
	}

	public ToggleState getShuffle() {
		// Only index 1 means On; 0 or any other stored number reads as Off.
		return getShuffleIndex() == 1 ? ToggleState.On : ToggleState.Off;
	}

	public int getSleepTimerMinutes() {
		// Minutes, 30 when unset.
		return getInt(SLEEP_TIMER, 30);
	}

	// The notice is shown once: the first query marks it as shown
	public boolean isSettingsNoticeShown() {
		boolean shown = getBoolean(SETTINGS_NOTICE_SHOWN, false);
		// The first call returns false and stores true. Every later call returns true, including
		// after resetSettings, which also stores true.
		if (!shown)
			putBoolean(SETTINGS_NOTICE_SHOWN, true);
		return shown;
	}

	// Back to the defaults; the app version and the migration are kept
	public void resetSettings() {
		// Read before clearing, because the editor below wipes every key.
		int appVersion = getAppVersion();
		boolean migrated = isLegacyDataMigrated();
		// The editor applies clear before the puts whatever their call order, so the kept values
		// survive. Everything else, including DB_VERSION and LAST_UPDATE_TIME, is removed.
		prefs.edit().clear().putInt(APP_VERSION, appVersion).putBoolean(LEGACY_DATA_MIGRATED, migrated)
				.putBoolean(SETTINGS_NOTICE_SHOWN, true).commit();
	}
}
