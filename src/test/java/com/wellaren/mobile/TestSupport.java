package com.wellaren.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.mobile.context.ApplicationContext;

import org.robolectric.RuntimeEnvironment;

/** Shared test helpers: the app, waiting for background work, and a web server on 127.0.0.1. */
public final class TestSupport {

	private TestSupport() {
	}

	public static ApplicationContext app() {
		return (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper and waits (10 s at most) until the condition holds, then lets the work that
	 * the background thread posts right after (a task's onPostExecute) reach the main thread.
	 */
	public static void await(Callable<Boolean> condition) {
		// Wall-clock deadline of 10 000 ms. fail() throws an AssertionError, which the Error
		// branch below rethrows unchanged.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					// The 50 ms pause lets the background thread post its follow-up to the main
					// looper, so the second idle runs it before returning.
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("condition not reached in time");
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			// Assertion failures and runtime exceptions pass through as they are. Only checked
			// exceptions from the condition are wrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the feed update engine has finished and its results reached the main thread. */
	public static void awaitSync() {
		await(() -> !app().syncManager.isRunning());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves fixed bodies by path on 127.0.0.1; other paths answer 404. */
	public static final class FeedServer implements AutoCloseable {
		private final HttpServer server;
		private final Map<String, String[]> bodies = new ConcurrentHashMap<>();
		public final AtomicInteger hits = new AtomicInteger();

		public FeedServer() throws IOException {
			// Port 0 lets the system pick a free port. url() reads it back, so no test depends on
			// a fixed port.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				// Counts every request, 404s included.
				hits.incrementAndGet();
				String[] entry = bodies.get(exchange.getRequestURI().getPath());
				byte[] data = entry == null ? new byte[0] : entry[1].getBytes(StandardCharsets.UTF_8);
				if (entry != null) {
					exchange.getResponseHeaders().set("Content-Type", entry[0]);
				}
				// A 404 sends length -1, meaning no body. A 200 sends the exact byte count, e.g. 3
				// for "abc".
				exchange.sendResponseHeaders(entry == null ? 404 : 200, entry == null ? -1 : data.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(data);
				}
			});
			server.start();
		}

		public FeedServer put(String path, String contentType, String body) {
			bodies.put(path, new String[] { contentType, body });
			return this;
		}

		public String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		@Override
		public void close() {
			// Stops at once, with no grace period for open exchanges.
			server.stop(0);
		}
	}
}
