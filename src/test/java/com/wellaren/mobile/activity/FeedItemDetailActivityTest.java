/*
 * Robolectric tests of the article detail screen: paging by buttons, keys and swipes, full-screen
 * mode, starring, deleting, read marks, hand-offs to other apps, downloads, enclosure playback,
 * the options menu, the rate prompt and saving on pause. setUp serves a feed from a local
 * FeedServer, stores articles T0 to T2 for it, puts them into the application's feedItems list and
 * its feeds map, and opens the activity on T1. Checks read state back from the database through
 * db(i) or from the page viewFlow currently shows, and use await where the activity works in the
 * background.
 */
package com.wellaren.mobile.activity;

import static com.wellaren.mobile.TestSupport.app;
import static com.wellaren.mobile.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.TestSupport.FeedServer;
import com.wellaren.mobile.context.FeedListType;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedItemDetailActivityTest {
	Feed feed;
	FeedServer server;
	/**
	 * Filled in setUp from app().feedItems. The tests rely on items[i] being the article titled
	 * Ti.
	 */
	FeedItem[] items = new FeedItem[3];
	FeedItemDetailActivity activity;
	ActivityController<FeedItemDetailActivity> controller;

	@Before
	public void setUp() throws Exception {
		feed = new Feed();
		server = new FeedServer();
		feed.setLink(server.url("/f"));
		feed.setTitle("F");
		app().dataManager.addFeed(feed);
		for (int i = 0; i < 3; i++) {
			FeedItem item = new FeedItem();
			item.setFeed(feed);
			item.setTitle("T" + i);
			item.setLink("http://a.b/" + i);
			item.setKey("k" + i);
			item.setDescription("<b>D" + i + "</b>");
			// The dates differ by one millisecond each, 100000 for T0 down to 99998 for T2, which
			// gives the three a fixed order.
			item.setPubDate(new Date(100000 - i));
			item.setArticleStatus(FeedItem.ArticleStatusEnum.None);
			item.setEnclosureStatus(FeedItem.EnclosureStatusEnum.None);
			// Only T1 gets an audio enclosure, which the enclosure, play and menu tests depend on.
			if (i == 1) {
				item.setEnclosureLink("http://a.b/e.mp3");
				item.setEnclosureType("audio/mpeg");
			}
			app().dataManager.dbHelper.getFeedItemDao().create(item);
		}
		// The activity takes its articles from this shared list and its feed from feeds, so both
		// must be set before it is built.
		app().feedItems = app().dataManager.getFeedItems(FeedListType.All, feed.getFeedId(), null, null);
		app().feeds.put(feed.getFeedId(), feed);
		items = app().feedItems.toArray(items);
		// The controller is kept so that pauseSavesReadFlags can drive the lifecycle.
		controller = Robolectric.buildActivity(FeedItemDetailActivity.class, new Intent().putExtra("feeditemid", items[1].getFeedItemId())).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * Reloads the article from the database, so assertions see stored values rather than the
	 * in-memory objects in items.
	 */
	FeedItem db(int i) {
		return app().dataManager.getFeedItem(items[i].getFeedItemId());
	}

	String title() {
		return ((TextView) activity.viewFlow.getSelectedView().findViewById(R.id.article_list_entry_title)).getText().toString();
	}

	void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
	}

	@Test
	public void nextPreviousAndEnds() {
		// Opening an article stores it as read.
		assertEquals("T1", title());
		assertTrue(db(1).getIsRead());
		activity.findViewById(R.id.imgNext).performClick();
		assertEquals("T2", title());
		assertTrue(db(2).getIsRead());
		activity.findViewById(R.id.imgNext).performClick();
		// Pressing next on the last article stays on T2 and shows out_of_articles_less.
		assertEquals("T2", title());
		assertEquals(activity.getString(R.string.out_of_articles_less), ShadowToast.getTextOfLatestToast());
		// A single previous click later ends on T0, which shows that this volume-up release has
		// moved one article back, to T1.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		activity.findViewById(R.id.imgPrevious).performClick();
		assertEquals("T0", title());
		activity.findViewById(R.id.imgPrevious).performClick();
		assertEquals(activity.getString(R.string.out_of_articles_more), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipe() {
		// A negative dx drags left and moves to the next article; a positive dx moves back.
		swipe(-200);
		assertEquals("T2", title());
		swipe(-200);
		assertEquals("T2", title());
		assertEquals(activity.getString(R.string.out_of_articles_less), ShadowToast.getTextOfLatestToast());
		swipe(200);
		swipe(200);
		assertEquals("T0", title());
		swipe(200);
		assertEquals(activity.getString(R.string.out_of_articles_more), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Simulates a drag from x 250: four moves of a quarter of dx each, then the release at 250
	 * plus dx after 50 ms. For dx -200 the moves go to 200, 150, 100 and 50, and the release lands
	 * at 50.
	 */
	void swipe(int dx) {
		long t = SystemClock.uptimeMillis();
		View v = activity.viewFlow;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 250 + dx * i / 4, 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 250 + dx, 100, 0));
		// Runs a second of queued main-looper work and then computes the scroll, so the page
		// change settles before title() reads the selected view.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		activity.viewFlow.computeScroll();
		activity.viewFlow.computeScroll();
	}

	/**
	 * Reads the window flag rather than the preference, so the test checks what was actually
	 * applied to the window.
	 */
	boolean fullScreen() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void fullScreenToggles() {
		menu(R.id.fullscreen_menuitem);
		assertTrue(fullScreen());
		assertTrue(app().preferences.isFullScreen());
		assertEquals(activity.getString(R.string.you_can_disable_full_screen), ShadowToast.getTextOfLatestToast());
		long t = SystemClock.uptimeMillis();
		View g = activity.findViewById(R.id.gestureLayout);
		// A down, an up, then another down 150 ms after the first form a double tap on the gesture
		// layout, which must leave full screen and clear the preference.
		shadowOf(g).getOnTouchListener().onTouch(g, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(g).getOnTouchListener().onTouch(g, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(g).getOnTouchListener().onTouch(g, MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(fullScreen());
		assertFalse(app().preferences.isFullScreen());
		// The preference is set again directly to check that the exit menu item clears it on its
		// own.
		app().preferences.setFullScreen(true);
		menu(R.id.exitfullscreen_menuitem);
		assertFalse(app().preferences.isFullScreen());
	}

	@Test
	public void starAndUnstar() {
		assertEquals(View.GONE, activity.viewFlow.getSelectedView().findViewById(R.id.content_star_imageview).getVisibility());
		// In this activity the download_menuitem id stars the article, and the star icon then
		// becomes visible.
		menu(R.id.download_menuitem);
		await(() -> db(1).getIsStar());
		await(() -> activity.viewFlow.getSelectedView().findViewById(R.id.content_star_imageview).getVisibility() == View.VISIBLE);
		// Marking T1 unread first shows that toggling the star off also marks the article read
		// again.
		app().dataManager.setFeedItemRead(items[1], false);
		menu(R.id.download_menuitem);
		await(() -> !db(1).getIsStar() && db(1).getIsRead());
	}

	@Test
	public void deleteShowsNextAndClosesWhenEmpty() {
		// The mark_as_read_menuitem id removes the article: T1 is flagged deleted and T2 is shown.
		// Once T2 and T0 go the same way, nothing is left and the activity finishes.
		menu(R.id.mark_as_read_menuitem);
		await(() -> db(1).getIsDeleted());
		assertEquals("T2", title());
		menu(R.id.mark_as_read_menuitem);
		menu(R.id.mark_as_read_menuitem);
		await(() -> db(0).getIsDeleted());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void titleTapMarksUnread() {
		activity.viewFlow.getSelectedView().findViewById(R.id.article_list_entry_title).performClick();
		assertFalse(db(1).getIsRead());
	}

	@Test
	public void handOffsToOtherApps() {
		menu(R.id.website_menuitem);
		assertEquals("http://a.b/1", shadowOf(activity).getNextStartedActivity().getDataString());
		menu(R.id.instapaper_menuitem);
		// The Instapaper address carries the article link URL-encoded.
		assertEquals("http://www.instapaper.com/m?u=http%3A%2F%2Fa.b%2F1", shadowOf(activity).getNextStartedActivity().getDataString());
		menu(R.id.googleReader_menuitem);
		// The started intent wraps the send intent as EXTRA_INTENT. The HTML description <b>D1</b>
		// arrives as the text D1 with type text/html.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("D1", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals("text/html", send.getType());
		menu(R.id.share_menuitem);
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("T1", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://a.b/1", send.getStringExtra(Intent.EXTRA_TEXT));
		menu(R.id.translate_menuitem);
		assertEquals("http://a.b/1", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("URL"));
		menu(R.id.copy_to_clipboard_menuitem);
		assertEquals("http://a.b/1", ((android.text.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
		activity.findViewById(R.id.imgPlay).performClick();
		assertEquals(PlayListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The link is cleared on the in-memory current item, so the website action has nothing to
		// open and shows cannot_open_website.
		activity.currentItem.setLink(null);
		menu(R.id.website_menuitem);
		assertEquals(activity.getString(R.string.cannot_open_website), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toolbarSharesAndMobilizes() {
		View page = activity.viewFlow.getSelectedView();
		page.findViewById(R.id.btnFacebook).performClick();
		// Each toolbar button opens a public service's address with the article link URL-encoded
		// as a query value.
		assertEquals("http://www.facebook.com/sharer.php?u=http%3A%2F%2Fa.b%2F1", shadowOf(activity).getNextStartedActivity().getDataString());
		page.findViewById(R.id.btnTwitter).performClick();
		assertEquals("http://twitter.com/share?url=http%3A%2F%2Fa.b%2F1", shadowOf(activity).getNextStartedActivity().getDataString());
		page.findViewById(R.id.btnGoogleMobilizer).performClick();
		assertEquals("http://www.google.com/gwt/x?u=http%3A%2F%2Fa.b%2F1", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	TextView body() {
		return activity.viewFlow.getSelectedView().findViewById(R.id.article_list_entry_spannablewebview);
	}

	@Test
	public void imageTapOpensViewer() {
		// Only the in-memory object changes. Because toArray copied references, this is the same
		// object that the app's feedItems list holds and that the rebuilt activity renders.
		items[1].setDescription("<p>See <img src=\"http://a.b/pic.png\"></p>");
		activity = Robolectric.buildActivity(FeedItemDetailActivity.class, new Intent().putExtra("feeditemid", items[1].getFeedItemId())).setup().get();
		// The image becomes a URLSpan in the body once rendering finishes, so the test waits for
		// exactly one span before clicking it.
		await(() -> ((Spanned) body().getText()).getSpans(0, body().length(), URLSpan.class).length == 1);
		((Spanned) body().getText()).getSpans(0, body().length(), URLSpan.class)[0].onClick(body());
		Intent open = shadowOf(activity).getNextStartedActivity();
		// The expected data is the configured image scheme, then the article id, three slashes and
		// the image URL.
		assertEquals(app().config.imageScheme + "://" + items[1].getFeedItemId() + "///http://a.b/pic.png", open.getDataString());
		assertEquals(ImageViewerActivity.class.getName(), app().getPackageManager().resolveActivity(open, 0).activityInfo.name);
	}

	@Test
	public void fontSizeRedrawsPages() {
		TextView t = activity.viewFlow.getSelectedView().findViewById(R.id.article_list_entry_title);
		float before = t.getTextSize();
		menu(R.id.font_size_menuitem);
		// Picks entry 4 of the font-size dialog. The stored index must then be 4, and the title
		// must be larger; it is fetched again because the page is redrawn.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(4, app().preferences.getFontSizeIndex());
		t = activity.viewFlow.getSelectedView().findViewById(R.id.article_list_entry_title);
		assertTrue(t.getTextSize() > before);
	}

	@Test
	public void commentsOpenWhenLinked() {
		menu(R.id.comments_menuitem);
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.currentItem.setCommentsLink("http://c.d/c");
		menu(R.id.comments_menuitem);
		assertEquals("http://c.d/c", shadowOf(activity).getNextStartedActivity().getStringExtra("feedurl"));
	}

	@Test
	public void queueAndCancelDownloads() {
		// The page view is fetched once, so the visibility checks below rely on it being updated
		// in place.
		View page = activity.viewFlow.getSelectedView();
		menu(R.id.download_article_menuitem);
		awaitToast(R.string.article_download_queued);
		assertEquals(FeedItem.ArticleStatusEnum.DownloadPending, db(1).getArticleStatus());
		assertEquals(View.VISIBLE, page.findViewById(R.id.btnArticleDownload).getVisibility());
		menu(R.id.cancel_download_article_menuitem);
		await(() -> page.findViewById(R.id.btnArticleDownload).getVisibility() == View.GONE);
		assertEquals(FeedItem.ArticleStatusEnum.None, db(1).getArticleStatus());
		menu(R.id.download_enclosure_menuitem);
		awaitToast(R.string.enclosure_download_queued);
		assertEquals(FeedItem.EnclosureStatusEnum.DownloadPending, db(1).getEnclosureStatus());
		// Clicking btnOpenInBrowser while an enclosure download is pending must cancel it,
		// resetting the status to None and hiding btnEnclosureDownload.
		page.findViewById(R.id.btnOpenInBrowser).performClick();
		await(() -> page.findViewById(R.id.btnEnclosureDownload).getVisibility() == View.GONE);
		assertEquals(FeedItem.EnclosureStatusEnum.None, db(1).getEnclosureStatus());
	}

	void awaitToast(int id) {
		await(() -> activity.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void openEnclosure() throws Exception {
		FeedItem item = activity.currentItem;
		// With no downloaded file, the play button asks for a download and opens the enclosure
		// link in another app.
		activity.viewFlow.getSelectedView().findViewById(R.id.article_list_entry_play).performClick();
		awaitToast(R.string.please_download_enclosure);
		assertEquals("http://a.b/e.mp3", shadowOf(activity).getNextStartedActivity().getDataString());
		// Creates an empty file where the file manager expects the enclosure and registers it with
		// ShadowMediaPlayer: 1000 ms duration and no preparation delay, so playback can start.
		String path = app().fileManager.getFilePath(item.getEnclosureLinkMD5());
		new File(path).getParentFile().mkdirs();
		new FileOutputStream(path).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The status changes only in memory; the activity reads the current item, not the
		// database.
		item.setEnclosureStatus(FeedItem.EnclosureStatusEnum.DownloadCompleted);
		activity.viewFlow.getSelectedView().findViewById(R.id.article_list_entry_play).performClick();
		await(() -> app().playbackManager.isPlaying());
		assertEquals(PlayListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(db(1).getIsQueued());
		// A video type is handed to another app as a file URI with its MIME type, instead of going
		// to the built-in player.
		item.setEnclosureType("video/mp4");
		activity.viewFlow.getSelectedView().findViewById(R.id.article_list_entry_play).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals("file://" + path, view.getDataString());
		assertEquals("video/mp4", view.getType());
	}

	@Test
	public void queueToggles() {
		// Each call flips the queued flag and toasts the new state.
		activity.queueFeedItem();
		awaitToast(R.string.queued);
		assertTrue(db(1).getIsQueued());
		activity.queueFeedItem();
		awaitToast(R.string.not_queued);
		assertFalse(db(1).getIsQueued());
	}

	@Test
	public void pageButtonsRefreshAndMarkAllRead() {
		// The served feed now holds one item with guid n, so a refresh adds a fourth article.
		server.put("/f", "text/xml", "<rss><channel><title>F</title><item><title>New</title><guid>n</guid></item></channel></rss>");
		// On this page btnShare starts a feed update and awaitSync waits for it to end;
		// btnFullPage then marks the other two articles read.
		activity.viewFlow.getSelectedView().findViewById(R.id.btnShare).performClick();
		TestSupport.awaitSync();
		assertEquals(4, app().dataManager.getFeedItems(FeedListType.All, feed.getFeedId(), null, null).size());
		activity.viewFlow.getSelectedView().findViewById(R.id.btnFullPage).performClick();
		assertTrue(db(0).getIsRead() && db(2).getIsRead());
	}

	@Test
	public void menuFollowsItemState() {
		// The menu is built and prepared by hand because its visibility rules run in
		// onPrepareOptionsMenu.
		Menu m = new RoboMenu(activity);
		activity.onCreateOptionsMenu(m);
		activity.onPrepareOptionsMenu(m);
		assertTrue(m.findItem(R.id.download_enclosure_menuitem).isVisible());
		assertFalse(m.findItem(R.id.cancel_download_article_menuitem).isVisible());
		// Comments stay hidden because T1 has no comments link; the enclosure download item shows
		// because T1 has an enclosure.
		assertFalse(m.findItem(R.id.comments_menuitem).isVisible());
		activity.findViewById(R.id.imgNext).performClick();
		// After moving to T2, which has no enclosure, a pending article download shows the cancel
		// item and hides the enclosure item.
		activity.currentItem.setArticleStatus(FeedItem.ArticleStatusEnum.DownloadPending);
		m = new RoboMenu(activity);
		activity.onCreateOptionsMenu(m);
		activity.onPrepareOptionsMenu(m);
		assertFalse(m.findItem(R.id.download_enclosure_menuitem).isVisible());
		assertTrue(m.findItem(R.id.cancel_download_article_menuitem).isVisible());
	}

	@Test
	public void ratePromptAfter800OnlineViews() {
		// The view count is set above the prompt limit, but with no active network the prompt must
		// not appear.
		app().preferences.setArticleViewCount(900);
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.imgNext).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.findViewById(R.id.imgPrevious).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Accepting opens the store page for the app's package and records that the prompt is
		// done.
		assertEquals("market://details?id=" + app().getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(app().preferences.isRatePromptDone());
	}

	@Test
	public void adBannerAdded() {
		assertTrue(((ViewGroup) activity.findViewById(R.id.layout_ad)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void pauseSavesReadFlags() {
		// The changes are made only to the in-memory item. Pausing must write the read flag to the
		// database and reset the flag to None.
		items[2].setIsRead(true);
		items[2].setFlag(FeedItem.FlagEnum.Update);
		controller.pause();
		await(() -> db(2).getIsRead());
		assertEquals(FeedItem.FlagEnum.None, items[2].getFlag());
	}
}
