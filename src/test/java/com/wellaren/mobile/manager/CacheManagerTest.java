/*
 * Runs CacheManager.fetch against a local HTTP server that serves one PNG with an ETag, answers
 * 304 when that ETag comes back in If-None-Match, and returns 404 for any other path. The first
 * fetch stores the image and the second revalidates it, and both entries must give the same body
 * and MIME type. Each entry is released before the next fetch.
 */
package com.wellaren.mobile.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.net.CacheEntry;
import com.wellaren.mobile.net.CacheRequest;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
	/**
	 * The If-None-Match value of each request, in arrival order; String.valueOf turns a missing
	 * header into the text "null".
	 */
	private final List<String> conditions = new ArrayList<>();

	@Test
	public void fetchCachesAndRevalidates() throws Exception {
		ApplicationContext app = TestSupport.app();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] body = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String etag = ex.getRequestHeaders().getFirst("If-None-Match");
			conditions.add(String.valueOf(etag));
			if (!ex.getRequestURI().getPath().equals("/i.png")) {
				ex.sendResponseHeaders(404, -1);
			} else if ("\"v1\"".equals(etag)) {
				ex.sendResponseHeaders(304, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.getResponseHeaders().set("ETag", "\"v1\"");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		try {
			CacheRequest request = new CacheRequest();
			request.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/i.png";
			// The same request is fetched twice. The first has no stored entry and gets 200; the
			// second sends the stored ETag, and its 304 answer is served from the cache with the
			// original bytes.
			for (int status : new int[] { 200, 304 }) {
				CacheEntry entry = app.cacheManager.fetch(request);
				assertEquals(status, entry.statusCode);
				assertTrue(CacheManager.isValid(entry));
				assertEquals("image/png", entry.mimeType);
				assertArrayEquals(body, entry.body.readAllBytes());
				CacheManager.release(entry);
			}
			assertEquals("\"v1\"", conditions.get(1));

			request.url = request.url.replace("i.png", "none");
			// A 404 answer yields an entry that isValid rejects.
			assertFalse(CacheManager.isValid(app.cacheManager.fetch(request)));
		} finally {
			server.stop(0);
		}
	}
}
