package com.wellaren.mobile.context;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.AccountManager;
import com.wellaren.mobile.manager.AnalyticsManager;
import com.wellaren.mobile.manager.BitmapCache;
import com.wellaren.mobile.manager.CacheLocation;
import com.wellaren.mobile.manager.CacheManager;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.manager.LifecycleManager;
import com.wellaren.mobile.manager.NetworkManager;
import com.wellaren.mobile.manager.NetworkState;
import com.wellaren.mobile.manager.PlayListManager;
import com.wellaren.mobile.manager.PlaybackManager;
import com.wellaren.mobile.manager.SettingsManager;
import com.wellaren.mobile.manager.SpecialFeedManager;
import com.wellaren.mobile.manager.StorageManager;
import com.wellaren.mobile.manager.SyncManager;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.manager.ViewHelper;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.FileUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ApplicationContext extends Application {

	private static ApplicationContext instance;

	public Preferences preferences;
	public SettingsManager config;
	public DataManager dataManager;
	public ThemeManager themeManager;
	public LifecycleManager lifecycleManager;
	public AnalyticsManager analyticsManager;
	public NetworkManager networkManager;
	public StorageManager storageManager;
	public AccountManager accountManager;
	public SpecialFeedManager specialFeedManager;
	public ViewHelper viewHelper;
	public CacheManager cacheManager;
	public BitmapCache fileCache;
	public BitmapCache scaledCache;
	public BitmapCache iconCache;
	public BitmapCache fileManager;
	public BitmapCache exportCache;
	public BitmapCache memoryCache;
	public SyncManager syncManager;
	public PlaybackManager playbackManager;
	public PlayListManager playList;

	// Articles of the list shown, null to force a reload
	public List<FeedItem> feedItems;
	// Feeds by id
	public Map<Long, Feed> feeds;
	// Article last opened; the list scrolls to it, then resets it to null
	public Long currentFeedItemId;
	// Screen size class: Configuration.screenLayout & SCREENLAYOUT_SIZE_MASK
	public int screenSize;
	public int screenWidth;
	public int screenHeight;
	public boolean inForeground;
	public boolean mainActivityStarted;
	// Theme before the settings screen was opened
	public int previousTheme;
	// Broadcast when feed items change
	public String feedUpdateAction;
	// The list shown, as the bulk actions of DataManager take it: the feed id of a feed's list,
	// -1 Latest, -2 Unread, -3 Star, -4 Podcast, 0 all items
	public long activeId;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable autoUpdate = new AutoUpdateRunnable(this);

	@Override
	public void onTerminate() {
		dataManager.close();
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		feedUpdateAction = getPackageName() + ".FEED_UPDATED";
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		feeds = new Hashtable<Long, Feed>();

		preferences = new Preferences(this);
		config = new SettingsManager(this);
		dataManager = new DataManager(this);
		themeManager = new ThemeManager(this);
		lifecycleManager = new LifecycleManager(this);
		registerActivityLifecycleCallbacks(lifecycleManager);
		analyticsManager = new AnalyticsManager(this);
		networkManager = new NetworkManager(this);
		storageManager = new StorageManager(this);
		accountManager = new AccountManager(this);
		specialFeedManager = new SpecialFeedManager(this);
		viewHelper = new ViewHelper(this);
		cacheManager = new CacheManager(this);
		String cacheRoot = storageManager.getCacheRoot(storageManager.cacheLocation);
		fileCache = new BitmapCache(this, cacheRoot, "Image/");
		scaledCache = new BitmapCache(this, cacheRoot, "Thumbnail/");
		iconCache = new BitmapCache(this, cacheRoot, "FavIcon/");
		fileManager = new BitmapCache(this, cacheRoot, "Podcast/");
		exportCache = new BitmapCache(this, storageManager.getExportRoot(), "Export/");
		memoryCache = new BitmapCache(this, cacheRoot, null);
		syncManager = new SyncManager(this);
		playbackManager = new PlaybackManager(this);
		playList = new PlayListManager(this);

		refreshAutoUpdate();
	}

	// Called when an article list comes to the front
	public void setActiveList(FeedListType listType, Long feedId) {
		if (feedId != null)
			activeId = feedId.longValue();
		else if (listType == FeedListType.Latest)
			activeId = -1L;
		else if (listType == FeedListType.Unread)
			activeId = -2L;
		else if (listType == FeedListType.Star)
			activeId = -3L;
		else if (listType == FeedListType.Podcast)
			activeId = -4L;
		else
			activeId = 0L;
	}

	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return 0;
		}
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return "";
		}
	}

	public CharSequence getAboutText() {
		return Html.fromHtml(String.format(getString(R.string.about_text_format), getString(R.string.app_name), getVersionName(),
				Integer.valueOf(getVersionCode()), config.websiteUrl, config.getFeedbackEmail() != null ? config.getFeedbackEmail() : ""));
	}

	public int getRunningSyncCount() {
		return syncManager.isRunning() ? 1 : 0;
	}

	// Items queued in the play list
	public int getPlayListCount() {
		try {
			return (int) dataManager.dbHelper.getFeedItemDao().queryRawValue(
					"SELECT COUNT(1) FROM FeedItem WHERE IsQueued = 1 AND (IsDeleted IS NULL OR IsDeleted = 0) AND EnclosureLink IS NOT NULL");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return 0;
		}
	}

	// Reschedules the automatic update with the interval of the preferences (minutes, 0 = off)
	public void refreshAutoUpdate() {
		handler.removeCallbacks(autoUpdate);
		int interval = preferences.getUpdateInterval();
		if (interval > 0)
			handler.postDelayed(autoUpdate, interval * 60000L);
	}

	// Applies the preferences changed on the settings screen that the caches hold
	public void applySettings() {
		for (BitmapCache cache : new BitmapCache[] { fileCache, scaledCache, iconCache, fileManager, exportCache, memoryCache })
			cache.minSize = preferences.getMinImageSize();
	}

	// Moves a cache folder ("Image/", "FavIcon/", "Podcast/", "Thumbnail/") to the target location
	public void moveCache(CacheLocation target, String subDir) {
		if (!isStorageAvailable())
			return;
		try {
			CacheLocation source = target == CacheLocation.SDCardCache ? CacheLocation.LocalCache : CacheLocation.SDCardCache;
			File from = new File(storageManager.getCacheRoot(source) + subDir);
			File to = new File(storageManager.getCacheRoot(target) + subDir);
			if (from.isDirectory())
				FileUtils.moveDirectory(from, to);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	// Points the caches at the location chosen in the preferences
	public void updateCacheLocation() {
		storageManager.cacheLocation = preferences.isSdCardCache() && isStorageAvailable() ? CacheLocation.SDCardCache : CacheLocation.LocalCache;
		String cacheRoot = storageManager.getCacheRoot(storageManager.cacheLocation);
		fileCache.rootDir = cacheRoot;
		scaledCache.rootDir = cacheRoot;
		iconCache.rootDir = cacheRoot;
		fileManager.rootDir = cacheRoot;
		memoryCache.rootDir = cacheRoot;
	}

	// Drops the decoded bitmaps held in memory
	public static void releaseMemory() {
		instance.memoryCache.clear();
		System.gc();
	}

	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkAvailable() {
		return instance.networkManager.getNetworkState() != NetworkState.Offline;
	}
}
