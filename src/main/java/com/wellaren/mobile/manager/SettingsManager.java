package com.wellaren.mobile.manager;

import com.google.android.gms.ads.AdView;
import com.wellaren.mobile.R;
import com.wellaren.mobile.ads.AdConfig;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.OrganizeMode;
import com.wellaren.mobile.model.LanguageItem;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// The white-label configuration of this build, read from res/raw/config.json
public class SettingsManager {

	public ApplicationContext appContext;
	public AdView adView;

	public String defaultLanguage;
	public String defaultUpdateInterval;
	public String tabs;
	public String showAllTab;
	public String showLatestTab;
	public String showUnreadTab;
	public String showStarTab;
	public String showPodcastTab;
	public String showWebTab;
	public String tabColor;
	public String tabSelectedColor;
	public String showHelpUs;
	public String promptEnabled;
	public String forceImport;
	public String obsoleteFeedUrl;
	public String appFolderName;
	public String imageScheme;
	public String helpUrl;
	public String websiteUrl;
	public String sourceVersionName;
	public String userToken;
	public List<LanguageItem> languages = new ArrayList<LanguageItem>();

	private int defaultTheme;
	private int defaultFontSize;
	private ViewMode defaultViewMode;
	private int defaultArticleLimit;
	private OrganizeMode defaultOrganizeMode;
	private String feedbackEmail;
	private String appLink;
	private boolean podcastEnabled;
	private boolean articleDownloadEnabled;
	private boolean enclosureDownloadEnabled;
	private boolean manageSourceEnabled;
	private boolean sourcePropertyEnabled;
	private boolean sourceTabEnabled;
	private boolean feedListOptionsEnabled;
	private boolean favoriteEnabled;
	private boolean instapaperEnabled;
	private boolean widgetConfigurable;
	private AdConfig adConfig = new AdConfig();
	// The sources of this build: [{ "name", "url", "tag" }], null when it configures none
	public JSONArray sources;

	public SettingsManager(ApplicationContext appContext) {
		this.appContext = appContext;
		try {
			JSONObject json = new JSONObject(readConfig());
			defaultLanguage = json.getString("defaultLanguage");
			defaultTheme = json.getInt("defaultTheme");
			defaultUpdateInterval = json.getString("defaultUpdateInterval");
			defaultFontSize = json.getInt("defaultFontSize");
			defaultViewMode = ViewMode.valueOf(json.getString("defaultViewMode"));
			defaultArticleLimit = json.getInt("defaultArticleLimit");
			defaultOrganizeMode = OrganizeMode.valueOf(json.getString("defaultOrganizeMode"));
			tabs = json.getString("tabs");
			showAllTab = json.getString("showAllTab");
			showLatestTab = json.getString("showLatestTab");
			showUnreadTab = json.getString("showUnreadTab");
			showStarTab = json.getString("showStarTab");
			showPodcastTab = json.getString("showPodcastTab");
			showWebTab = json.getString("showWebTab");
			tabColor = json.getString("tabColor");
			tabSelectedColor = json.getString("tabSelectedColor");
			podcastEnabled = json.getBoolean("podcastEnabled");
			articleDownloadEnabled = json.getBoolean("articleDownloadEnabled");
			enclosureDownloadEnabled = json.getBoolean("enclosureDownloadEnabled");
			manageSourceEnabled = json.getBoolean("manageSourceEnabled");
			sourcePropertyEnabled = json.getBoolean("sourcePropertyEnabled");
			sourceTabEnabled = json.getBoolean("sourceTabEnabled");
			feedListOptionsEnabled = json.getBoolean("feedListOptionsEnabled");
			favoriteEnabled = json.getBoolean("favoriteEnabled");
			instapaperEnabled = json.getBoolean("instapaperEnabled");
			widgetConfigurable = json.getBoolean("widgetConfigurable");
			showHelpUs = json.getString("showHelpUs");
			promptEnabled = json.getString("promptEnabled");
			forceImport = json.getString("forceImport");
			obsoleteFeedUrl = json.getString("obsoleteFeedUrl");
			appFolderName = json.getString("appFolderName");
			imageScheme = json.getString("imageScheme");
			feedbackEmail = json.optString("feedbackEmail", null);
			appLink = json.optString("appLink", null);
			helpUrl = json.getString("helpUrl");
			websiteUrl = json.getString("websiteUrl");
			sourceVersionName = json.getString("sourceVersionName");
			userToken = json.getString("userToken");
			sources = json.optJSONArray("sources");
			JSONArray languageArray = json.getJSONArray("languages");
			for (int i = 0; i < languageArray.length(); i++) {
				JSONObject language = languageArray.getJSONObject(i);
				languages.add(new LanguageItem(language.getString("name"), language.getString("value")));
			}
			JSONObject ads = json.getJSONObject("ads");
			adConfig.enabled = ads.getBoolean("enabled");
			adConfig.bannerAdUnitId = ads.getString("bannerAdUnitId");
			adConfig.fullBannerAdUnitId = ads.getString("fullBannerAdUnitId");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private String readConfig() throws Exception {
		return FileUtils.readStream(appContext.getResources().openRawResource(R.raw.config), "UTF-8").toString();
	}

	public int getDefaultTheme() {
		return defaultTheme;
	}

	public int getDefaultFontSize() {
		return defaultFontSize;
	}

	public ViewMode getDefaultViewMode() {
		return defaultViewMode;
	}

	public int getDefaultArticleLimit() {
		return defaultArticleLimit;
	}

	public OrganizeMode getDefaultOrganizeMode() {
		return defaultOrganizeMode;
	}

	// null hides the feedback menu
	public String getFeedbackEmail() {
		return feedbackEmail;
	}

	// null hides the GetApp menu
	public String getAppLink() {
		return appLink;
	}

	public boolean isPodcastEnabled() {
		return podcastEnabled;
	}

	public boolean isArticleDownloadEnabled() {
		return articleDownloadEnabled;
	}

	public boolean isEnclosureDownloadEnabled() {
		return enclosureDownloadEnabled;
	}

	public boolean isManageSourceEnabled() {
		return manageSourceEnabled;
	}

	public boolean isSourcePropertyEnabled() {
		return sourcePropertyEnabled;
	}

	public boolean isSourceTabEnabled() {
		return sourceTabEnabled;
	}

	public boolean isFeedListOptionsEnabled() {
		return feedListOptionsEnabled;
	}

	public boolean isFavoriteEnabled() {
		return favoriteEnabled;
	}

	public boolean isInstapaperEnabled() {
		return instapaperEnabled;
	}

	public boolean isWidgetConfigurable() {
		return widgetConfigurable;
	}

	public AdConfig getAdConfig() {
		return adConfig;
	}
}
