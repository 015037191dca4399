package com.wellaren.mobile.activity;

import static com.wellaren.mobile.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.Preferences;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.ThemeManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Two items, so a successful sync leaves two FeedItem rows.
	 */
	static final String RSS = "<rss><channel><title>T</title><item><title>A</title><link>http://a/1</link></item>"
			+ "<item><title>B</title><link>http://a/2</link></item></channel></rss>";
	MainActivity a;

	static void sql(String s) throws Exception {
		// Raw SQL through the Feed DAO reaches every table of the same database.
		app().dataManager.dbHelper.getFeedDao().executeRaw(s);
	}

	static long q(String s) throws Exception {
		return app().dataManager.dbHelper.getFeedDao().queryRawValue(s);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static long feed(String link) {
		Feed f = new Feed();
		f.setLink(link);
		f.setCategoryId(0L);
		app().dataManager.addFeed(f);
		return f.getFeedId();
	}

	void start(Intent i) {
		a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		// Idling runs the startup work posted to the looper before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void startOld() {
		// Storing the current version code skips first-run and upgrade handling. Turning off sync
		// on start keeps the network out.
		app().preferences.setAppVersion(app().getVersionCode());
		prefs().edit().putBoolean(Preferences.SYNC_ON_STARTUP, false).commit();
		start(null);
	}

	RoboMenu prepared() {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		return m;
	}

	void menu(int id) {
		MenuItem item = prepared().findItem(id);
		// Only visible items may be chosen, as a user could only tap those.
		assertTrue(item.isVisible());
		a.onOptionsItemSelected(item);
	}

	static void dialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void firstRunWritesDefaultsAndWelcomesOnce() {
		start(null);
		Map<String, ?> p = prefs().getAll();
		// First run stores defaults as strings, e.g. language "en" and update interval "60".
		assertEquals("en", p.get(Preferences.LANGUAGE));
		assertEquals("60", p.get(Preferences.UPDATE_INTERVAL));
		for (String k : new String[] { Preferences.COLOR_THEME, Preferences.FONT_SIZE, Preferences.VIEW_MODE,
				Preferences.ARTICLE_LIMIT, Preferences.ORGANIZE_MODE })
			assertTrue(k, p.containsKey(k));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.welcome), shadowOf(d).getTitle());
		dialog(AlertDialog.BUTTON_POSITIVE);
		await(() -> !d.isShowing());
		// Accepting the welcome dialog sets result code 1.
		await(() -> shadowOf(a).getResultCode() == 1);
		ShadowAlertDialog.reset();
		// A second start must not welcome again.
		start(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void upgradeImportsLegacyDatabase() throws Exception {
		prefs().edit().putBoolean(Preferences.SYNC_ON_STARTUP, false).commit();
		// Feeds with this link are dropped during the upgrade.
		app().config.obsoleteFeedUrl = "http://old/x";
		feed("http://old/x");
		File f = app().getDatabasePath("feedreader15.db");
		f.getParentFile().mkdirs();
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(f, null);
		// Item 2 repeats item 1's title and link, so 2 of the 3 rows remain. Item 1's podcast was
		// downloaded, so its enclosure becomes completed and its article pending.
		for (String s : new String[] { "CREATE TABLE Category(CategoryId, Name, [Order], IsExpand)",
				"CREATE TABLE Feed(FeedId, CategoryId, Title, FeedUrl, IsSkipAutoUpdate, AuthUserName, AuthPassword, IsPrefetch, PubDate, CountTotal, CountUnread, Link)",
				"CREATE TABLE FeedItem(FeedItemId, FeedId, CommentsLink, Description, EnclosureDuration, EnclosureLength, EnclosureLink, EnclosureType, Title, Snippet, PubDate, Link, IsStar, IsRead, IsDeleted, IsPodcastDownloaded)",
				"INSERT INTO Category VALUES(0,'x',0,1),(4,'News',1,1)",
				"INSERT INTO Feed VALUES(7,4,'F','http://f/rss',0,null,null,1,0,2,2,'http://f')",
				"INSERT INTO FeedItem(FeedItemId,FeedId,Title,Link,IsPodcastDownloaded,PubDate) VALUES(1,7,'a','l',1,0),(2,7,'a','l',0,0),(3,7,'b','m',0,0)" })
			d.execSQL(s);
		d.close();
		File ext = Environment.getExternalStorageDirectory();
		// The upgrade moves podcast files from this folder to Wellaren/cache/Podcast.
		new File(ext, "Meecal/Cache/Podcast").mkdirs();
		new File(ext, "Meecal/Cache/Podcast/p.mp3").createNewFile();
		start(null);
		assertEquals(1, q("SELECT COUNT(*) FROM Category WHERE CategoryId=4 AND Name='News'"));
		assertEquals(1, q("SELECT COUNT(*) FROM Feed WHERE FeedId=7 AND CategoryId=4 AND Link='http://f/rss' AND WebLink='http://f'"));
		assertEquals(0, q("SELECT COUNT(*) FROM Feed WHERE Link='http://old/x'"));
		assertEquals(2, q("SELECT COUNT(*) FROM FeedItem"));
		assertEquals(1, q("SELECT COUNT(*) FROM FeedItem WHERE FeedItemId=1 AND EnclosureStatus='DownloadCompleted' AND ArticleStatus='DownloadPending'"));
		assertTrue(new File(ext, "Wellaren/cache/Podcast/p.mp3").exists());
		assertTrue(app().preferences.isLegacyDataMigrated());
		// The upgrade ends by storing the current version code.
		assertEquals(app().getVersionCode(), app().preferences.getAppVersion());
	}

	@Test
	public void tabBarSwitchesChildActivity() {
		startOld();
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup bar = (ViewGroup) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
		Class<?>[] tabs = { AllActivity.class, LatestActivity.class, UnreadActivity.class, StarActivity.class,
				PodcastActivity.class, SourceActivity.class, WebActivity.class };
		assertEquals(tabs.length, bar.getChildCount());
		// Clicking from last to first makes every click a change, including the final one back to
		// the tab that was current at start.
		for (int i = tabs.length - 1; i >= 0; i--) {
			bar.getChildAt(i).performClick();
			assertEquals(tabs[i], a.getCurrentActivity().getClass());
		}
	}

	@Test
	public void startupUpdateFetchesFeeds() throws Exception {
		try (FeedServer s = new FeedServer().put("/f", "application/rss+xml", RSS)) {
			app().preferences.setAppVersion(app().getVersionCode());
			feed(s.url("/f"));
			start(null);
			// The sync engine runs in the background, so wait until it stops.
			awaitSync();
			assertEquals(2, q("SELECT COUNT(*) FROM FeedItem"));
		}
	}

	@Test
	public void launchExtrasOpenFeedOrCategory() {
		app().preferences.setAppVersion(app().getVersionCode());
		// A feed_id extra opens that source's item list. A category_id extra is passed on the same
		// way.
		start(new Intent().putExtra("feed_id", 3L));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SourceItemActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3L, i.getLongExtra("feed_id", 0));
		start(new Intent().putExtra("category_id", 4L));
		assertEquals(4L, shadowOf(a).getNextStartedActivity().getLongExtra("category_id", 0));
	}

	@Test
	public void launchUriRecordsCampaign() {
		app().preferences.setAppVersion(app().getVersionCode());
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("wellaren://app/promo?utm_source=x")));
		List<Map<String, String>> hits = app().analyticsManager.tracker.getHits();
		// utm_source becomes the campaign source field "&cs". A referrer parameter becomes "&dr".
		assertEquals("x", hits.get(hits.size() - 1).get("&cs"));
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("wellaren://app/?referrer=r")));
		assertEquals("r", hits.get(hits.size() - 1).get("&dr"));
	}

	@Test
	public void resumeCancelsNewArticlesNotification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts one notification, which resume must cancel.
		app().syncManager.notifyNewItems(3);
		assertEquals(1, shadowOf(nm).size());
		startOld();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void menuSyncUpdatesFeeds() throws Exception {
		try (FeedServer s = new FeedServer().put("/f", "application/rss+xml", RSS)) {
			startOld();
			feed(s.url("/f"));
			menu(R.id.sync);
			assertEquals(a.getString(R.string.sync_started), toast());
			awaitSync();
			assertEquals(2, q("SELECT COUNT(*) FROM FeedItem"));
		}
	}

	@Test
	public void menuCancelSyncStopsRunningUpdate() throws Exception {
		try (FeedServer s = new FeedServer().put("/f", "application/rss+xml", RSS);
				ServerSocket hang = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			startOld();
			feed("http://127.0.0.1:" + hang.getLocalPort() + "/h");
			feed(s.url("/f"));
			menu(R.id.sync);
			menu(R.id.cancel_sync);
			assertEquals(a.getString(R.string.sync_cancelled), toast());
			// Closing the socket ends the hung request so that the engine can stop.
			hang.close();
			awaitSync();
			// The cancelled sync must never reach the second feed.
			assertEquals(0, s.hits.get());
		}
	}

	@Test
	public void menuShowUnreadAndShowAllRefreshList() throws Exception {
		long f = feed("http://f/");
		sql("INSERT INTO FeedItem(FeedId,Title,IsRead,PubDate) VALUES(" + f + ",'a',1,1),(" + f + ",'b',0,2)");
		startOld();
		// Lists load in the background, so wait for both items.
		await(() -> app().feedItems != null && app().feedItems.size() == 2);
		menu(R.id.show_unread);
		assertTrue(app().preferences.isShowUnreadOnly());
		await(() -> app().feedItems.size() == 1);
		menu(R.id.show_all);
		assertFalse(app().preferences.isShowUnreadOnly());
		await(() -> app().feedItems.size() == 2);
	}

	@Test
	public void menuMarkAllReadKeepsStarredUnreadWhenSet() throws Exception {
		long f = feed("http://f/");
		// Three unread items, one of them starred.
		sql("INSERT INTO FeedItem(FeedId,IsRead,IsStar,PubDate) VALUES(" + f + ",0,0,0),(" + f + ",0,0,0),(" + f + ",0,1,0)");
		// With this set, the starred item stays unread. 2 read plus 1 unread gives IsRead
		// different from IsStar on all 3 rows, and the title shows (1/3).
		prefs().edit().putBoolean(Preferences.MARK_UNREAD_ON_STAR, true).commit();
		startOld();
		TextView title = a.getCurrentActivity().findViewById(R.id.title);
		await(() -> title.getText().toString().endsWith("(3/3)"));
		menu(R.id.mark_all_read);
		dialog(AlertDialog.BUTTON_POSITIVE);
		await(() -> a.getString(R.string.delete_success).equals(toast()));
		await(() -> title.getText().toString().endsWith("(1/3)"));
		assertEquals(3, q("SELECT COUNT(*) FROM FeedItem WHERE IsRead<>IsStar"));
		assertEquals(1, q("SELECT UnreadCount FROM Feed"));
	}

	@Test
	public void menuDeleteAllFeedsOfListOrAllKeepsStarred() throws Exception {
		long f = feed("http://f/"), now = System.currentTimeMillis();
		// Two items dated now, one of them starred, and one item at time 0.
		sql("INSERT INTO FeedItem(FeedId,IsStar,PubDate) VALUES(" + f + ",0," + now + "),(" + f + ",1," + now + "),(" + f + ",0,0)");
		startOld();
		// Tab 1 is the latest list, so only the recent unstarred item is deleted.
		a.setCurrentTab(1);
		menu(R.id.delete_all_feeds);
		dialog(AlertDialog.BUTTON_POSITIVE);
		await(() -> q("SELECT COUNT(*) FROM FeedItem WHERE IsDeleted=1") == 1);
		assertEquals(1, q("SELECT COUNT(*) FROM FeedItem WHERE IsDeleted=1 AND PubDate>0 AND IsStar=0"));
		// Tab 5 is the source list, so the old item goes too. The starred one stays, leaving a
		// total count of 1.
		a.setCurrentTab(5);
		menu(R.id.delete_all_feeds);
		dialog(AlertDialog.BUTTON_POSITIVE);
		await(() -> q("SELECT COUNT(*) FROM FeedItem WHERE IsDeleted=1") == 2);
		assertEquals(0, q("SELECT COUNT(*) FROM FeedItem WHERE IsDeleted=1 AND IsStar=1"));
		assertEquals(1, q("SELECT TotalCount FROM Feed"));
	}

	@Test
	public void menuClearCachesForgetsDownloads() throws Exception {
		long f = feed("http://f/");
		// One downloaded article plus a cached image, linked through cache GUID g.
		sql("INSERT INTO FeedItem(FeedId,Article,ArticleStatus,EnclosureStatus,CacheGuid,PubDate) VALUES(" + f
				+ ",'x','DownloadCompleted','DownloadCompleted','g',0)");
		sql("INSERT INTO FileCache(FileCacheName,FileLink,FileType,DownloadStatus,CacheGuid) VALUES('n','l','Image','Success','g')");
		File img = new File(app().fileCache.getFilePath("n"));
		img.getParentFile().mkdirs();
		img.createNewFile();
		startOld();
		menu(R.id.clear_caches);
		dialog(AlertDialog.BUTTON_POSITIVE);
		// Clearing removes the file and the FileCache rows, and resets the item's article and both
		// statuses.
		await(() -> !img.exists());
		assertEquals(0, q("SELECT COUNT(*) FROM FileCache"));
		assertEquals(1, q("SELECT COUNT(*) FROM FeedItem WHERE Article IS NULL AND ArticleStatus='None' AND EnclosureStatus='None'"));
	}

	@Test
	public void menuResetDataForgetsDeletedItemsAndHttpState() throws Exception {
		long f = feed("http://f/");
		// Reset must delete items flagged deleted and empty the ETag and stream hash.
		sql("UPDATE Feed SET HTTPETag='e', StreamHash='h'");
		sql("INSERT INTO FeedItem(FeedId,IsDeleted,PubDate) VALUES(" + f + ",1,0),(" + f + ",0,0)");
		startOld();
		menu(R.id.reset_data);
		dialog(AlertDialog.BUTTON_POSITIVE);
		await(() -> q("SELECT COUNT(*) FROM FeedItem") == 1);
		assertEquals(1, q("SELECT COUNT(*) FROM Feed WHERE HTTPETag='' AND StreamHash=''"));
	}

	@Test
	public void menuSearchIsRoutedToSearchActivity() throws Exception {
		startOld();
		menu(R.id.search);
		PackageManager pm = app().getPackageManager();
		// Search reaches SearchActivity through manifest meta-data, not an explicit start.
		assertEquals(".activity.SearchActivity", pm.getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("android.app.default_searchable"));
		assertEquals(SearchActivity.class.getName(),
				pm.resolveActivity(new Intent(Intent.ACTION_SEARCH).setPackage(app().getPackageName()), 0).activityInfo.name);
	}

	@Test
	public void fullScreenByMenuAndDoubleTap() {
		startOld();
		menu(R.id.hide_title);
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(app().preferences.isFullScreen());
		assertEquals(a.getString(R.string.app_restart_fullscreen), toast());
		menu(R.id.show_title);
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertFalse(app().preferences.isFullScreen());
		View head = a.getCurrentActivity().findViewById(R.id.HeadLinearLayout);
		// Each pair is time and action: down at 0, up at 10, down at 100. This double tap on the
		// header turns full screen on.
		for (int[] e : new int[][] { { 0, 0 }, { 10, 1 }, { 100, 0 } })
			head.dispatchTouchEvent(MotionEvent.obtain(0, e[0], e[1], 5, 5, 0));
		assertTrue(app().preferences.isFullScreen());
	}

	@Test
	public void menuFreeSpaceShowsStorage() throws Exception {
		File img = new File(app().fileCache.getFilePath("n"));
		img.getParentFile().mkdirs();
		// One file of 3 bytes, so the toast shows 1 file and 3 / 1 048 576 MB.
		java.nio.file.Files.write(img.toPath(), new byte[3]);
		startOld();
		menu(R.id.free_space);
		String want = String.format(a.getString(R.string.storage_details), 1L, 3 / 1048576D);
		await(() -> want.equals(toast()));
	}

	@Test
	public void settingsReturnMovesCachesAndRestartsOnThemeChange() throws Exception {
		// With storage unmounted, the cache file stays where it is.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		File img = new File(app().fileCache.getFilePath("n"));
		img.getParentFile().mkdirs();
		img.createNewFile();
		startOld();
		// The SD card cache is switched on. Files move only when settings returns OK.
		prefs().edit().putBoolean(Preferences.SD_CARD_CACHE, true).commit();
		menu(R.id.settings);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(img.exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		menu(R.id.settings);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		// Once storage is mounted, the file moves to Wellaren/cache/Image on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Wellaren/cache/Image/" + img.getName()).exists());
		assertFalse(img.exists());
		assertFalse(a.isFinishing());
		menu(R.id.settings);
		// A theme change makes the return finish the activity with a restart toast.
		app().preferences.setTheme(ThemeManager.THEME_DARK);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.app_restart_language), toast());
	}

	@Test
	public void menuHidesItemsThatDoNotApply() {
		// Automatic organizing, categories off and full screen on hide the items listed below.
		// Cancel sync is hidden since no sync runs.
		prefs().edit().putString(Preferences.ORGANIZE_MODE, "Automatic").putBoolean(Preferences.CATEGORY_ENABLED, false)
				.putBoolean(Preferences.FULL_SCREEN, true).commit();
		startOld();
		RoboMenu m = prepared();
		for (int id : new int[] { R.id.manage_organize, R.id.manage_categories, R.id.hide_title, R.id.cancel_sync, R.id.show_all })
			assertFalse(m.findItem(id).isVisible());
		assertTrue(m.findItem(R.id.show_title).isVisible());
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		startOld();
		// Each row holds a menu id, the screen it opens and the expected request code. Help and
		// clean up expect -1.
		Object[][] items = { { R.id.settings, SettingsActivity.class, 0 }, { R.id.manage_organize, ManageSourceOrganizeActivity.class, 19 },
				{ R.id.help_us, HelpUsActivity.class, -1 }, { R.id.clean_up, CleanUpActivity.class, -1 },
				{ R.id.manage_sources, ManageSourceActivity.class, 7 }, { R.id.manage_categories, ManageCategoryActivity.class, 17 } };
		for (Object[] it : items) {
			menu((Integer) it[0]);
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(((Class<?>) it[1]).getName(), r.intent.getComponent().getClassName());
			assertEquals(it[2], r.requestCode);
		}
		menu(R.id.send_feedback);
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@wellaren.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		menu(R.id.open_getapp_link);
		assertEquals(Uri.parse("market://details?id=com.wellaren.mobile"), shadowOf(a).getNextStartedActivity().getData());
	}
}
