/*
 * Drives the article-list screens under Robolectric against a local RSS server that serves one
 * feed of three items: Alpha unread, Beta read and starred, and Gamma unread with an audio
 * enclosure. setUp syncs that feed once and maps each title to its stored id, so later checks
 * reread items from storage through db rather than trusting the objects the screen holds. Each
 * test opens a list through open, which waits for the activity's load task to finish. It then acts
 * through clicks, touches, the options menu or the long-press context menu, and polls with
 * TestSupport.await because the resulting writes and reloads finish asynchronously. shown sorts
 * titles, so assertions ignore display order.
 */
package com.wellaren.mobile.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.activity.*;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.FeedListType;
import com.wellaren.mobile.context.Preferences;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.manager.ViewMode;
import com.wellaren.mobile.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedItemListActivityTest {
	private ApplicationContext app;
	private TestSupport.FeedServer server;
	/**
	 * The one feed row added in setUp; its id selects the per-feed list through source.
	 */
	private Feed feed;
	/**
	 * Maps each title to its stored id for the three synced items; it is filled once in setUp and
	 * read by db and the tests, so titles must stay unique in the served feed.
	 */
	private final Map<String, Long> ids = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		app = TestSupport.app();
		server = new TestSupport.FeedServer();
		// The server must answer /f before the first sync, or setUp would find no items to map.
		serve("");
		feed = new Feed();
		feed.setLink(server.url("/f"));
		app.dataManager.addFeed(feed);
		sync();
		for (FeedItem i : app.dataManager.getFeedItems(FeedListType.All, null, null, null)) {
			ids.put(i.getTitle(), i.getFeedItemId());
		}
		// Beta is marked read through the object fetched from storage, while the star is set by
		// id; together these marks give each filtered list a different subset.
		app.dataManager.setFeedItemRead(db("Beta"), true);
		app.dataManager.setFeedItemStarred(ids.get("Beta"), true);
	}

	/**
	 * Subclass of the All list that records a search request in place of the inherited behaviour,
	 * so a click on the header icon can be asserted.
	 */
	public static class Probe extends AllActivity {
		boolean searched;

		@Override
		public boolean onSearchRequested() {
			// The assignment evaluates to true, which reports the request as handled.
			return searched = true;
		}
	}

	@Test
	public void headerIconSearchesAndSwipeTogglesRead() {
		Probe probe = (Probe) open(Probe.class, new Intent());
		FeedItemListActivity a = probe;
		a.findViewById(R.id.imgTitleAction).performClick();
		assertTrue(probe.searched);
		// Child views are indexed from the first visible row, so the adapter position is shifted
		// by getFirstVisiblePosition to reach Alpha's row.
		View row = a.listView.getChildAt(pos(a, "Alpha") - a.listView.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// A horizontal drag at row mid-height: down at x 10, move at 210, up at 410, at 0, 40 and
		// 80 ms; afterwards Alpha must end up stored as read.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			a.listView.dispatchTouchEvent(MotionEvent.obtain(0, i * 40, actions[i], 10 + i * 200, y, 0));
		}
		TestSupport.await(() -> db("Alpha").getIsRead());
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * Replaces the body served at /f; extra is spliced in after Gamma as raw item XML, so a test
	 * can add articles and then sync again.
	 */
	private void serve(String extra) {
		server.put("/f", "application/rss+xml", "<rss><channel><title>F</title><item><title>Alpha</title><guid>a</guid>"
				+ "<pubDate>Mon, 01 Jan 2018 00:00:00 GMT</pubDate></item><item><title>Beta</title><guid>b</guid></item>"
				+ "<item><title>Gamma</title><guid>g</guid><enclosure url=\"" + server.url("/g.mp3") + "\" type=\"audio/mpeg\"/></item>"
				+ extra + "</channel></rss>");
	}

	private void sync() {
		// Starts a sync and blocks until TestSupport reports it done; the content fetched is
		// whatever serve last put at /f.
		app.syncManager.sync(false, true, true);
		TestSupport.awaitSync();
	}

	/**
	 * Reads the stored item afresh on every call, so awaits that poll it see writes made by the
	 * screen's background tasks.
	 */
	private FeedItem db(String title) {
		return app.dataManager.getFeedItem(ids.get(title));
	}

	private FeedItemListActivity open(Class<? extends FeedItemListActivity> type, Intent intent) {
		// setup() drives the activity from creation through to resumed and visible; the wait then
		// covers the list load it started.
		FeedItemListActivity a = Robolectric.buildActivity(type, intent).setup().get();
		loaded(a);
		return a;
	}

	private void loaded(FeedItemListActivity a) {
		// Reads loadTask on each poll, so after a refresh or a view toggle it waits on the newest
		// load rather than on the first one.
		TestSupport.await(() -> a.loadTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * Opens the per-source list; key picks feed_id or category_id, and id is the row the list
	 * filters by.
	 */
	private FeedItemListActivity source(String key, long id) {
		return open(SourceItemActivity.class, new Intent().putExtra(key, id));
	}

	private static AbsListView view(FeedItemListActivity a) {
		// Follows the stored view mode, so after a toggle the grid's adapter is read instead of
		// the list's.
		return a.appContext.preferences.getViewMode() == ViewMode.Grid ? a.gridView : a.listView;
	}

	private static String shown(FeedItemListActivity a) {
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = view(a).getAdapter();
		// A missing adapter yields an empty list, which prints as [].
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add(((FeedItem) adapter.getItem(i)).getTitle());
		}
		// Sorted so that assertions such as [Alpha, Beta, Gamma] do not depend on the order the
		// screen uses.
		Collections.sort(titles);
		return titles.toString();
	}

	private static int pos(FeedItemListActivity a, String title) {
		// Returns the position of the first item with this title, or -1 when it is absent; the
		// same index also serves as a child index wherever all rows are laid out.
		for (int i = 0; i < a.feedItemAdapter.getCount(); i++) {
			if (a.feedItemAdapter.getItem(i).getTitle().equals(title)) {
				return i;
			}
		}
		return -1;
	}

	private static String title(FeedItemListActivity a) {
		// Header text, shown as the name followed by unread over total; for example, F (2/3) means
		// Alpha and Gamma are unread out of three.
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	// long-presses the row and picks the item from the context menu; false if the menu does not offer it
	private static boolean context(FeedItemListActivity a, String title, int id) {
		// Waiting until every adapter row has a child view makes the child index equal the adapter
		// position, which the next line relies on.
		TestSupport.await(() -> a.listView.getChildCount() == a.feedItemAdapter.getCount());
		a.listView.showContextMenuForChild(a.listView.getChildAt(pos(a, title)));
		return pick(id);
	}

	// picks the item from the context menu on screen
	private static boolean pick(int id) {
		// The context menu is shown as a dialog whose list holds MenuItem objects, so items are
		// matched by id, not by position.
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < menu.getCount(); i++) {
			if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == id) {
				menu.performItemClick(null, i, 0);
				return true;
			}
		}
		return false;
	}

	private static boolean menu(FeedItemListActivity a, int id) {
		// A fresh menu run through create and prepare reflects the activity's current state; an
		// item hidden by prepare makes this return false without selecting it.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		return item.isVisible() && a.onOptionsItemSelected(item);
	}

	private static void confirm() {
		// Accepts the latest confirmation dialog, which the archive, mark and delete actions open
		// before they act.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void eachListShowsItsArticles() {
		Category c = new Category();
		c.setName("C");
		app.dataManager.addCategory(c);
		Category empty = new Category();
		empty.setName("E");
		app.dataManager.addCategory(empty);
		Feed f = app.dataManager.getFeeds().get(0);
		// The feed moves into category C so that C lists the same items as the feed, while E stays
		// empty.
		f.setCategoryId(c.getCategoryId());
		app.dataManager.updateFeed(f);
		// Each pair is a list activity and the sorted titles it must show: Unread drops read Beta,
		// Star keeps only Beta, Podcast keeps only Gamma with its enclosure, and each Ex variant
		// matches its plain form.
		Object[][] cases = { { AllActivity.class, "[Alpha, Beta, Gamma]" }, { LatestActivity.class, "[Beta, Gamma]" },
				{ UnreadActivity.class, "[Alpha, Gamma]" }, { StarActivity.class, "[Beta]" }, { PodcastActivity.class, "[Gamma]" },
				{ LatestExActivity.class, "[Beta, Gamma]" }, { UnreadExActivity.class, "[Alpha, Gamma]" },
				{ StarExActivity.class, "[Beta]" }, { PodcastExActivity.class, "[Gamma]" } };
		for (Object[] k : cases) {
			assertEquals(k[0].toString(), k[1], shown(open((Class<? extends FeedItemListActivity>) k[0], null)));
		}
		FeedItemListActivity a = source("feed_id", feed.getFeedId());
		assertEquals("[Alpha, Beta, Gamma]", shown(a));
		assertEquals("F (2/3)", title(a));
		a = source("category_id", c.getCategoryId());
		assertEquals("[Alpha, Beta, Gamma]", shown(a));
		assertEquals("C (2/3)", title(a));
		// A category with no feeds shows the empty view with its message.
		a = source("category_id", empty.getCategoryId());
		assertEquals(View.VISIBLE, a.emptyView.getVisibility());
		assertEquals(a.getString(R.string.feed_list_empty), a.emptyView.getText().toString());
	}

	@Test
	public void openArticleFromListOrGridAndToggleView() {
		FeedItemListActivity a = open(AllActivity.class, null);
		// The click starts the article page for a result, carrying the item id under feeditemid.
		a.listView.performItemClick(null, pos(a, "Beta"), 0);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(FeedItemDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals((long) ids.get("Beta"), started.getLongExtra("feeditemid", 0));
		// Toggling stores Grid as the view mode, hides the list and reloads into the grid, hence
		// the wait.
		a.findViewById(R.id.toggleview).performClick();
		loaded(a);
		assertEquals(ViewMode.Grid, app.preferences.getViewMode());
		assertEquals(View.GONE, a.listView.getVisibility());
		assertEquals("[Alpha, Beta, Gamma]", shown(a));
		a.gridView.performItemClick(null, pos(a, "Gamma"), 0);
		assertEquals((long) ids.get("Gamma"), shadowOf(a).getNextStartedActivity().getLongExtra("feeditemid", 0));
		a.findViewById(R.id.toggleview).performClick();
		loaded(a);
		assertEquals(ViewMode.List, app.preferences.getViewMode());
		assertEquals(View.VISIBLE, a.listView.getVisibility());
		assertEquals("[Alpha, Beta, Gamma]", shown(a));
		// The action button opens the play list.
		a.findViewById(R.id.btn_action).performClick();
		assertEquals(PlayListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateBroadcastReloadsList() {
		FeedItemListActivity a = open(AllActivity.class, null);
		// A fourth item appears at the server; after the sync the open list reloads with no call
		// from the test, so only polling can observe it.
		serve("<item><title>Delta</title><guid>d</guid></item>");
		sync();
		TestSupport.await(() -> shown(a).equals("[Alpha, Beta, Delta, Gamma]"));
	}

	// the article page takes the list's item objects, which the update's reload refreshes in place
	@Test
	public void downloadedArticleShownWhenReopenedFromList() throws Exception {
		server.put("/a", "text/html", "<html><head><title>x</title><style>p {}</style></head><body><p>Full article</p></body></html>");
		FeedItem alpha = db("Alpha");
		// Alpha's link is pointed at the local page and written straight through the DAO, so the
		// download fetches that page.
		alpha.setLink(server.url("/a"));
		app.dataManager.dbHelper.getFeedItemDao().update(alpha);
		FeedItemListActivity a = open(AllActivity.class, null);
		// The download is requested from the article page opened off the list.
		shadowOf(detail(a, "Alpha")).clickMenuItem(R.id.download_article_menuitem);
		TestSupport.await(() -> db("Alpha").getArticleStatus() == ArticleStatusEnum.DownloadPending);
		// The queued download runs as part of this sync.
		sync();
		TestSupport.await(() -> a.feedItemAdapter.getItem(pos(a, "Alpha")).getArticleStatus() == ArticleStatusEnum.DownloadCompleted);
		// The reopened page shows the downloaded body text, without the head's title or style.
		TextView body = ((ViewFlow) detail(a, "Alpha").findViewById(R.id.viewflow)).getSelectedView().findViewById(R.id.article_list_entry_spannablewebview);
		TestSupport.await(() -> body.getText().toString().trim().equals("Full article"));
	}

	private static FeedItemDetailActivity detail(FeedItemListActivity a, String title) {
		// Builds the detail screen from the exact intent the list started, so it receives what a
		// real launch would pass.
		a.listView.performItemClick(null, pos(a, title), 0);
		return Robolectric.buildActivity(FeedItemDetailActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
	}

	@Test
	public void resumeReloadsWhatDetailDeleted() {
		// The controller is kept so the activity can be paused and resumed below.
		ActivityController<AllActivity> c = Robolectric.buildActivity(AllActivity.class).setup();
		FeedItemListActivity a = c.get();
		loaded(a);
		FeedItem alpha = a.feedItemAdapter.getItem(pos(a, "Alpha"));
		// Alpha is removed from storage and from the app-wide feedItems list behind the open
		// screen; the resume must reload the list to drop it.
		app.dataManager.deleteFeedItem(alpha);
		app.feedItems.remove(alpha);
		c.pause().resume();
		loaded(a);
		assertEquals("[Beta, Gamma]", shown(a));
	}

	@Test
	public void starToggle() {
		// With this preference on, starring an item also marks it unread.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Preferences.MARK_UNREAD_ON_STAR, true).commit();
		FeedItemListActivity a = open(AllActivity.class, null);
		// Beta starts starred, so the first toggle clears the star, and the second sets it and
		// makes Beta unread.
		assertTrue(context(a, "Beta", R.id.context_toggle_star));
		TestSupport.await(() -> !db("Beta").getIsStar());
		assertTrue(context(a, "Beta", R.id.context_toggle_star));
		TestSupport.await(() -> db("Beta").getIsStar() && !db("Beta").getIsRead());
		TestSupport.await(() -> a.listView.getChildAt(pos(a, "Beta")).findViewById(R.id.starImageView).getVisibility() == View.VISIBLE);
		// All three items are unread now, which gives 3/3.
		assertEquals("All articles (3/3)", title(a));
	}

	@Test
	public void readToggle() {
		FeedItemListActivity a = open(AllActivity.class, null);
		// Alpha starts unread; marking it read leaves only Gamma unread, so the header reads 1/3.
		assertTrue(context(a, "Alpha", R.id.context_toggle_read));
		TestSupport.await(() -> db("Alpha").getIsRead());
		assertEquals("All articles (1/3)", title(a));
		assertTrue(context(a, "Alpha", R.id.context_toggle_read));
		TestSupport.await(() -> !db("Alpha").getIsRead());
	}

	@Test
	public void articleDownloadQueueAndCancel() {
		FeedItemListActivity a = open(AllActivity.class, null);
		// Before queuing, the menu offers download but not cancel; after queuing it is the
		// reverse.
		assertFalse(context(a, "Alpha", R.id.context_cancel_download_article));
		assertTrue(context(a, "Alpha", R.id.context_download_article));
		TestSupport.await(() -> db("Alpha").getArticleStatus() == ArticleStatusEnum.DownloadPending);
		assertEquals(a.getString(R.string.article_download_queued), ShadowToast.getTextOfLatestToast());
		assertFalse(context(a, "Alpha", R.id.context_download_article));
		assertTrue(context(a, "Alpha", R.id.context_cancel_download_article));
		TestSupport.await(() -> db("Alpha").getArticleStatus() == ArticleStatusEnum.None);
		assertTrue(context(a, "Alpha", R.id.context_download_article));
		TestSupport.await(() -> db("Alpha").getArticleStatus() == ArticleStatusEnum.DownloadPending);
		// A second cancel item, context_cancel_article_download, resets the status to None just as
		// the first one does.
		assertTrue(context(a, "Alpha", R.id.context_cancel_article_download));
		TestSupport.await(() -> db("Alpha").getArticleStatus() == ArticleStatusEnum.None);
		// With Gamma's enclosure marked complete, the menu drops the enclosure download and offers
		// queue_article, which queues the article instead.
		app.dataManager.updateEnclosureStatus(ids.get("Gamma"), EnclosureStatusEnum.DownloadCompleted);
		a.refresh();
		loaded(a);
		assertFalse(context(a, "Gamma", R.id.context_download_enclosure));
		assertTrue(context(a, "Gamma", R.id.context_queue_article));
		TestSupport.await(() -> db("Gamma").getArticleStatus() == ArticleStatusEnum.DownloadPending);
	}

	@Test
	public void enclosureDownloadQueueAndCancel() {
		FeedItemListActivity a = open(AllActivity.class, null);
		// Only Gamma has an enclosure, so Alpha's menu lacks the download item.
		assertFalse(context(a, "Alpha", R.id.context_download_enclosure));
		assertTrue(context(a, "Gamma", R.id.context_download_enclosure));
		TestSupport.await(() -> db("Gamma").getEnclosureStatus() == EnclosureStatusEnum.DownloadPending);
		assertEquals(a.getString(R.string.enclosure_added_to_download_queue), ShadowToast.getTextOfLatestToast());
		assertTrue(context(a, "Gamma", R.id.context_cancel_download_enclosure));
		TestSupport.await(() -> db("Gamma").getEnclosureStatus() == EnclosureStatusEnum.None);
		assertTrue(context(a, "Gamma", R.id.context_download_enclosure));
		TestSupport.await(() -> db("Gamma").getEnclosureStatus() == EnclosureStatusEnum.DownloadPending);
		// The second enclosure cancel item also resets the status to None.
		assertTrue(context(a, "Gamma", R.id.context_cancel_enclosure_download));
		TestSupport.await(() -> db("Gamma").getEnclosureStatus() == EnclosureStatusEnum.None);

		// the list empties while the menu is open: the pick finds no item and changes nothing
		a.listView.showContextMenuForChild(a.listView.getChildAt(pos(a, "Gamma")));
		for (String title : ids.keySet()) {
			app.dataManager.deleteFeedItem(db(title));
		}
		a.refresh();
		loaded(a);
		// The stale dialog still holds the menu item, so pick returns true even though the row is
		// gone.
		assertTrue(pick(R.id.context_download_enclosure));
		// tasks run one at a time, so once this load is done the pick's task has posted its result too
		a.refresh();
		loaded(a);
		assertEquals(EnclosureStatusEnum.None, db("Gamma").getEnclosureStatus());
	}

	@Test
	public void deleteArticle() {
		FeedItemListActivity a = open(AllActivity.class, null);
		// Deleting Alpha leaves read Beta and unread Gamma, so the header reads 1/2.
		assertTrue(context(a, "Alpha", R.id.context_delete));
		TestSupport.await(() -> db("Alpha").getIsDeleted() && "All articles (1/2)".equals(title(a)));
		assertEquals("[Beta, Gamma]", shown(a));
	}

	@Test
	public void playListAddAndClear() {
		FeedItemListActivity a = source("feed_id", feed.getFeedId());
		// Gamma is the feed's only item with an enclosure, so adding the feed to the play list
		// queues Gamma.
		assertTrue(menu(a, R.id.itemAddToPlayList));
		assertEquals(a.getString(R.string.added_to_playlist), ShadowToast.getTextOfLatestToast());
		assertTrue(db("Gamma").getIsQueued());
		assertTrue(menu(a, R.id.itemRemoveFromPlayList));
		assertFalse(db("Gamma").getIsQueued());
		assertEquals(a.getString(R.string.removed_from_playlist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showOnlyUnreadThenAll() {
		FeedItemListActivity a = source("feed_id", feed.getFeedId());
		// Hides read Beta; the menu then offers the opposite action.
		assertTrue(menu(a, R.id.itemShowOnlyUnreadItems));
		loaded(a);
		assertEquals("[Alpha, Gamma]", shown(a));
		assertTrue(menu(a, R.id.itemShowAllItems));
		loaded(a);
		assertEquals("[Alpha, Beta, Gamma]", shown(a));
	}

	@Test
	public void archiveDeletesReadUnstarred() {
		// Gamma is made read, so Beta and Gamma are both read; only Gamma is deleted, Beta stays
		// because it is starred, and unread Alpha stays too.
		app.dataManager.setFeedItemRead(db("Gamma"), true);
		FeedItemListActivity a = source("feed_id", feed.getFeedId());
		assertTrue(menu(a, R.id.itemArchive));
		confirm();
		TestSupport.await(() -> db("Gamma").getIsDeleted());
		loaded(a);
		assertEquals("[Alpha, Beta]", shown(a));
	}

	@Test
	public void markAllReadAndUnread() {
		FeedItemListActivity a = source("feed_id", feed.getFeedId());
		// Once all three items are read the header reads 0/3, and marking all unread then gives
		// 3/3.
		assertTrue(menu(a, R.id.itemMarkAllRead));
		confirm();
		TestSupport.await(() -> db("Alpha").getIsRead() && db("Gamma").getIsRead() && title(a).equals("F (0/3)"));
		assertTrue(menu(a, R.id.itemMarkAllUnread));
		confirm();
		TestSupport.await(() -> !db("Alpha").getIsRead() && !db("Beta").getIsRead() && title(a).equals("F (3/3)"));
	}

	@Test
	public void deleteAllArticlesOfFeed() {
		// In the unread list this action is hidden or unhandled, so menu returns false.
		assertFalse(menu(open(UnreadExActivity.class, null), R.id.itemDeleteAll));
		FeedItemListActivity a = source("feed_id", feed.getFeedId());
		assertTrue(menu(a, R.id.itemDeleteAll));
		confirm();
		// Starred Beta is the only item left in the feed's list after the delete.
		TestSupport.await(() -> db("Alpha").getIsDeleted() && shown(a).equals("[Beta]"));
		assertEquals(a.getString(R.string.feed_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullScreenOnOff() {
		FeedItemListActivity a = source("feed_id", feed.getFeedId());
		// The item sets the preference and the window's FLAG_FULLSCREEN together, and its opposite
		// clears both.
		assertTrue(menu(a, R.id.itemFullScreen));
		assertTrue(app.preferences.isFullScreen());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(menu(a, R.id.itemNonFullScreen));
		assertFalse(app.preferences.isFullScreen());
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View head = a.findViewById(R.id.HeadLinearLayout);
		// Two taps on the header 100 ms apart, each a down followed by an up 10 ms later, turn
		// full screen back on.
		for (int t : new int[] { 0, 100 }) {
			head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			head.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		assertTrue(app.preferences.isFullScreen());
	}

	@Test
	public void searchListsMatchesAndSavesQuery() {
		// A search intent for amm matches only Gamma, so the header reads amm (1/1).
		FeedItemListActivity a = open(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "amm"));
		assertEquals("[Gamma]", shown(a));
		assertEquals("amm (1/1)", title(a));
		// The query is also recorded in the app's suggestion provider; the count is polled because
		// that write may land after the load.
		Uri uri = Uri.parse("content://" + app.getPackageName() + ".suggestion.provider/suggestions");
		TestSupport.await(() -> {
			try (Cursor c = app.getContentResolver().query(uri, null, "query = ?", new String[] { "amm" }, null)) {
				return c.getCount() == 1;
			}
		});
		// A query holding a quote and a percent sign matches no title, so the empty view is shown.
		a = open(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "o'%"));
		assertEquals(View.VISIBLE, a.emptyView.getVisibility());
	}
}
