/*
 * Runs the app's main tabbed screen. On creation it applies the theme and seeds preferences from
 * config on first run. When the stored app version differs from the running one, it removes an
 * obsolete feed and either migrates an older database into the current one or starts a sync or
 * config save. It then builds the tabs from a comma-separated config list and passes launch extras
 * and URI parameters on. The options menu drives settings, sync, bulk data actions with optional
 * confirmation and a feedback email, while onPrepareOptionsMenu sets which items are visible from
 * preferences and config. A counter shared by showLoading and hideLoading keeps the progress bar
 * up until every started load has ended, and a settings result with request code 0 reloads theme
 * and cache location and may close the activity.
 */
package com.wellaren.mobile.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.base.ui.ThemedTabActivity;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.OrganizeMode;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.AnalyticsManager;
import com.wellaren.mobile.manager.CacheLocation;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.FileUtils;
import com.wellaren.mobile.util.StringUtils;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends ThemedTabActivity {

	/**
	 * Public and static, so one value is shared across instances and other classes can read or
	 * replace it; nothing in this class reads it.
	 */
	public static String defaultToken = "Up2a2ta";
	/**
	 * Assigned as the first step of onCreate; every other method reads preferences, config and
	 * managers through it.
	 */
	ApplicationContext appContext;
	/**
	 * Built in onCreate only after the tabs are committed, with a listener that holds this
	 * activity.
	 */
	GestureDetector gestureDetector;
	/**
	 * One listener instance for the activity, attached by attachTouchListener to the head layout
	 * of whichever tab content is showing.
	 */
	View.OnTouchListener touchListener = new MainTouchListener(this);
	// Loading progbar count
	int loadingCount = 0;
	/**
	 * Starts undefined and is set from resources in onCreate; onConfigurationChanged compares
	 * against it to decide whether the tabs must be committed again.
	 */
	private int orientation = Configuration.ORIENTATION_UNDEFINED;

	/**
	 * Steps run in a fixed order: theme, super.onCreate, first-run defaults, upgrade handling,
	 * tabs, gesture detector, optional sync, launch extras, analytics. The first-run and upgrade
	 * steps each sit in their own try blocks, so a failure there is logged and the screen is still
	 * built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied and this activity registered with the theme manager before
		// super.onCreate, so the base class sets up its views with the theme already in place.
		appContext = ((ApplicationContext) this.getApplicationContext());

		ThemeManager.applyTheme(this);

		appContext.themeManager.register(this);

		super.onCreate(savedInstanceState);

		// Orientation
		orientation = getResources().getConfiguration().orientation;

		// Set delegate
		setDelegate(new MainTabChangeListener(this));

		// First run: copy the configured defaults into the preferences
		try {
			// A stored app version of 0 marks a first run. Each default is copied from config. If
			// defaultUpdateInterval is not a number, parseInt throws, the catch below logs it, and
			// the remaining setters and the welcome dialog are skipped.
			if (appContext.preferences.getAppVersion() == 0) {
				appContext.preferences.setLanguage(appContext.config.defaultLanguage);
				appContext.preferences.setTheme(appContext.config.getDefaultTheme());
				appContext.preferences.setUpdateInterval(Integer.parseInt(appContext.config.defaultUpdateInterval));
				appContext.preferences.setFontSizeIndex(appContext.config.getDefaultFontSize());
				appContext.preferences.setViewMode(appContext.config.getDefaultViewMode());
				appContext.preferences.setArticleLimit(appContext.config.getDefaultArticleLimit());
				appContext.preferences.setOrganizeMode(appContext.config.getDefaultOrganizeMode());
				// The welcome dialog appears only on first run. The version is not stored here, so
				// the upgrade branch below runs on the same launch whenever the running version
				// code is not 0.
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(R.string.welcome);
				alertDialog.setMessage(getString(R.string.welcome_desc));
				alertDialog.setButton(getString(R.string.ok), new DismissDialogListener(this));
				alertDialog.show();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		// App version changed
		if (appContext.preferences.getAppVersion() != appContext.getVersionCode()) {
			// Removes a feed the config marks obsolete. It is looked up by the encoded form of the
			// configured URL; when found, it is deleted and the in-memory feed list is cleared so
			// stale entries are not shown.
			try {
				String feedUrl = StringUtils.encode(appContext.config.obsoleteFeedUrl);
				if (appContext.dataManager.contains(feedUrl)) {
					appContext.dataManager.delete(feedUrl);
					appContext.feeds.clear();
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

			// The new version is stored before any migration or sync starts. A migration that
			// fails partway is therefore not retried by this version check on the next launch.
			appContext.preferences.setDbVersion(1L);
			appContext.preferences.setLastUpdateTime(0L);
			appContext.preferences.setAppVersion(appContext.getVersionCode());

			// Feeds are read before choosing a path. If there is no legacy database (or it was
			// already migrated), a non-empty feed list leads to a sync, unless forceImport is
			// "true" in any letter case. An empty list, or forced import, runs SaveConfigTask
			// instead.
			List<Feed> feeds = appContext.dataManager.getFeeds();
			try {
				File v1db = appContext.getDatabasePath("feedreader15.db");
				// Migration runs only when the legacy database file exists as a regular file and
				// the migrated flag is not yet set.
				if (v1db == null || !v1db.isFile() || !v1db.exists() || appContext.preferences.isLegacyDataMigrated()) {
					if (feeds.size() != 0 && !appContext.config.forceImport.toLowerCase().equals("true")) {
						appContext.syncManager.sync(false, false, false);
					} else {
						new SaveConfigTask(this).execute();
					}
				} else {
					// Import old data from v1db
					try {
						// The flag is set before any rows are copied, so an error in the SQL below
						// still leaves the legacy database marked as migrated.
						appContext.preferences.markLegacyDataMigrated();
						DataManager dataManager = appContext.dataManager;
						try {
							// All raw statements go through the feed DAO. ATTACH makes the legacy
							// tables reachable under the schema name V2DB until the DETACH below.
							Dao feedDao = dataManager.dbHelper.getFeedDao();
							String v1dbPath = v1db.getAbsolutePath();
							feedDao.executeRaw("attach database '" + v1dbPath + "' as V2DB");
							// Categories with id 0 or less are not copied. Order is quoted because
							// it is an SQL keyword. In the feed copy, the old FeedUrl becomes
							// Link, the old Link becomes WebLink, and IsPrefetch feeds both
							// download flags.
							feedDao.executeRaw("INSERT INTO Category (CategoryId, Name, 'Order', IsExpand) SELECT CategoryId, Name, [Order], IsExpand FROM V2DB.Category WHERE V2DB.Category.CategoryId > 0;");
							feedDao.executeRaw("INSERT INTO Feed (FeedId, CategoryId, Title, Link, IsSkipAutoUpdate, HttpAuthUserName, HttpAuthPassword, IsDownloadNewArticle, IsDownloadNewEnclosure, PubDate, TotalCount, UnreadCount, WebLink) SELECT FeedId, CategoryId, Title, FeedUrl, IsSkipAutoUpdate, AuthUserName, AuthPassword, IsPrefetch, IsPrefetch, PubDate, CountTotal, CountUnread, Link FROM V2DB.Feed;");
							try {
								// The item copy has its own try, so if it fails, the cache move,
								// duplicate removal and DETACH still run. CreatedDate is the
								// current time in seconds times 1000; for example, 1000 s gives
								// 1000000 ms. The Key is Title concatenated with Link.
								feedDao.executeRaw("INSERT INTO FeedItem (FeedItemId, FeedId, CommentsLink, Description, EnclosureDuration, EnclosureLength, EnclosureLink, EnclosureType, Title, Snippet, PubDate, Link, IsStar, IsRead, IsDeleted, CreatedDate, 'Key') SELECT FeedItemId, FeedId, CommentsLink, Description, EnclosureDuration, EnclosureLength, EnclosureLink, EnclosureType, Title, Snippet, PubDate, Link, IsStar, IsRead, IsDeleted, strftime('%s','now') * 1000, Title||Link FROM V2DB.FeedItem;");
								// Articles of feeds that download new articles are queued as
								// pending. Enclosures already downloaded in the legacy database
								// are marked completed, matched by FeedItemId, which the copy
								// above keeps unchanged.
								feedDao.executeRaw("UPDATE FeedItem SET ArticleStatus = 'DownloadPending' WHERE FeedId IN (SELECT FeedId FROM Feed WHERE IsDownloadNewArticle = 1);");
								feedDao.executeRaw("UPDATE FeedItem SET EnclosureStatus = 'DownloadCompleted' WHERE FeedItemId IN (SELECT FeedItemId FROM V2DB.FeedItem WHERE IsPodcastDownloaded = 1);");
							} catch (Exception e2) {
								// Error is caught as well as Exception throughout the migration,
								// so a failure in one step is logged and the following steps still
								// run.
								ErrorLogger.log(e2);
							} catch (Error e2) {
								ErrorLogger.log(e2);
							}

							// Move V1 podcast cache
							try {
								// Moves the legacy podcast cache on external storage into the
								// cache/Podcast folder under the configured app folder name.
								String p = Environment.getExternalStorageDirectory().getAbsolutePath();
								String v1cache = p + "/Meecal/Cache/Podcast";
								String v2cache = p + "/" + dataManager.context.config.appFolderName + "/cache/Podcast";
								FileUtils.moveDirectory(new File(v1cache), new File(v2cache));
							} catch (Exception e2) {
								ErrorLogger.log(e2);
							} catch (Error e2) {
								ErrorLogger.log(e2);
							}

							// Remove duplicate feed items
							try {
								// Once rows are copied, duplicates are found by the data manager
								// and removed through the sync manager, which deletes them as a
								// list.
								List<FeedItem> removedFeeds = dataManager.findDuplicateFeedItems();
								dataManager.context.syncManager.deleteFeedItems(removedFeeds);
							} catch (Exception e2) {
								ErrorLogger.log(e2);
							} catch (Error e2) {
								ErrorLogger.log(e2);
							}

							// This line is reached only when the attach and the category and feed
							// copies have succeeded; each later step catches its own failures.
							feedDao.executeRaw("DETACH database V2DB");
						} catch (Exception e2) {
							ErrorLogger.log(e2);
						} catch (Error e2) {
							ErrorLogger.log(e2);
						}
					} catch (Exception e) {
						ErrorLogger.log(e);
					} catch (Error e) {
						ErrorLogger.log(e);
					}
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			} catch (Error ex) {
				ErrorLogger.log(ex);
			}
		}

		// Tabs are added in the order they appear in the comma-separated list. Each name is
		// trimmed and matched case-sensitively, and unknown names are skipped. For example, "ALL,
		// UNREAD,STAR" adds All, Unread and Star in that order if their show flags are "true". A
		// name listed twice adds its tab twice.
		String tabs = appContext.config.tabs;
		for (String tabName : tabs.split(",")) {
			// Add All tab
			if (tabName.trim().equals("ALL") && appContext.config.showAllTab.toLowerCase().equals("true"))
				addTab(getString(R.string.all), R.drawable.ic_tab_all, appContext.config.tabColor, appContext.config.tabSelectedColor, new Intent(this, AllActivity.class));

			// Add Latest Tab
			if (tabName.trim().equals("LATEST") && appContext.config.showLatestTab.toLowerCase().equals("true"))
				addTab(getString(R.string.latest), R.drawable.ic_tab_latest, appContext.config.tabColor, appContext.config.tabSelectedColor, new Intent(this, LatestActivity.class));

			// Add Unread Tab
			if (tabName.trim().equals("UNREAD") && appContext.config.showUnreadTab.toLowerCase().equals("true"))
				addTab(getString(R.string.unread), R.drawable.ic_tab_unread, appContext.config.tabColor, appContext.config.tabSelectedColor, new Intent(this, UnreadActivity.class));

			// Add Star Tab
			if (tabName.trim().equals("STAR") && appContext.config.showStarTab.toLowerCase().equals("true"))
				addTab(getString(R.string.star), R.drawable.ic_tab_star, appContext.config.tabColor, appContext.config.tabSelectedColor, new Intent(this, StarActivity.class));

			// Add Podcast Tab
			if (appContext.config.isPodcastEnabled() && tabName.trim().equals("PODCAST") && appContext.config.showPodcastTab.toLowerCase().equals("true"))
				addTab(getString(R.string.podcast), R.drawable.ic_tab_podcast, appContext.config.tabColor, appContext.config.tabSelectedColor, new Intent(this, PodcastActivity.class));

			// Add Source Tab
			if (tabName.trim().equals("SOURCE") && appContext.config.isSourceTabEnabled())
				addTab(getString(R.string.source), R.drawable.ic_tab_source, appContext.config.tabColor, appContext.config.tabSelectedColor, new Intent(this, SourceActivity.class));

			// Add Web Tab
			if (tabName.trim().equals("WEB") && appContext.config.showWebTab.toLowerCase().equals("true"))
				addTab(getString(R.string.web), R.drawable.ic_tab_web, appContext.config.tabColor, appContext.config.tabSelectedColor, new Intent(this, WebActivity.class));
		}

		// Called once after every addTab; onConfigurationChanged calls it again when the
		// orientation changes.
		commit();

		// Create gesture detector
		gestureDetector = new GestureDetector(this, new MainGestureListener(this));

		// Sync
		if (appContext.preferences.isSyncOnStartup()) {
			// Unlike the upgrade-time sync above, this one passes true as the second flag.
			appContext.syncManager.sync(false, true, false);
		}

		// View feed
		try {
			// When both keys are present, only feed_id is used. The chosen id is passed unchanged
			// to SourceItemActivity, which opens on top of the tabs.
			Intent intent = getIntent();
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey("feed_id")) {
					Long feed_id = extras.getLong("feed_id");
					if (feed_id != null) {
						Intent intent1 = new Intent(this, SourceItemActivity.class);
						intent1.putExtra("feed_id", feed_id);
						startActivity(intent1);
					}
				} else if (extras.containsKey("category_id")) {
					Long category_id = extras.getLong("category_id");
					if (category_id != null) {
						Intent intent1 = new Intent(this, SourceItemActivity.class);
						intent1.putExtra("category_id", category_id);
						startActivity(intent1);
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		// Pass campaign source or referrer of the launch URI to the trackers
		AnalyticsManager analyticsManager = appContext.analyticsManager;
		// For a launch URI, utm_source is sent as the campaign source (&cs), and referrer (&dr) is
		// sent only when utm_source is absent. For example, ?utm_source=news&referrer=x sets only
		// &cs=news. Each tracker has its own try, so a failure with the first does not stop the
		// second.
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			Uri data = launchIntent.getData();
			if (data != null) {
				try {
					if (analyticsManager.tracker != null && data != null) {
						if (data.getQueryParameter("utm_source") != null) {
							analyticsManager.tracker.set("&cs", data.getQueryParameter("utm_source"));
						} else if (data.getQueryParameter("referrer") != null) {
							analyticsManager.tracker.set("&dr", data.getQueryParameter("referrer"));
						}
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
				try {
					if (analyticsManager.secondaryTracker != null && data != null) {
						if (data.getQueryParameter("utm_source") != null) {
							analyticsManager.secondaryTracker.set("&cs", data.getQueryParameter("utm_source"));
						} else if (data.getQueryParameter("referrer") != null) {
							analyticsManager.secondaryTracker.set("&dr", data.getQueryParameter("referrer"));
						}
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		// Recorded on every creation of this activity, including a re-creation after finish.
		appContext.analyticsManager.trackPageView("Home");
	}

	/**
	 * Applies the fullscreen preference before super.onResume, so the window flags change before
	 * the activity is resumed. It then sets the shared started flag and cancels the notification
	 * posted with id 0.
	 */
	@Override
	public void onResume() {
		if (appContext.preferences.isFullScreen()) {
			enterFullscreen();
		} else {
			exitFullscreen();
		}

		super.onResume();

		appContext.mainActivityStarted = true;

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only inflates the menu; which items are visible is decided in onPrepareOptionsMenu each
		// time the menu is shown.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Every path returns true, including unmatched ids and caught exceptions, so no item is passed
	 * to the base class. Of the request codes used here (0, 19, 7, 17), only 0 is handled in
	 * onActivityResult.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			if (item.getItemId() == R.id.settings) {
				// The current theme is saved before settings open, so onActivityResult can tell
				// whether it changed.
				appContext.previousTheme = appContext.preferences.getTheme();
				startActivityForResult(new Intent(this, SettingsActivity.class), 0);
				return true;
			}
			else if (item.getItemId() == R.id.manage_organize) {
				startActivityForResult(new Intent(this, ManageSourceOrganizeActivity.class), 19);
				return true;
			}
			else if (item.getItemId() == R.id.help_us) {
				startActivity(new Intent(this, HelpUsActivity.class));
				return true;
			} else if (item.getItemId() == R.id.sync) {
				Toast.makeText(appContext, R.string.sync_started, Toast.LENGTH_LONG).show();
				appContext.syncManager.sync(false, true, true);
				return true;
			} else if (item.getItemId() == R.id.cancel_sync) {
				appContext.syncManager.cancel();
				Toast.makeText(this, getString(R.string.sync_cancelled), Toast.LENGTH_LONG).show();
				return true;
			} else if (item.getItemId() == R.id.show_all) {
				// Show-all re-selects the current tab before refreshing, while show-unread only
				// refreshes. Both casts require the current tab activity to implement Refreshable;
				// otherwise the outer catch logs the exception.
				appContext.preferences.setShowUnreadOnly(false);
				setCurrentTab(getCurrentTab());
				((Refreshable) getCurrentActivity()).refresh();
				return true;
			} else if (item.getItemId() == R.id.show_unread) {
				appContext.preferences.setShowUnreadOnly(true);
				((Refreshable) getCurrentActivity()).refresh();
				return true;
			} else if (item.getItemId() == R.id.delete_all_feeds) {
				// Each destructive action follows the same pattern. With confirmation on, a dialog
				// shares one listener for both buttons; with it off, the task starts at once.
				// Mark-all-read runs ResetAllTask.
				try {
					DeleteAllFeedsListener listener = new DeleteAllFeedsListener(this);
					if (appContext.preferences.isConfirmActions())
						new AlertDialog.Builder(this).setMessage(R.string.msg_are_you_sure).setIcon(R.drawable.ic_alert).setTitle(R.string.msg_confirm).setPositiveButton(getString(R.string.yes), listener).setNegativeButton(getString(R.string.no), listener).show();
					else
						new DeleteAllFeedsTask(this).execute();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			} else if (item.getItemId() == R.id.clear_caches) {
				try {
					ClearCachesListener listener = new ClearCachesListener(this);
					if (appContext.preferences.isConfirmActions())
						new AlertDialog.Builder(this).setMessage(R.string.msg_are_you_sure).setIcon(R.drawable.ic_alert).setTitle(R.string.msg_confirm).setPositiveButton(getString(R.string.yes), listener).setNegativeButton(getString(R.string.no), listener).show();
					else
						new ClearCachesTask(this).execute();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			} else if (item.getItemId() == R.id.reset_data) {
				try {
					ResetDataListener listener = new ResetDataListener(this);
					if (appContext.preferences.isConfirmActions())
						new AlertDialog.Builder(this).setMessage(R.string.msg_are_you_sure).setIcon(R.drawable.ic_alert).setTitle(R.string.msg_confirm).setPositiveButton(getString(R.string.yes), listener).setNegativeButton(getString(R.string.no), listener).show();
					else
						new ResetDataTask(this).execute();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			} else if (item.getItemId() == R.id.mark_all_read) {
				try {
					MarkAllReadListener listener = new MarkAllReadListener(this);
					if (appContext.preferences.isConfirmActions())
						new AlertDialog.Builder(this).setMessage(R.string.msg_are_you_sure).setIcon(R.drawable.ic_alert).setTitle(R.string.msg_confirm).setPositiveButton(getString(R.string.yes), listener).setNegativeButton(getString(R.string.no), listener).show();
					else
						new ResetAllTask(this).execute();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			} else if (item.getItemId() == R.id.search) {
				onSearchRequested();
			} else if (item.getItemId() == R.id.hide_title) {
				// The window flags change at once and the preference is stored, so onResume
				// applies the same state on every later resume.
				enterFullscreen();
				appContext.preferences.setFullScreen(true);
				Toast.makeText(this, R.string.app_restart_fullscreen, Toast.LENGTH_LONG).show();
			} else if (item.getItemId() == R.id.show_title) {
				exitFullscreen();
				appContext.preferences.setFullScreen(false);
				Toast.makeText(this, R.string.app_restart_fullscreen, Toast.LENGTH_LONG).show();
			} else if (item.getItemId() == R.id.free_space) {
				new CalculateStorageTask(this).execute();
			} else if (item.getItemId() == R.id.clean_up) {
				startActivity(new Intent(this, CleanUpActivity.class));
			} else if (item.getItemId() == R.id.manage_sources) {
				startActivityForResult(new Intent(this, ManageSourceActivity.class), 7);
			} else if (item.getItemId() == R.id.manage_categories) {
				startActivityForResult(new Intent(this, ManageCategoryActivity.class), 17);
			} else if (item.getItemId() == R.id.send_feedback) {
				// If the package info is not found, a placeholder is built so the report can still
				// be written, with version name "unknown" and a fixed build number.
				PackageManager manager = this.getPackageManager();
				PackageInfo info;
				try {
					info = manager.getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e1) {
					info = new PackageInfo();
					info.versionName = "unknown";
					info.versionCode = 69;
				}

				Date date = new Date();

				String reportString = "";

				// The report starts with blank lines, leaving room at the top for the user's own
				// text.
				reportString = reportString + "\n\n\n-------- Environment --------\n";

				// The pattern gives year.month.day, then hour.minute.second, then the zone, joined
				// by dots and underscores.
				String dateStr = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss_zzz").format(date);
				reportString = reportString + "Time\t= " + dateStr + "\n";

				String androidFP = android.os.Build.FINGERPRINT;
				reportString = reportString + "Device\t= " + androidFP + "\n";

				// MANUFACTURER is read by reflection; any of the four reflection exceptions
				// silently drops the Make line.
				try {
					reportString = reportString + "Make\t=" + android.os.Build.class.getField("MANUFACTURER").get(null) + "\n";
				} catch (SecurityException e) {
				} catch (NoSuchFieldException e) {
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				}

				String androidModel = android.os.Build.MODEL;
				reportString = reportString + "Model\t= " + androidModel + "\n";

				String androidProduct = android.os.Build.PRODUCT;
				reportString = reportString + "Product\t= " + androidProduct + "\n";

				String packageName = getPackageName();
				reportString = reportString + "App\t\t= " + packageName + ", version " + info.versionName + " (build " + info.versionCode + ")\n";

				String Loc = getResources().getConfiguration().locale.getDisplayName();
				reportString = reportString + "Locale\t= " + Loc + "\n";

				DisplayMetrics dm = getResources().getDisplayMetrics();
				reportString = reportString + "Res\t\t= " + dm.toString() + "\n";
				
				// The source version name comes from config, separate from the package version
				// above.
				reportString = reportString + "Source Version Name: " + appContext.config.sourceVersionName + "\n";

				reportString = reportString + "-----------------------------" + "\n\n";

				// The recipient comes from config; onPrepareOptionsMenu hides this item when it is
				// null. The chooser lets the user pick the sending app.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("plain/text");
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { appContext.config.getFeedbackEmail() });
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedback_title) + " " + "(" + appContext.getVersionName() + ")" + " " + getString(R.string.send_feedback));
				i.putExtra(android.content.Intent.EXTRA_TEXT, reportString);
				startActivity(Intent.createChooser(i, getString(R.string.send_feedback)));
			} else if (item.getItemId() == R.id.open_getapp_link) {
				// This item is hidden when the app link is null, so the parse here gets a
				// configured value.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appContext.config.getAppLink())));
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return true;
	}

	/**
	 * Visibility follows the current state. On the Unread tab, only show-unread is visible and
	 * both filter items are disabled; elsewhere, only the filter not currently active is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem showAllItem = menu.findItem(R.id.show_all);
		MenuItem showUnreadItem = menu.findItem(R.id.show_unread);
		if (getCurrentActivity().getClass() == UnreadActivity.class) {
			// UnreadActivity so show Unread will be the only option
			showAllItem.setVisible(false);
			showUnreadItem.setVisible(true);
			showAllItem.setEnabled(false);
			showUnreadItem.setEnabled(false);
		} else {
			showAllItem.setEnabled(true);
			showUnreadItem.setEnabled(true);

			if (appContext.preferences.isShowUnreadOnly()) {
				// Show Unread is On
				showAllItem.setVisible(true);
				showUnreadItem.setVisible(false);
			} else {
				// Show Unread is Off
				showAllItem.setVisible(false);
				showUnreadItem.setVisible(true);
			}
		}

		// Show/Cancel sync
		MenuItem syncItem = menu.findItem(R.id.sync);
		MenuItem cancelSyncItem = menu.findItem(R.id.cancel_sync);
		// While any sync is running, sync is swapped for cancel-sync.
		if (appContext.getRunningSyncCount() > 0) {
			syncItem.setVisible(false);
			cancelSyncItem.setVisible(true);
		} else {
			syncItem.setVisible(true);
			cancelSyncItem.setVisible(false);
		}

		// HelpUs
		if (!appContext.config.showHelpUs.toLowerCase().equals("true"))
			menu.findItem(R.id.help_us).setVisible(false);

		// Manage feeds and categories
		if (!appContext.config.isManageSourceEnabled()) {
			// The categories item set here is set again further down from isCategoryEnabled, and
			// that later call is the one that takes effect.
			menu.findItem(R.id.manage_sources).setVisible(false);
			menu.findItem(R.id.manage_categories).setVisible(false);
		}

		// Hide email menu if there is no feedback email
		if (appContext.config.getFeedbackEmail() == null)
			menu.findItem(R.id.send_feedback).setVisible(false);

		// Hide GetApp link if there is no GetApp URL
		if (appContext.config.getAppLink() == null)
			menu.findItem(R.id.open_getapp_link).setVisible(false);

		try {
			MenuItem enterFullScreenItem = menu.findItem(R.id.hide_title);
			MenuItem exitFullScreenItem = menu.findItem(R.id.show_title);
			if (enterFullScreenItem != null && exitFullScreenItem != null) {
				// The fullscreen toggles are offered only on screens smaller than large; on large
				// and xlarge screens both are hidden.
				if (appContext.screenSize != Configuration.SCREENLAYOUT_SIZE_LARGE && appContext.screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					if (appContext.preferences.isFullScreen()) {
						enterFullScreenItem.setVisible(false);
						exitFullScreenItem.setVisible(true);
					} else {
						enterFullScreenItem.setVisible(true);
						exitFullScreenItem.setVisible(false);
					}
				} else {
					enterFullScreenItem.setVisible(false);
					exitFullScreenItem.setVisible(false);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		// Manage Category
		MenuItem manageCategoryItem = menu.findItem(R.id.manage_categories);
		if (appContext.preferences.isCategoryEnabled()) {
			manageCategoryItem.setVisible(true);
		} else {
			manageCategoryItem.setVisible(false);
		}

		// Manage Organize
		MenuItem manageOrganizeItem = menu.findItem(R.id.manage_organize);
		// Manage-organize is offered only when the organize mode is user-defined.
		if (appContext.preferences.getOrganizeMode() == OrganizeMode.UserDefined) {
			manageOrganizeItem.setVisible(true);
		} else {
			manageOrganizeItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * FLAG_FULLSCREEN is set through the window attributes, and two layout flags are added so
	 * content can extend past the screen decorations. exitFullscreen clears the same three flags.
	 */
	final void enterFullscreen() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}

	final void exitFullscreen() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}

	// Attach the touch listener to the content layout of the current tab
	static void attachTouchListener(MainActivity activity) {
		// Only the first child of the content layout is used. When present, it must contain a
		// RelativeLayout with id HeadLinearLayout for the cast and call to work.
		if (activity.mContentViewLayout != null && activity.mContentViewLayout.getChildAt(0) != null) {
			((RelativeLayout) activity.mContentViewLayout.getChildAt(0).findViewById(R.id.HeadLinearLayout))
					.setOnTouchListener(activity.touchListener);
		}
	}

	// Hide the progress bar once all loadings have finished
	static void hideLoading(MainActivity activity) {
		// Each hide undoes one show. The bar is hidden only when the count reaches zero or below,
		// and the count is then reset to 0. For example, two shows give 2; the first hide gives 1
		// and the bar stays; the second gives 0 and hides it; a third hide gives -1, which is
		// reset to 0.
		activity.loadingCount--;
		if (activity.loadingCount <= 0) {
			if (activity.mContentViewLayout != null && activity.mContentViewLayout.getChildAt(0) != null) {
				ProgressBar progressBar = (ProgressBar) activity.mContentViewLayout.getChildAt(0).findViewById(R.id.progressBar);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
			activity.loadingCount = 0;
		}
	}

	/**
	 * Instance wrappers over the static loading counter, so callers holding the activity need not
	 * pass it.
	 */
	final void showProgress() {
		showLoading(this);
	}

	final void hideProgress() {
		hideLoading(this);
	}

	// The content of the new tab gets the touch listener of the title bar
	final void handleTabChanged() {
		// A new tab brings new content, so the touch listener must be attached again to its head
		// layout.
		attachTouchListener(this);
	}

	/**
	 * The count goes up even when no progress bar is found, so a later hideLoading still balances
	 * it.
	 */
	static void showLoading(MainActivity activity) {
		activity.loadingCount++;
		if (activity.mContentViewLayout != null && activity.mContentViewLayout.getChildAt(0) != null) {
			ProgressBar progressBar = (ProgressBar) activity.mContentViewLayout.getChildAt(0).findViewById(R.id.progressBar);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only request code 0, the settings screen, is handled; other codes fall through to a plain
	 * break.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 0:
				try {
					appContext.themeManager.reload();
					appContext.refreshAutoUpdate();
					// Change cache location if needed
					if (appContext.preferences.isSdCardCache()) {
						if (appContext.storageManager.cacheLocation == CacheLocation.LocalCache) {
							appContext.moveCache(CacheLocation.SDCardCache, "Image/");
							appContext.moveCache(CacheLocation.SDCardCache, "FavIcon/");
							appContext.moveCache(CacheLocation.SDCardCache, "Podcast/");
							appContext.moveCache(CacheLocation.SDCardCache, "Thumbnail/");
							appContext.updateCacheLocation();
						}
					} else {
						if (appContext.storageManager.cacheLocation == CacheLocation.SDCardCache) {
							appContext.moveCache(CacheLocation.LocalCache, "Image/");
							appContext.moveCache(CacheLocation.LocalCache, "FavIcon/");
							appContext.moveCache(CacheLocation.LocalCache, "Podcast/");
							appContext.moveCache(CacheLocation.LocalCache, "Thumbnail/");
							appContext.updateCacheLocation();
						}
					}
					// Settings are applied before the current tab is prepared and refreshed, so
					// the tab reads the new values.
					appContext.applySettings();
					((Refreshable) getCurrentActivity()).prepare();
					((Refreshable) getCurrentActivity()).refresh();
					// Restarts when no locale is set, the language differs from the preference, or
					// the theme differs from the one saved when settings opened. The locale is
					// cleared and the theme reapplied, and finish closes this activity.
					if (ThemeManager.locale == null || !ThemeManager.locale.getLanguage().equals(appContext.preferences.getLanguage()) || appContext.previousTheme != appContext.preferences.getTheme()) {
						// Language has been changed, restart app
						ThemeManager.locale = null;
						ThemeManager.applyTheme(this);
						Toast.makeText(this, getString(R.string.app_restart_language), Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The tabs are committed again only when the orientation actually changes. Only landscape
		// or portrait is stored, so any other value leaves the previous one in place for the next
		// comparison.
		if (newConfig.orientation != orientation) {
			commit();
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}
		}
	}

}
