/*
 * Runs SyncManager end to end against local HTTP servers, then inspects feeds and items in the
 * database. The shared server records each path's request headers, answers requests carrying its
 * ETag with 304, redirects two paths and can hold one path open; otherwise it returns a small RSS
 * document. Other tests build their own documents with TestSupport.FeedServer. Each sync waits
 * with TestSupport.awaitSync before anything is checked.
 */
package com.wellaren.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.Preferences;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.image.HtmlImageGetter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
	/**
	 * DATE is the same instant LM writes, in the form used for pubDate and Last-Modified;
	 * assertItem compares item dates against it.
	 */
	private static final long DATE = Instant.parse("2026-12-01T10:00:00Z").toEpochMilli();
	private static final String LM = "Tue, 01 Dec 2026 10:00:00 GMT";
	private ApplicationContext app;
	private HttpServer server;
	/**
	 * Holds the last request headers per path; it is concurrent because the server's handler
	 * thread writes it while the test reads.
	 */
	private final Map<String, Headers> seen = new ConcurrentHashMap<>();
	/**
	 * Holds a request for /slow until it is released or ten seconds pass.
	 */
	private final CountDownLatch gate = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		app = TestSupport.app();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			seen.put(path, ex.getRequestHeaders());
			if (path.equals("/slow")) {
				try {
					gate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			if (path.equals("/old") || path.equals("/away")) {
				ex.getResponseHeaders().set("Location", path.equals("/old") ? "/new" : url("/far").replace("127.0.0.1", "localhost"));
				ex.sendResponseHeaders(301, -1);
			} else if ("\"e1\"".equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
				ex.sendResponseHeaders(304, -1);
			} else {
				// The body is encoded as ISO-8859-1, so the accented title must come out right
				// when the feed declares that encoding. Its description carries an escaped img tag
				// pointing back at /i.png.
				byte[] body = ("<rss><channel><title>L</title><item><title>Caf\u00e9</title><guid>1</guid><description>&lt;img src=\""
						+ url("/i.png") + "\"&gt;</description></item></channel></rss>").getBytes(StandardCharsets.ISO_8859_1);
				// /i.png gets a 7 by 5 PNG instead, still with the same ETag and Last-Modified
				// headers.
				if (path.equals("/i.png")) {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
					body = png.toByteArray();
				}
				ex.getResponseHeaders().set("Content-Type", "text/xml");
				ex.getResponseHeaders().set("ETag", "\"e1\"");
				ex.getResponseHeaders().set("Last-Modified", LM);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		// Opening the gate first lets a still-blocked /slow handler return before the server
		// stops.
		gate.countDown();
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private Feed add(String link, boolean download) {
		Feed feed = new Feed();
		feed.setLink(link);
		feed.setIsDownloadNewArticle(download);
		feed.setIsDownloadNewEnclosure(download);
		assertTrue(app.dataManager.addFeed(feed));
		return feed;
	}

	private List<FeedItem> items(Feed feed) throws Exception {
		return app.dataManager.dbHelper.getFeedItemDao().queryForEq(FeedItem.COLUMN_FEED_ID, feed.getFeedId());
	}

	private Feed reload(Feed feed) throws Exception {
		return app.dataManager.dbHelper.getFeedDao().queryForId(feed.getFeedId());
	}

	private void sync() {
		app.syncManager.sync(false, true, true);
		TestSupport.awaitSync();
	}

	private static void assertItem(FeedItem item, String title, String link) {
		assertEquals(title, item.getTitle());
		assertEquals(link, item.getLink());
		assertEquals(DATE, item.getPubDate().getTime());
	}

	@Test
	public void parsesRssRdfAtomSkipsBrokenFeedsAddsOnlyNewItemsAndDownloadsQueued() throws Exception {
		try (TestSupport.FeedServer s = new TestSupport.FeedServer()) {
			String itemA = "<item><title>A</title><link>" + s.url("/a") + "</link><guid>a</guid><pubDate>" + LM
					+ "</pubDate><enclosure url=\"" + s.url("/m.mp3") + "\" type=\"audio/mpeg\" length=\"3\"/></item>";
			String rss = "<rss version=\"2.0\"><channel><title>R</title><link>http://r/</link>";
			s.put("/rss", "text/xml", rss + itemA + "</channel></rss>").put("/bad", "text/xml", "<rss><channel><item><title>x")
					.put("/a", "text/html", "<html><body>Hello page</body></html>").put("/m.mp3", "audio/mpeg", "abc")
					.put("/rdf", "text/xml", "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" "
							+ "xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>D</title>"
							+ "<link>http://d/</link></channel><item><title>B</title><link>http://h/b</link>"
							+ "<dc:date>2026-12-01T10:00:00Z</dc:date></item></rdf:RDF>")
					.put("/atom", "text/xml", "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>T</title><link href=\"http://t/\"/>"
							+ "<entry><title>C</title><link href=\"http://h/c\"/><id>c</id><updated>2026-12-01T10:00:00Z</updated>"
							+ "<link rel=\"enclosure\" href=\"http://h/v.mp4\" type=\"video/mp4\" length=\"5\"/></entry></feed>");
			// Five feeds: a path the server never serves, a truncated document, RSS with downloads
			// on, RDF and Atom. The two broken ones must yield no items without stopping the
			// others.
			Feed missing = add(s.url("/404"), false);
			Feed bad = add(s.url("/bad"), false);
			Feed r = add(s.url("/rss"), true);
			Feed d = add(s.url("/rdf"), false);
			Feed t = add(s.url("/atom"), false);
			sync();

			FeedItem a = items(r).get(0);
			assertItem(a, "A", s.url("/a"));
			assertEquals("audio/mpeg", a.getEnclosureType());
			assertTrue(a.getArticle().contains("Hello page"));
			assertEquals(FeedItem.ArticleStatusEnum.DownloadCompleted, a.getArticleStatus());
			// The article page was fetched in the first sync, but the enclosure stays pending with
			// no file written. It is downloaded after the active network is reported as Wi-Fi
			// below.
			assertEquals(FeedItem.EnclosureStatusEnum.DownloadPending, a.getEnclosureStatus());
			File file = new File(app.fileManager.getFilePath(a.getEnclosureLinkMD5()));
			assertFalse(file.exists());
			assertItem(items(d).get(0), "B", "http://h/b");
			FeedItem c = items(t).get(0);
			assertItem(c, "C", "http://h/c");
			assertEquals("http://h/v.mp4", c.getEnclosureLink());
			assertEquals(0, items(missing).size() + items(bad).size());
			Feed rf = reload(r);
			assertEquals("R", rf.getTitle());
			assertEquals("http://r/", rf.getWebLink());
			assertEquals("D", reload(d).getTitle());
			assertEquals("http://t/", reload(t).getWebLink());
			assertEquals(1, rf.getTotalCount());
			assertEquals(1, rf.getUnreadCount());
			assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> app.feedUpdateAction.equals(i.getAction())));
			assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));

			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// A2 goes in front of the known item. The second sync adds A2 alone, giving two rows,
			// both unread.
			itemA = "<item><title>A2</title></item>" + itemA;
			s.put("/rss", "text/xml", rss + itemA + "</channel></rss>");
			sync();
			assertEquals(2, items(r).size());
			assertEquals(2, reload(r).getUnreadCount());
			assertEquals(FeedItem.EnclosureStatusEnum.DownloadCompleted, app.dataManager.getFeedItem(a.getFeedItemId()).getEnclosureStatus());
			assertEquals("abc", new String(Files.readAllBytes(file.toPath())));

			app.dataManager.deleteFeedItem(a);
			assertFalse(file.exists());
			// a is deleted, which also removes its enclosure file, and the feed then lists A3, A2
			// and a. A third row appears for A3, but a is not brought back, so the total count is
			// 2.
			s.put("/rss", "text/xml", rss + "<item><title>A3</title></item>" + itemA + "</channel></rss>");
			sync();
			assertEquals(3, items(r).size());
			assertEquals(2, reload(r).getTotalCount());
		}
	}

	@Test
	public void sendsAuthHonoursEncodingAndKeepsItemsOn304() throws Exception {
		Feed feed = new Feed();
		feed.setLink(url("/auth"));
		feed.setEncoding("ISO-8859-1");
		feed.setHttpAuthUserName("u");
		feed.setHttpAuthPassword("p");
		app.dataManager.addFeed(feed);
		sync();
		// The first request must carry this exact Authorization header, and the ISO-8859-1 title
		// must read back with its accent.
		assertEquals("Basic dTpw", seen.get("/auth").getFirst("Authorization"));
		assertEquals("Caf\u00e9", items(feed).get(0).getTitle());
		// The test expects the 7-pixel-wide PNG to come back as a drawable 14 pixels wide.
		assertEquals(14, new HtmlImageGetter(app, 1000, 0, false).getDrawable(url("/i.png")).getBounds().width());

		// The second sync sends the stored ETag and Last-Modified back. The server answers 304,
		// and the single item and its count stay as they were.
		sync();
		assertEquals("\"e1\"", seen.get("/auth").getFirst("If-None-Match"));
		assertEquals(LM, seen.get("/auth").getFirst("If-Modified-Since"));
		assertEquals(1, items(feed).size());
		assertEquals(1, reload(feed).getTotalCount());

		// a redirect to another host gets the feed without the credentials
		feed.setLink(url("/away"));
		app.dataManager.updateFeed(feed);
		sync();
		assertEquals("Basic dTpw", seen.get("/away").getFirst("Authorization"));
		assertNull(seen.get("/far").getFirst("Authorization"));
	}

	@Test
	public void autoSyncFollowsRedirectsSkipsFlaggedFeedsAndUpdateFeedNamesItsFeed() throws Exception {
		Feed skip = add(url("/skip"), false);
		skip.setIsSkipAutoUpdate(true);
		app.dataManager.updateFeed(skip);
		Feed old = add(url("/old"), false);
		// With the third argument false, the flagged feed is not requested, while the feed at /old
		// gets its item by following the redirect to /new.
		app.syncManager.sync(false, true, false);
		TestSupport.awaitSync();
		assertEquals(1, items(old).size());
		assertFalse(seen.containsKey("/skip"));

		// Updating the flagged feed by id fetches it anyway, and the last broadcast carries its id
		// in the feedid extra.
		app.syncManager.updateFeed(skip.getFeedId(), false);
		TestSupport.awaitSync();
		assertEquals(1, items(skip).size());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(skip.getFeedId().longValue(), sent.get(sent.size() - 1).getLongExtra("feedid", 0));
	}

	@Test
	public void keepsTheNewestArticlesUpToTheLimit() throws Exception {
		// An article limit of 2 is stored as a string preference before the feed is added.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Preferences.ARTICLE_LIMIT, "2").commit();
		try (TestSupport.FeedServer s = new TestSupport.FeedServer()) {
			StringBuilder rss = new StringBuilder("<rss><channel><title>L</title>");
			for (int day = 1; day <= 3; day++) {
				// Three items, one per day, with I3 the newest; only I2 and I3 may remain
				// undeleted.
				rss.append("<item><title>I" + day + "</title><guid>" + day + "</guid><pubDate>0" + day + " Dec 2026 10:00:00 GMT</pubDate></item>");
			}
			s.put("/l", "text/xml", rss + "</channel></rss>");
			Feed feed = add(s.url("/l"), false);
			sync();
			List<String> kept = new ArrayList<>();
			// Rows beyond the limit may remain with the deleted flag, so only rows without it
			// count as kept.
			for (FeedItem item : items(feed)) {
				if (!item.getIsDeleted()) {
					kept.add(item.getTitle());
				}
			}
			assertEquals("[I2, I3]", kept.toString());
			assertEquals(2, reload(feed).getTotalCount());
		}
	}

	@Test
	public void cancelStopsTheRunningUpdate() throws Exception {
		add(url("/slow"), false);
		Feed next = add(url("/next"), false);
		app.syncManager.sync(false, true, true);
		// Waiting until /slow has been seen makes the cancel land while that request is blocked;
		// the gate opens only after the cancel.
		TestSupport.await(() -> seen.containsKey("/slow"));
		app.syncManager.cancel();
		gate.countDown();
		TestSupport.awaitSync();
		// The cancelled run never reaches /next, and a later sync is not held back by the cancel
		// and fetches it.
		assertNull(seen.get("/next"));
		assertEquals(0, items(next).size());

		sync();
		assertEquals(1, items(next).size());
	}
}
