/*
 * Static helpers for plain GET downloads: open sends the request with fixed timeouts, a user
 * agent, an optional Authorization header and conditional headers, and follows redirects by hand.
 * charsetOf reads the body charset from a Content-Type value, and copy streams a response into a
 * file through a temporary .part file. basicAuth builds the header value that open takes as
 * authorization.
 */
package com.wellaren.mobile.net;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Opens HTTP GET connections: Authorization header, conditional headers, redirects across http/https
public final class HttpConnector {
	/**
	 * Milliseconds, used for both connect and read on every hop.
	 */
	private static final int TIMEOUT = 30000;
	private static final int MAX_REDIRECTS = 5;

	private HttpConnector() {
	}

	// Basic auth header value for the user and password, or null without a user
	public static String basicAuth(String userName, String password) throws IOException {
		if (userName == null || userName.length() == 0) {
			return null;
		}
		String credentials = userName + ":" + (password == null ? "" : password);
		// NO_WRAP keeps the encoded value on one line, as a header value needs.
		return "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	public static HttpURLConnection open(String url, String authorization, String etag, String lastModified)
			throws IOException {
		String location = url;
		for (int i = 0; ; i++) {
			HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Redirects are followed manually so the Authorization header can be checked on each
			// hop.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) Wellaren");
			if (authorization != null) {
				connection.setRequestProperty("Authorization", authorization);
			}
			if (etag != null && etag.length() > 0) {
				connection.setRequestProperty("If-None-Match", etag);
			}
			if (lastModified != null && lastModified.length() > 0) {
				connection.setRequestProperty("If-Modified-Since", lastModified);
			}
			// This call sends the request and waits for the status line.
			int code = connection.getResponseCode();
			String next = connection.getHeaderField("Location");
			// i is 0 on the first request, so at most five redirects are followed and a redirect
			// answer on the sixth request is returned as it is; 304 is excluded because it answers
			// the conditional headers.
			if (code >= 300 && code < 400 && code != HttpURLConnection.HTTP_NOT_MODIFIED && next != null && i < MAX_REDIRECTS) {
				URL from = new URL(location);
				// Resolving against the current URL lets relative Location values such as "/feed"
				// work.
				URL to = new URL(from, next);
				// the credentials go only to the same host, and never from https down to http
				if (!to.getHost().equalsIgnoreCase(from.getHost()) || "https".equals(from.getProtocol()) && !"https".equals(to.getProtocol())) {
					// Once dropped, the header stays dropped for every later hop, even one that
					// returns to the first host.
					authorization = null;
				}
				location = to.toString();
				connection.disconnect();
				continue;
			}
			// The caller owns the returned connection and must disconnect it.
			return connection;
		}
	}

	// Returns the charset named in a Content-Type header, or null
	public static String charsetOf(String contentType) {
		if (contentType == null) {
			return null;
		}
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("charset=")) {
				// Example: "text/html; Charset=\"utf-8\"" yields utf-8; 8 is the length of
				// "charset=".
				return part.substring(8).replace("\"", "").trim();
			}
		}
		return null;
	}

	// Copies the stream into the file; false when the copy was cancelled
	public static boolean copy(InputStream in, File file, Cancellable cancellable) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		// Data goes to a .part file first, so the final name appears only after a complete copy.
		File part = new File(file.getPath() + ".part");
		OutputStream out = new FileOutputStream(part);
		boolean complete = true;
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				// Cancellation is checked after each read and before writing, so at most one
				// buffer is read beyond the cancel.
				if (cancellable != null && cancellable.isCancelled()) {
					complete = false;
					break;
				}
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed here even when a read or write throws.
			out.close();
			in.close();
		}
		if (!complete) {
			part.delete();
			return false;
		}
		// The old file is removed first because renameTo may not replace an existing file.
		if (file.exists()) {
			file.delete();
		}
		return part.renameTo(file);
	}

	/**
	 * Polled once per 8 KB buffer during copy.
	 */
	public interface Cancellable {
		boolean isCancelled();
	}
}
