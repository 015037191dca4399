/*
 * Robolectric tests for the screens opened around an article: the comments list fed by a local
 * FeedServer, image export through the image viewer, the translate screen and the web tab. Tests
 * that start background work wait with await before asserting.
 */
package com.wellaren.mobile.activity;

import static com.wellaren.mobile.TestSupport.app;
import static com.wellaren.mobile.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Spinner;

import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport.FeedServer;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleSideScreensTest {

	<T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void commentsListedAndSubscribable() throws Exception {
		try (FeedServer server = new FeedServer()) {
			// Two items without guid or link, so their keys fall back to their titles.
			server.put("/c", "text/xml", "<rss><channel><title>C</title><item><title>c1</title></item><item><title>c2</title></item></channel></rss>");
			CommentsActivity a = start(CommentsActivity.class, new Intent().putExtra("feedurl", server.url("/c")));
			// The adapter is set only after the background load ends.
			await(() -> a.getListAdapter() != null);
			assertEquals(2, a.getListAdapter().getCount());
			assertEquals("c2", ((FeedItem) a.getListAdapter().getItem(1)).getTitle());
			shadowOf(a).clickMenuItem(R.id.comment_activity_menu_add_channel);
			org.robolectric.shadows.ShadowActivity.IntentForResult sub = shadowOf(a).getNextStartedActivityForResult();
			// The add-channel menu starts the subscription screen for a result with request code
			// 9, passing the comments feed url.
			assertEquals(9, sub.requestCode);
			assertEquals(server.url("/c"), sub.intent.getStringExtra("feedurl"));
			// A path the server answers with 404 makes the screen finish and show an error toast.
			CommentsActivity missing = start(CommentsActivity.class, new Intent().putExtra("feedurl", server.url("/none")));
			await(missing::isFinishing);
			assertEquals(a.getString(R.string.error_obtaining_comment_for_feed), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void imageExportedAndViewed() throws Exception {
		String url = "http://a.b/pic.png";
		// The same key the app uses to name the cached file of this url.
		String key = StringUtils.toCacheKey(url);
		FeedItem item = new FeedItem();
		item.setTitle("T");
		item.setPubDate(new Date());
		// A unique cache guid per run ties the cache row to this item.
		item.setCacheGuid("g" + System.nanoTime());
		app().dataManager.dbHelper.getFeedItemDao().create(item);
		FileCache cache = new FileCache();
		cache.setFileCacheName(key);
		cache.setFileLink(url);
		cache.setFileType(FileCache.FileTypeEnum.Image);
		cache.setDownloadStatus(FileCache.DownloadStatusEnum.Success);
		cache.setCacheGuid(item.getCacheGuid());
		app().dataManager.dbHelper.getFileCacheDao().create(cache);
		// A real PNG is written at the path the file cache maps the key to, so the viewer can
		// decode it.
		File file = new File(app().fileCache.getFilePath(key));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// External storage is marked as mounted so the export folder is usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String scheme = app().config.imageScheme;
		Activity a = start(ImageViewerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://" + item.getFeedItemId() + "///" + url)));
		await(a::isFinishing);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals("image/*", view.getType());
		// The exported file name is the cache key with that prefix and a png suffix.
		assertEquals("000" + key + ".png", view.getData().getLastPathSegment());
		assertTrue(new File(view.getData().getPath()).isFile());
		// An unknown item id makes the viewer finish with the generic error toast.
		a = start(ImageViewerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://999999///" + url)));
		await(a::isFinishing);
		assertEquals(a.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void translateWithChosenLanguage() {
		Intent intent = new Intent().putExtra("URL", "http://a.b/1");
		TranslateActivity a = start(TranslateActivity.class, intent);
		((Spinner) a.findViewById(R.id.languageSpinner)).setSelection(2);
		// The selection is saved to the preferences asynchronously, so the test waits for it.
		await(() -> app().preferences.getTranslateLanguageIndex() == 2);
		a.findViewById(R.id.btnCancel).performClick();
		// Cancel finishes with result code 0.
		assertEquals(0, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		a = start(TranslateActivity.class, intent);
		a.findViewById(R.id.btnTranslate).performClick();
		// Language index 2 chosen above becomes tl=de, and the article url is percent-encoded into
		// the u parameter; the screen then finishes with result code 1.
		assertEquals("http://translate.google.com/translate?sl=auto&tl=de&u=http%3A%2F%2Fa.b%2F1", shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void webTabLoadsSite() {
		WebActivity a = start(WebActivity.class, new Intent());
		WebView web = a.findViewById(R.id.webView);
		assertEquals(app().config.websiteUrl, shadowOf(web).getLastLoadedUrl());
		// The history entry gives back somewhere to return, and the client loads the clicked url
		// in the same view.
		shadowOf(web).pushEntryToHistory(app().config.websiteUrl);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://a.b/next");
		assertEquals("http://a.b/next", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://a.b/next");
		a.findViewById(R.id.btnBack).performClick();
		// Back returns the view to the site page.
		assertEquals(app().config.websiteUrl, web.getUrl());
	}
}
