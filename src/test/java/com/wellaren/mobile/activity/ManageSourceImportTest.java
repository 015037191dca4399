/*
 * Exercises the screens that add feeds: keyword search, OPML loading, account picking and
 * subscription import, each checked by ticking a row and reading the result back from the shared
 * DataManager. Tests that use the network start a local server on a free port and route http and
 * https to it with the JVM proxy properties set by proxy(); clearProxy removes them after every
 * test. The import test also generates a TLS context in tls(), hands it to the server and installs
 * it as the default HttpsURLConnection socket factory, restoring the old factory in finally. setUp
 * registers ME with the shadow AccountManager, so the picker and the token lookup have an account
 * to work with.
 */
package com.wellaren.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.stubs.GoogleReaderFeedFinderServer;
import com.wellaren.mobile.stubs.GoogleReaderSubscriptionServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageSourceImportTest {
	/**
	 * Registered in setUp; its name is also the ACCOUNT extra given to the import screen and the
	 * value the picker is expected to return.
	 */
	static final Account ME = new Account("me@x.com", "com.google");
	DataManager dm;

	@Before
	public void setUp() {
		dm = TestSupport.app().dataManager;
		shadowOf(AccountManager.get(TestSupport.app())).addAccount(ME);
	}

	/**
	 * Runs after every test, pass or fail, so a proxy left by one test does not send later
	 * connections to a server that has already stopped.
	 */
	@After
	public void clearProxy() {
		for (String scheme : new String[] { "http", "https" }) {
			System.clearProperty(scheme + ".proxyHost");
			System.clearProperty(scheme + ".proxyPort");
		}
	}

	private static void proxy(int port) {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(port));
		}
	}

	// TLS with a key for www.google.com that the JDK's keytool makes here; it trusts only that key
	private static SSLContext tls() throws Exception {
		// The temporary file only reserves a unique path; it is deleted at once so keytool creates
		// a new keystore there instead of meeting an empty file.
		File store = File.createTempFile("reader", ".p12");
		store.delete();
		char[] secret = "secret".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "reader",
				"-keyalg", "RSA", "-dname", "CN=www.google.com", "-ext", "SAN=dns:www.google.com", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
		// A nonzero exit means no keystore was written, so the test stops here instead of failing
		// later on the load.
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, secret);
		}
		// The keys are in memory now, so the file is no longer needed.
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, secret);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Key and trust managers come from the same store, so one context both presents the
		// server's certificate and lets the client accept it; the test gives this context to both
		// sides.
		tmf.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	/**
	 * Builds the row view with no recycled view and clicks its checkbox directly, so the row's
	 * subscribe or unsubscribe handler runs without the list being laid out.
	 */
	private static void tick(ArrayAdapter<?> adapter, ListView list, int row) {
		((CheckBox) adapter.getView(row, null, list).findViewById(R.id.choiceCheckBox)).performClick();
	}

	/**
	 * Stores a feed with just this link, so the screens under test see it as already subscribed.
	 */
	private void subscribed(String link) {
		Feed f = new Feed();
		f.setLink(link);
		dm.addFeed(f);
	}

	@Test
	public void keywordSearchListsFeedsAndTickSubscribes() throws Exception {
		GoogleReaderFeedFinderServer finder = new GoogleReaderFeedFinderServer();
		// Searching for cat is expected to return two of these three, Cat news first and the
		// already subscribed Cat blog second, with that second row still enabled.
		finder.addFeed("Cat news", "http://cats/rss", "all about cats");
		finder.addFeed("Dog news", "http://dogs/rss", "dogs");
		finder.addFeed("Cat blog", "http://cat/blog", "more cats");
		subscribed("http://cat/blog");
		proxy(finder.start(0));
		try {
			ManageSourceSearchActivity a = Robolectric.buildActivity(ManageSourceSearchActivity.class).setup().get();
			((EditText) a.findViewById(R.id.input_query)).setText("cat");
			a.findViewById(R.id.google_search_button).performClick();
			// The search runs off the main thread, and the adapter is only set once results
			// arrive.
			TestSupport.await(() -> a.searchAdapter != null);
			assertEquals(2, a.searchAdapter.getCount());
			assertEquals("http://cats/rss", a.searchAdapter.getItem(0).value);
			assertTrue(a.searchAdapter.getItem(1).enabled);
			tick(a.searchAdapter, a.resultList, 0);
			// Ticking the first row subscribes it, with the title taken from the search result.
			assertEquals("Cat news", dm.getFeedByLink("http://cats/rss").getTitle());
		} finally {
			finder.stop();
		}
	}

	@Test
	public void opmlImportListsOutlinesAndTickSubscribes() throws Exception {
		try (TestSupport.FeedServer server = new TestSupport.FeedServer()) {
			// A Tech folder holding A, named by its text attribute, and B, named by its title
			// attribute; the folder itself has no xmlUrl.
			server.put("/l.opml", "text/xml", "<opml><body><outline text=\"Tech\"><outline text=\"A\" xmlUrl=\"http://a/\"/>"
					+ "<outline title=\"B\" xmlUrl=\"http://b/\"/></outline></body></opml>");
			subscribed("http://b/");
			ManageSourceOpmlActivity a = Robolectric.buildActivity(ManageSourceOpmlActivity.class).setup().get();
			// A path the server does not have comes first, to check the failure case: the load
			// ends, the import button is enabled and the cannot_load_feed toast is shown.
			a.urlInput.setText(server.url("/missing"));
			a.findViewById(R.id.btnLoadOpml).performClick();
			TestSupport.await(() -> a.importButton.isEnabled());
			assertEquals(a.getString(R.string.cannot_load_feed), ShadowToast.getTextOfLatestToast());
			a.urlInput.setText(server.url("/l.opml"));
			a.findViewById(R.id.btnLoadOpml).performClick();
			TestSupport.await(() -> a.suggestionAdapter != null);
			// Only the two outlines with an xmlUrl become rows; each carries its folder's text as
			// the note, and B starts checked because its link was subscribed above.
			assertEquals(2, a.suggestionAdapter.getCount());
			assertEquals("Tech", a.suggestionAdapter.getItem(0).getNote());
			assertFalse(a.suggestionAdapter.getItem(0).isChecked());
			assertTrue(a.suggestionAdapter.getItem(1).isChecked());
			tick(a.suggestionAdapter, a.sourceList, 0);
			assertEquals("A", dm.getFeedByLink("http://a/").getTitle());
		}
	}

	@Test
	public void googleAccountPickReturnsAccountAndAddOpensSettings() {
		GoogleAccountActivity a = Robolectric.buildActivity(GoogleAccountActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.GoogleAccountListView);
		assertEquals(1, lv.getAdapter().getCount());
		a.findViewById(R.id.GoogleAccountActionButton).performClick();
		assertEquals("android.settings.ADD_ACCOUNT_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
		// Picking the row returns RESULT_OK (-1) with the account name in the ACCOUNT extra and
		// finishes the picker.
		lv.performItemClick(null, 0, 0);
		assertEquals(-1, shadowOf(a).getResultCode());
		assertEquals("me@x.com", shadowOf(a).getResultIntent().getStringExtra("ACCOUNT"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void googleReaderImportSelectAllAndUntick() throws Exception {
		GoogleReaderSubscriptionServer reader = new GoogleReaderSubscriptionServer();
		// The server holds the token tok for ME and two subscriptions under that account.
		reader.addAccount(ME.name, "tok");
		reader.addSubscription(ME.name, "One", "http://one/");
		reader.addSubscription(ME.name, "Two", "http://two/");
		// the token goes only over https: the stand-in refuses plain requests
		SSLContext tls = tls();
		reader.useTls(tls);
		// The old default factory is kept so finally can put it back; otherwise later tests would
		// keep using the generated context.
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		proxy(reader.start(0));
		Intent in = new Intent().putExtra("ACCOUNT", ME.name);
		try {
			// Built before any auth token is stored for ME, so loading ends with an empty
			// subscription list and the cannot_load_feed toast.
			ManageSourceGoogleReaderActivity a = Robolectric.buildActivity(ManageSourceGoogleReaderActivity.class, in).setup().get();
			TestSupport.await(() -> a.subscriptions != null);
			assertTrue(a.subscriptions.isEmpty());
			assertEquals(a.getString(R.string.cannot_load_feed), ShadowToast.getTextOfLatestToast());

			// Storing the token under type reader lets a second instance load both subscriptions.
			AccountManager.get(TestSupport.app()).setAuthToken(ME, "reader", "tok");
			ManageSourceGoogleReaderActivity b = Robolectric.buildActivity(ManageSourceGoogleReaderActivity.class, in).setup().get();
			TestSupport.await(() -> b.googleReaderAdapter != null);
			assertEquals(2, b.googleReaderAdapter.getCount());
			b.findViewById(R.id.btnSelectAll).performClick();
			assertEquals("One", dm.getFeedByLink("http://one/").getTitle());
			// Select all subscribes every listed row, and the store is expected to hold exactly
			// these two.
			assertEquals(2, dm.getFeeds().size());
			// Ticking the already subscribed second row removes that feed again.
			tick(b.googleReaderAdapter, b.sourceList, 1);
			assertNull(dm.getFeedByLink("http://two/"));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
			reader.stop();
		}
	}
}
