/*
 * Downloads a URL into a file named by its cache key under the app's Http cache directory. A
 * sibling .meta properties file keeps the Content-Type, ETag and Last-Modified of the last good
 * response. fetch sends those validators, keeps the file on a 304 and replaces both file and
 * metadata on a 2xx. It returns an entry whose body stream reads the file. Callers check the entry
 * with isValid and pass it to release, which closes the stream.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.net.CacheEntry;
import com.wellaren.mobile.net.CacheRequest;
import com.wellaren.mobile.net.HttpConnector;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Properties;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

// HTTP GET into files of the HTTP cache directory, revalidated with ETag/Last-Modified
public final class CacheManager {
	private final ApplicationContext context;

	public CacheManager(ApplicationContext context) {
		this.context = context;
	}

	private File getDirectory() {
		return new File(context.getCacheDir(), "Http");
	}

	public CacheEntry fetch(CacheRequest request) throws IOException {
		String key = StringUtils.toCacheKey(request.url);
		File file = new File(getDirectory(), key);
		File metaFile = new File(getDirectory(), key + ".meta");
		Properties meta = new Properties();
		// The validators are loaded only when both files exist, so a lost body or meta file forces
		// a full download.
		if (file.exists() && metaFile.exists()) {
			InputStream in = new FileInputStream(metaFile);
			try {
				meta.load(in);
			} finally {
				in.close();
			}
		}

		CacheEntry entry = new CacheEntry();
		HttpURLConnection connection = HttpConnector.open(request.url, null, meta.getProperty("ETag"), meta.getProperty("Last-Modified"));
		try {
			entry.statusCode = connection.getResponseCode();
			// On 304 the stored file stays as it is, and the type comes from the saved metadata.
			if (entry.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				entry.mimeType = meta.getProperty("Content-Type");
			} else if (entry.statusCode >= 200 && entry.statusCode < 300) {
				// If the copy fails, the entry is returned with only its status set, so isValid
				// rejects it. The old metadata file is left in place.
				if (!HttpConnector.copy(connection.getInputStream(), file, null)) {
					return entry;
				}
				entry.mimeType = connection.getContentType();
				// Old validators are cleared first, so a header missing from the new response is
				// not replaced by a stale value.
				meta.clear();
				putMeta(meta, "Content-Type", entry.mimeType);
				putMeta(meta, "ETag", connection.getHeaderField("ETag"));
				putMeta(meta, "Last-Modified", connection.getHeaderField("Last-Modified"));
				OutputStream out = new FileOutputStream(metaFile);
				try {
					meta.store(out, null);
				} finally {
					out.close();
				}
			} else {
				// Any other status returns without a path or body, and the cached file is kept.
				return entry;
			}
		} finally {
			connection.disconnect();
		}

		// Parameters are dropped, so "text/html; charset=utf-8" becomes "text/html".
		if (entry.mimeType != null && entry.mimeType.indexOf(';') >= 0) {
			entry.mimeType = entry.mimeType.substring(0, entry.mimeType.indexOf(';')).trim();
		}
		entry.path = file.getAbsolutePath();
		entry.size = file.length();
		// The stream opened here belongs to the caller until release closes it.
		entry.body = new FileInputStream(file);
		return entry;
	}

	private static void putMeta(Properties meta, String name, String value) {
		if (value != null) {
			meta.setProperty(name, value);
		}
	}

	public static boolean isValid(CacheEntry entry) {
		return entry != null && entry.path != null && entry.body != null && new File(entry.path).exists();
	}

	public static void release(CacheEntry entry) {
		if (entry == null || entry.body == null) {
			return;
		}
		try {
			entry.body.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
