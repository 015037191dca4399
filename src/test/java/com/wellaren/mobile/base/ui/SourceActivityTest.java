/*
 * Exercises the feed and category overview screen under Robolectric with two subscribed feeds from
 * a local server: Alpha, with items a1 and a2 in the default category, and Beta, whose item b1
 * carries an enclosure, filed under a new category News. Tests start an activity through start,
 * which waits until loadingCount drops to zero. They drive the context menu through menu, which
 * fakes a selection at a packed expandable-list position and can confirm the dialog that follows.
 * Results are read from adapter views rendered on demand, from raw SQL counts on FeedItem, and
 * from the intents and request codes the activity starts. Counts render as unread over total.
 */
package com.wellaren.mobile.base.ui;

import static android.widget.ExpandableListView.getPackedPositionForChild;
import static android.widget.ExpandableListView.getPackedPositionForGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.activity.LatestExActivity;
import com.wellaren.mobile.activity.ManageCategoryPickerActivity;
import com.wellaren.mobile.activity.ManageCategoryPropertyActivity;
import com.wellaren.mobile.activity.ManageSourceActivity;
import com.wellaren.mobile.activity.ManageSourcePropertyActivity;
import com.wellaren.mobile.activity.PlayListActivity;
import com.wellaren.mobile.activity.SourceActivity;
import com.wellaren.mobile.activity.SourceItemActivity;
import com.wellaren.mobile.activity.UnreadExActivity;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.Preferences;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SourceActivityTest {
	/**
	 * Obtained at construction, before setUp, so every test runs against this app's data manager,
	 * preferences and config.
	 */
	ApplicationContext app = TestSupport.app();
	TestSupport.FeedServer server;
	ActivityController<? extends SourceActivity> ctl;
	FeedListActivity a;
	/**
	 * Ids of feed Alpha, feed Beta and the News category, set in setUp once the rows are stored.
	 */
	long idA, idB, news;
	/**
	 * Count items whose article or enclosure download is queued; q runs them through the FeedItem
	 * DAO.
	 */
	static final String ART = "SELECT COUNT(*) FROM FeedItem WHERE ArticleStatus = 'DownloadPending'";
	static final String ENC = "SELECT COUNT(*) FROM FeedItem WHERE EnclosureStatus = 'DownloadPending'";

	@Before
	public void setUp() throws Exception {
		// put returns the server, so both feeds are registered in one chain before any
		// subscription fetches them.
		server = new TestSupport.FeedServer().put("/a", "text/xml", rss("Alpha", "a", item("a1", "") + item("a2", "")))
				.put("/b", "text/xml", rss("Beta", "b", item("b1", "<enclosure url=\"http://x/b.mp3\" type=\"audio/mpeg\" length=\"1\"/>")));
		app.dataManager.setSubscribed(server.url("/a"), null, true);
		app.dataManager.setSubscribed(server.url("/b"), null, true);
		Category c = new Category();
		c.setName("News");
		app.dataManager.addCategory(c);
		news = c.getCategoryId();
		Feed b = app.dataManager.getFeedByLink(server.url("/b"));
		// Only Beta moves to News; Alpha stays in the default category.
		b.setCategoryId(news);
		app.dataManager.updateFeed(b);
		idA = app.dataManager.getFeedByLink(server.url("/a")).getFeedId();
		idB = b.getFeedId();
		// The sync fills in the three items, all of which start unread.
		app.syncManager.sync(false, true, true);
		TestSupport.awaitSync();
	}

	@After
	public void tearDown() {
		server.close();
	}

	static String rss(String title, String link, String items) {
		return "<rss><channel><title>" + title + "</title><link>http://site/" + link + "</link>" + items + "</channel></rss>";
	}

	static String item(String id, String extra) {
		// The item's title, guid and link all derive from id, so rows can be matched by titles
		// such as a1.
		return "<item><title>" + id + "</title><link>http://x/" + id + "</link><guid>" + id + "</guid>" + extra + "</item>";
	}

	void start(Class<? extends SourceActivity> type) {
		ctl = Robolectric.buildActivity(type).setup();
		a = ctl.get();
		settle();
	}

	void settle() {
		// loadingCount is read on every poll, so reloads started by a refresh or a resume are
		// waited for as well.
		TestSupport.await(() -> a.loadingCount == 0);
	}

	long q(String sql) throws Exception {
		// Returns the first column of the first row, so the SQL must yield a single number.
		return app.dataManager.dbHelper.getFeedItemDao().queryRawValue(sql);
	}

	void pref(String key, Object value) {
		// Booleans are stored as booleans and every other value as its string form, as the
		// sort-order names are; commit writes the value before the next step.
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value.toString()).commit();
		}
	}

	void menu(int id, long packed, boolean confirm) {
		// onContextItemSelected is called directly, with menu info that packs the group and child
		// position a real long press would supply.
		a.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new ExpandableListContextMenuInfo(null, packed, 0);
			}
		});
		if (confirm) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Waits for any reload the action started before counts are read.
		settle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	String group(int g) {
		// Renders group g afresh from the adapter and returns its count text, such as 1/1 for News
		// holding Beta's single unread item.
		return text(a.categoryAdapter.getGroupView(g, true, null, a.expandableListView), R.id.category_list_group_count);
	}

	String child(int g, int c) {
		return text(a.categoryAdapter.getChildView(g, c, false, null, a.expandableListView), R.id.feed_list_row_count);
	}

	Intent next(Class<?> type, int request) {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// A null type expects an ACTION_VIEW intent; a request of -1 is what a plain startActivity
		// records.
		assertEquals(type == null ? Intent.ACTION_VIEW : type.getName(), type == null ? r.intent.getAction() : r.intent.getComponent().getClassName());
		assertEquals(request, r.requestCode);
		return r.intent;
	}

	@Test
	public void categoriesShowCountsAndOpen() {
		start(SourceActivity.class);
		// The exit hint toast is already showing once the screen starts.
		assertEquals(app.getString(R.string.application_close_again_to_exit), ShadowToast.getTextOfLatestToast());
		// There are three groups: a special group with id -1, then News, then the default category
		// holding Alpha.
		assertEquals(3, a.categoryAdapter.getGroupCount());
		assertEquals(-1L, (long) a.categoryAdapter.getGroup(0).getCategoryId());
		// The second special row counts all three items, 3/3.
		assertEquals("3/3", child(0, 1));
		assertEquals("News", a.categoryAdapter.getGroup(1).getName());
		assertEquals("1/1", group(1));
		assertEquals("2/2", group(2));
		assertEquals("2/2", child(2, 0));
		assertEquals(app.getString(R.string.title_feedlist) + " (3/3)", text(a.getWindow().getDecorView(), R.id.TextViewReaderMain));
		// Flat positions count headers plus the rows of expanded groups: 2 is the second special
		// row, 5 the News header and 6 Beta under it, with 6 as the request code for a source
		// list.
		a.expandableListView.performItemClick(null, 2, 0);
		next(UnreadExActivity.class, -1);
		a.expandableListView.performItemClick(null, 6, 0);
		assertEquals(idB, next(SourceItemActivity.class, 6).getLongExtra("feed_id", 0));
		a.expandableListView.performItemClick(null, 5, 0);
		assertEquals(news, next(SourceItemActivity.class, 6).getLongExtra("category_id", 0));
		// A third Alpha item at the server raises Alpha's count to 3/3 after the sync, with no
		// manual refresh.
		server.put("/a", "text/xml", rss("Alpha", "a", item("a1", "") + item("a2", "") + item("a3", "")));
		app.syncManager.sync(false, true, true);
		TestSupport.awaitSync();
		settle();
		assertEquals("3/3", child(2, 0));
	}

	@Test
	public void iconsOpenPlayListSearchAndManageSources() {
		start(Probe.class);
		a.findViewById(R.id.ImageReaderMainPlay).performClick();
		next(PlayListActivity.class, -1);
		a.findViewById(R.id.ImageReaderMainSignin).performClick();
		// The manage-sources page is started with request code 7.
		next(ManageSourceActivity.class, 7);
		a.findViewById(R.id.ImageReaderMainSearch).performClick();
		assertTrue(((Probe) a).searched);
	}

	/**
	 * Records a search request in place of the inherited behaviour, so the icon click can be
	 * asserted.
	 */
	static class Probe extends SourceActivity {
		boolean searched;

		@Override
		public boolean onSearchRequested() {
			return searched = true;
		}
	}

	@Test
	public void flatListHidesReadFeedsAndSpecialFeedsWhenSignedOut() throws Exception {
		start(SourceActivity.class);
		// Turning expand mode off switches to the flat feed list, and the pause and resume lets
		// the screen reread that setting.
		pref(Preferences.EXPAND_MODE, false);
		ctl.pause().resume();
		settle();
		assertEquals(View.GONE, a.expandableListView.getVisibility());
		// The flat list has six rows, including special feeds such as id -1, which opens the
		// latest list.
		assertEquals(6, a.feedAdapter.getCount());
		Feed latest = a.findFeedById(-1);
		a.listView.performItemClick(null, a.feedAdapter.getPosition(latest), 0);
		next(LatestExActivity.class, -1);
		a.listView.performItemClick(null, a.feedAdapter.getPosition(a.findFeedById(idA)), 0);
		assertEquals(idA, next(SourceItemActivity.class, 6).getLongExtra("feed_id", 0));
		// Every Alpha item is marked read by raw SQL, then the feeds are refreshed from storage
		// before the reload.
		app.dataManager.dbHelper.getFeedDao().updateRaw("UPDATE FeedItem SET IsRead = 1 WHERE FeedId = " + idA);
		app.dataManager.refreshAllFeeds();
		// Signed out with unread-only on, only Beta's feed remains: Alpha has no unread items and
		// the special rows are gone.
		app.config.userToken = null;
		pref(Preferences.SHOW_UNREAD_ONLY, true);
		a.refresh();
		settle();
		assertEquals(1, a.feedAdapter.getCount());
		assertEquals("1/1", text(a.feedAdapter.getView(0, null, a.listView), R.id.feed_list_row_count));
		// With every item read, the flat list empties and shows its no-feed message.
		app.dataManager.dbHelper.getFeedDao().updateRaw("UPDATE FeedItem SET IsRead = 1");
		app.dataManager.refreshAllFeeds();
		a.refresh();
		settle();
		assertEquals(0, a.feedAdapter.getCount());
		assertEquals(View.VISIBLE, a.emptyView.getVisibility());
		assertEquals(app.getString(R.string.no_feed_in_this_view), a.emptyView.getText().toString());
	}

	@Test
	public void expandAndCollapseAreStored() throws Exception {
		start(SourceActivity.class);
		// News's IsExpand is read straight from the table to show the state is stored.
		String expand = "SELECT IsExpand FROM Category WHERE CategoryId = " + news;
		menu(R.id.menu_ManageCategoryCollapse, getPackedPositionForGroup(1), false);
		assertEquals(0, q(expand));
		assertEquals(app.getString(R.string.category_has_been_updated), ShadowToast.getTextOfLatestToast());
		// A new activity reads the stored flag, so News starts collapsed; expanding it through the
		// view writes 1 back.
		start(SourceActivity.class);
		assertFalse(a.expandableListView.isGroupExpanded(1));
		a.expandableListView.expandGroup(1);
		assertEquals(1, q(expand));
	}

	ContextMenuBuilder menuFor(long packed) {
		// Fills a real menu builder through onCreateContextMenu at a packed position, so tests can
		// see which items it adds.
		ContextMenuBuilder m = new ContextMenuBuilder(a);
		a.onCreateContextMenu(m, a.expandableListView, new ExpandableListContextMenuInfo(null, packed, 0));
		return m;
	}

	@Test
	public void contextMenusHideActionsThatDoNotApply() {
		start(SourceActivity.class);
		// The default category, already expanded, offers collapse and read but neither expand nor
		// removal.
		ContextMenuBuilder m = menuFor(getPackedPositionForGroup(2));
		assertNull(m.findItem(R.id.menu_ManageCategorySignout));
		assertNull(m.findItem(R.id.menu_ManageCategoryExpand));
		assertNotNull(m.findItem(R.id.menu_ManageCategoryCollapse));
		assertNotNull(m.findItem(R.id.menu_ManageCategoryRead));
		// The special group has no read item, and News can be removed.
		assertNull(menuFor(getPackedPositionForGroup(0)).findItem(R.id.menu_ManageCategoryRead));
		assertNotNull(menuFor(getPackedPositionForGroup(1)).findItem(R.id.menu_ManageCategorySignout));
		// A special feed row can be marked read but not removed; a real feed's menu is headed by
		// its title.
		m = menuFor(getPackedPositionForChild(0, 1));
		assertNull(m.findItem(R.id.menu_ManageSourcesRemove));
		assertNotNull(m.findItem(R.id.menu_ManageSourcesRead));
		assertEquals("Alpha", menuFor(getPackedPositionForChild(2, 0)).getHeaderTitle());
	}

	@Test
	public void feedActionsOpenPagesAndQueueDownloads() throws Exception {
		start(SourceActivity.class);
		long fa = getPackedPositionForChild(2, 0), fb = getPackedPositionForChild(1, 0);
		menu(R.id.menu_ManageSourcesStar, fa, false);
		assertEquals("http://site/a", next(null, -1).getDataString());
		menu(R.id.menu_ManageSourcesProperty, fa, false);
		assertEquals(server.url("/a"), next(ManageSourcePropertyActivity.class, 13).getStringExtra("source_url"));
		// Queues both Alpha articles, giving 2, and the read action then clears the queue back to
		// 0.
		menu(R.id.menu_ManageSourcesSetToDownload, fa, false);
		assertEquals(2, q(ART));
		assertEquals(app.getString(R.string.articles_added_to_download_queue), ShadowToast.getTextOfLatestToast());
		menu(R.id.menu_ManageSourcesSetToRead, fa, false);
		assertEquals(0, q(ART));
		// Beta holds the only enclosure, so exactly one is queued and then reset.
		menu(R.id.menu_ManageSourcesSetAllEnclosureToDownload, fb, false);
		assertEquals(1, q(ENC));
		assertEquals(app.getString(R.string.enclosures_added_to_download_queue), ShadowToast.getTextOfLatestToast());
		menu(R.id.menu_ManageSourcesSetAllEnclosureToNone, fb, false);
		assertEquals(0, q(ENC));
	}

	@Test
	public void feedReadDeleteAndUnsubscribe() throws Exception {
		pref(Preferences.MARK_UNREAD_ON_STAR, true);
		// a1 is starred by raw SQL; with unread-on-star set, marking Alpha read then leaves 1/2.
		app.dataManager.dbHelper.getFeedDao().updateRaw("UPDATE FeedItem SET IsStar = 1 WHERE Title = 'a1'");
		start(SourceActivity.class);
		long fa = getPackedPositionForChild(2, 0);
		menu(R.id.menu_ManageSourcesRead, fa, false);
		assertEquals("1/2", child(2, 0));
		// Deleting with confirmation leaves one undeleted Alpha item, shown as 1/1.
		menu(R.id.menu_ManageSourcesDelete, fa, true);
		assertEquals(1, q("SELECT COUNT(*) FROM FeedItem WHERE IsDeleted = 0 AND FeedId = " + idA));
		assertEquals("1/1", child(2, 0));
		// Removal drops the feed row and all of its items, emptying the default group.
		menu(R.id.menu_ManageSourcesRemove, fa, true);
		assertNull(app.dataManager.getFeedByLink(server.url("/a")));
		assertEquals(0, q("SELECT COUNT(*) FROM FeedItem WHERE FeedId = " + idA));
		assertEquals(0, a.categoryAdapter.getChildrenCount(2));
	}

	@Test
	public void categoryActionsOpenPagesAndQueueDownloads() throws Exception {
		start(SourceActivity.class);
		long g = getPackedPositionForGroup(1);
		// Category properties open with request 16 and the picker with 18, both carrying
		// categoryid.
		menu(R.id.menu_ManageCategoryProperty, g, false);
		assertEquals(news, next(ManageCategoryPropertyActivity.class, 16).getLongExtra("categoryid", 0));
		menu(R.id.menu_ManageCategoryAddTo, g, false);
		assertEquals(news, next(ManageCategoryPickerActivity.class, 18).getLongExtra("categoryid", 0));
		// News holds only b1, so one article and then one enclosure are queued and reset.
		menu(R.id.menu_ManageCategorySetToDownload, g, false);
		assertEquals(1, q(ART));
		assertEquals(app.getString(R.string.articles_added_to_download_queue), ShadowToast.getTextOfLatestToast());
		menu(R.id.menu_ManageCategorySetToRead, g, false);
		assertEquals(0, q(ART));
		menu(R.id.menu_ManageCategorySetAllEnclosureToDownload, g, false);
		assertEquals(1, q(ENC));
		menu(R.id.menu_ManageCategorySetAllEnclosureToNone, g, false);
		assertEquals(0, q(ENC));
	}

	@Test
	public void categoryReadDeleteAndRemove() throws Exception {
		start(SourceActivity.class);
		long g = getPackedPositionForGroup(1);
		// Marking News read affects only b1: News reads 0/1 while the default group stays 2/2.
		menu(R.id.menu_ManageCategoryRead, g, true);
		assertEquals("0/1", group(1));
		assertEquals("2/2", group(2));
		menu(R.id.menu_ManageCategoryDelete, g, true);
		assertEquals("0/0", group(1));
		// a1 and a2 survive the News delete.
		assertEquals(2, q("SELECT COUNT(*) FROM FeedItem WHERE IsDeleted = 0"));
		menu(R.id.menu_ManageCategoryDelete, getPackedPositionForGroup(2), true);
		assertEquals("0/0", group(2));
		// The default category cannot be removed; the action only shows a toast.
		menu(R.id.menu_ManageCategorySignout, getPackedPositionForGroup(2), true);
		assertEquals(app.getString(R.string.cannot_delete_default_category), ShadowToast.getTextOfLatestToast());
		// Removing News moves Beta to category 0, leaving two groups with both feeds in the
		// default one.
		menu(R.id.menu_ManageCategorySignout, g, true);
		assertNull(app.dataManager.getCategoryById(news));
		assertEquals(0, app.dataManager.getFeedByLink(server.url("/b")).getCategoryId());
		assertEquals(2, a.categoryAdapter.getGroupCount());
		assertEquals(2, a.categoryAdapter.getChildrenCount(1));
	}

	@Test
	public void sortOrdersApply() throws Exception {
		app.config.userToken = null;
		// SQLite gives 1 for Alpha's comparison and 0 for Beta's, so Alpha gets PubDate 1000 and
		// Order 1, while Beta gets 0 and 0.
		app.dataManager.dbHelper.getFeedDao().updateRaw("UPDATE Feed SET PubDate = (FeedId = " + idA + ") * 1000, [Order] = (FeedId = " + idA + ")");
		start(SourceActivity.class);
		// Pairs of a category sort order and the group name expected first.
		String[] cat = { "ReadFirst", "News", "UnreadFirst", "All", "Title", "All", "UserDefined", "News" };
		for (int i = 0; i < cat.length; i += 2) {
			pref(Preferences.CATEGORY_SORT_ORDER, cat[i]);
			a.refresh();
			settle();
			assertEquals(cat[i], cat[i + 1], a.categoryAdapter.getGroup(0).getName());
		}
		pref(Preferences.EXPAND_MODE, false);
		ctl.pause().resume();
		settle();
		// Pairs of a feed sort order and the feed expected first: ascending date puts Beta (0)
		// before Alpha (1000), and user order puts Beta (0) before Alpha (1).
		String[] feed = { "PubDateAscending", "Beta", "PubDateDescending", "Alpha", "ReadFirst", "Beta", "UnreadFirst", "Alpha", "Title", "Alpha", "UserDefined", "Beta" };
		for (int i = 0; i < feed.length; i += 2) {
			pref(Preferences.FEED_SORT_ORDER, feed[i]);
			a.refresh();
			settle();
			assertEquals(feed[i], feed[i + 1], a.feedAdapter.getItem(0).getTitle());
		}
	}
}
