/*
 * Robolectric tests of feed source management: the subscription list, the add-choice flow, adding
 * by URL or by a link from another app, drag reordering and editing feed properties. setUp starts
 * a local FeedServer that serves a two-item RSS document at /rss, and tearDown closes it. Tests
 * that sync read the unread count and title back from the stored feed. Request codes and result
 * codes are pinned as the activities use them.
 */
package com.wellaren.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageSourceActivityTest {
	/**
	 * A channel titled T with two items, A and B, so a synced feed ends with two unread articles.
	 */
	static final String RSS = "<rss><channel><title>T</title><item><title>A</title><guid>a</guid></item>"
			+ "<item><title>B</title><guid>b</guid></item></channel></rss>";
	DataManager dm;
	TestSupport.FeedServer server;
	String url;

	@Before
	public void setUp() throws Exception {
		dm = TestSupport.app().dataManager;
		server = new TestSupport.FeedServer().put("/rss", "application/rss+xml", RSS);
		url = server.url("/rss");
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * Stores a feed in category 0 with the given order; the add must succeed.
	 */
	private Feed feed(String link, String title, int order) {
		Feed f = new Feed();
		f.setLink(link);
		f.setTitle(title);
		f.setCategoryId(0L);
		f.setOrder(order);
		assertTrue(dm.addFeed(f));
		return f;
	}

	@Test
	public void catalogueTickUnsubscribesAndResubscribes() {
		// Large-screen qualifiers are set before the activity is built, so it loads those
		// resources.
		RuntimeEnvironment.setQualifiers("+large");
		feed(url, "Mine", 0);
		ManageSourceActivity a = Robolectric.buildActivity(ManageSourceActivity.class).setup().get();
		assertEquals(1, a.adapter.getCount());
		// Clicking the row starts an activity for result with code 13 and passes the feed URL as
		// source_url.
		a.listView.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(13, r.requestCode);
		assertEquals(url, r.intent.getStringExtra("source_url"));
		CheckBox box = a.adapter.getView(0, null, a.listView).findViewById(R.id.tagItemCheckBox);
		assertTrue(box.isChecked());
		// Unticking deletes the feed. Ticking again restores it with its earlier title, Mine.
		box.performClick();
		assertNull(dm.getFeedByLink(url));
		box.performClick();
		assertEquals("Mine", dm.getFeedByLink(url).getTitle());
	}

	@Test
	public void addChoiceOpensEachWay() {
		// Registers a Google account for the flow that ends in GoogleAccountActivity.
		shadowOf(AccountManager.get(TestSupport.app())).addAccount(new Account("me@x.com", "com.google"));
		TestSupport.app().accountManager.getAccounts();
		ManageSourceActivity a = Robolectric.buildActivity(ManageSourceActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		View add = a.findViewById(R.id.ManageSourceAddLayout);
		assertEquals(View.VISIBLE, add.getVisibility());
		Class<?>[] ways = { ManageSourceUrlActivity.class, ManageSourceOpmlActivity.class,
				ManageSourceSearchActivity.class, GoogleAccountActivity.class };
		ShadowActivity.IntentForResult r = null;
		// Each pass opens the choice screen with code 8, answers with result code i and expects
		// ways[i] to start: 0 URL, 1 OPML, 2 search, 3 Google account.
		for (int i = 0; i < ways.length; i++) {
			add.performClick();
			r = sa.getNextStartedActivityForResult();
			assertEquals(8, r.requestCode);
			sa.receiveResult(r.intent, i, null);
			r = sa.getNextStartedActivityForResult();
			assertEquals(ways[i].getName(), r.intent.getComponent().getClassName());
		}
		// The last screen, the Google account one, uses code 14. Returning an ACCOUNT extra starts
		// the next step with code 12 and the same account.
		assertEquals(14, r.requestCode);
		sa.receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("ACCOUNT", "me@x.com"));
		r = sa.getNextStartedActivityForResult();
		assertEquals(12, r.requestCode);
		assertEquals("me@x.com", r.intent.getStringExtra("ACCOUNT"));

		ManageSourceChoiceActivity c = Robolectric.buildActivity(ManageSourceChoiceActivity.class).setup().get();
		ListView lv = c.getListView();
		assertEquals(4, lv.getAdapter().getCount());
		// The choice screen returns the clicked position as its result code and finishes.
		lv.performItemClick(null, 2, 2);
		assertEquals(2, shadowOf(c).getResultCode());
		assertTrue(c.isFinishing());
	}

	private ManageSourceUrlActivity subscribe(String link) {
		ManageSourceUrlActivity u = Robolectric.buildActivity(ManageSourceUrlActivity.class).setup().get();
		((EditText) u.findViewById(R.id.manage_source_url_url)).setText(link);
		u.findViewById(R.id.btnSubscribe).performClick();
		return u;
	}

	@Test
	public void addByUrlRefusesBlankAndDuplicateAndLeavingUpdatesIt() {
		// A blank address is refused and nothing is stored.
		ManageSourceUrlActivity u = subscribe(" ");
		assertFalse(u.isFinishing());
		assertEquals(0, dm.getFeeds().size());
		u = subscribe(url);
		assertEquals(1, shadowOf(u).getResultCode());
		assertTrue(u.isFinishing());
		u = subscribe(url);
		// Submitting the same URL again keeps the screen open, shows you_already_subscribed and
		// stores nothing new.
		assertFalse(u.isFinishing());
		assertEquals(u.getString(R.string.you_already_subscribed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, dm.getFeeds().size());
		u.findViewById(R.id.btnUrlCancel).performClick();
		assertEquals(0, shadowOf(u).getResultCode());

		ManageSourceActivity a = Robolectric.buildActivity(ManageSourceActivity.class).setup().get();
		assertEquals(1, a.adapter.getCount());
		// Back finishes the list and starts a sync; afterwards the feed holds the two served items
		// as unread.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		TestSupport.awaitSync();
		assertEquals(2, dm.getFeedByLink(url).getUnreadCount());
	}

	@Test
	public void feedLinkFromOtherAppSubscribesAndUpdates() {
		// A VIEW intent carrying the feed URL, as another app would send it.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ManageSourceIntentActivity a = Robolectric.buildActivity(ManageSourceIntentActivity.class, view).setup().get();
		assertEquals(a.getString(R.string.feed_added), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		TestSupport.awaitSync();
		Feed f = dm.getFeedByLink(url);
		assertEquals(2, f.getUnreadCount());
		// After sync the title comes from the channel, T.
		assertEquals("T", f.getTitle());
		Robolectric.buildActivity(ManageSourceIntentActivity.class, view).setup();
		assertEquals(a.getString(R.string.you_already_subscribed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, dm.getFeeds().size());
	}

	@Test
	public void dragReordersFeeds() {
		for (int i = 0; i < 3; i++) {
			feed("http://x/" + i, null, i);
		}
		ManageSourceOrganizeActivity a = Robolectric.buildActivity(ManageSourceOrganizeActivity.class).setup().get();
		// Dropping moves the feed at position 0 to position 2 and shifts the others up, so orders
		// 0, 1, 2 become 2, 0, 1.
		new ManageSourceOrganizeDropListener(a).drop(0, 2);
		assertEquals(2, dm.getFeedByLink("http://x/0").getOrder());
		assertEquals(0, dm.getFeedByLink("http://x/1").getOrder());
		assertEquals(1, dm.getFeedByLink("http://x/2").getOrder());
	}

	@Test
	public void propertiesSaveAndCancel() {
		feed(url, "Old", 0);
		Category news = new Category();
		news.setName("T5 news");
		dm.addCategory(news);
		Intent in = new Intent().putExtra("source_url", url);
		ManageSourcePropertyActivity a = Robolectric.buildActivity(ManageSourcePropertyActivity.class, in).setup().get();
		((EditText) a.findViewById(R.id.title_editText)).setText("New");
		((EditText) a.findViewById(R.id.username_editText)).setText("u");
		((EditText) a.findViewById(R.id.password_editText)).setText("p");
		((Spinner) a.findViewById(R.id.encoding_spinner)).setSelection(2);
		((Spinner) a.findViewById(R.id.category_spinner)).setSelection(a.categories.indexOf(find(a, "T5 news")));
		TestSupport.await(() -> true);
		a.findViewById(R.id.btnPropertyOk).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		Feed f = dm.getFeedByLink(url);
		assertEquals("New", f.getTitle());
		assertEquals("ISO-8859-1", f.getEncoding());
		assertEquals(news.getCategoryId().longValue(), f.getCategoryId());
		assertEquals("u", f.getHttpAuthUserName());
		assertEquals("p", f.getHttpAuthPassword());

		a = Robolectric.buildActivity(ManageSourcePropertyActivity.class, in).setup().get();
		// Reopening shows the saved encoding, and cancelling must leave the stored title
		// unchanged.
		assertEquals(2, ((Spinner) a.findViewById(R.id.encoding_spinner)).getSelectedItemPosition());
		((EditText) a.findViewById(R.id.title_editText)).setText("Other");
		a.findViewById(R.id.btnPropertyCancel).performClick();
		assertEquals(0, shadowOf(a).getResultCode());
		assertEquals("New", dm.getFeedByLink(url).getTitle());
		in.putExtra("source_url", "http://none/");
		// An unknown source_url makes the screen close at once.
		assertTrue(Robolectric.buildActivity(ManageSourcePropertyActivity.class, in).setup().get().isFinishing());
	}

	/**
	 * Returns the category in the activity's list with the given name, or null when none has it.
	 */
	private static Category find(ManageSourcePropertyActivity a, String name) {
		for (Category c : a.categories) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		return null;
	}
}
