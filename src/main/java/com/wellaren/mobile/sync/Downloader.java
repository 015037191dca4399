/*
 * Works through the download work an update left in the database, stopping between items as soon
 * as the shared Cancellable reports cancellation. Articles and enclosures are chosen by pending
 * status among non-deleted items, fetched over HttpConnector and marked completed with raw
 * UPDATEs. Images come from pending FileCache rows, go through CacheManager into the file cache
 * and also get a scaled copy. Articles and enclosures return 0 at once when their Wi-Fi-only
 * preference is set and the device is not on Wi-Fi, leaving their rows pending.
 */
package com.wellaren.mobile.sync;

import com.j256.ormlite.dao.Dao;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.DatabaseHelper;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.manager.BitmapCache;
import com.wellaren.mobile.manager.CacheManager;
import com.wellaren.mobile.manager.NetworkState;
import com.wellaren.mobile.net.CacheEntry;
import com.wellaren.mobile.net.CacheRequest;
import com.wellaren.mobile.net.HttpConnector;
import com.wellaren.mobile.util.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Downloads what the update queued: article pages, images, enclosures
public final class Downloader {
	/**
	 * Number of failed tries after which a FileCache row is marked Failed.
	 */
	private static final int MAX_ATTEMPTS = 3;
	/**
	 * Captures the charset name from a meta tag, with optional quotes, ignoring case.
	 */
	private static final Pattern META_CHARSET = Pattern.compile("<meta[^>]+charset\\s*=\\s*[\"']?([\\w-]+)",
			Pattern.CASE_INSENSITIVE);

	private final ApplicationContext context;
	private final DatabaseHelper helper;
	/**
	 * The same object is passed to HttpConnector.copy, so a cancel also stops an enclosure in the
	 * middle of a file.
	 */
	private final HttpConnector.Cancellable cancellable;

	public Downloader(ApplicationContext context, HttpConnector.Cancellable cancellable) {
		this.context = context;
		this.helper = context.dataManager.dbHelper;
		this.cancellable = cancellable;
	}

	private boolean isOnWifi() {
		return context.networkManager.getNetworkState() == NetworkState.Wifi;
	}

	// Pending article pages become the items' Article text; returns the number stored
	public int downloadArticles() throws Exception {
		if (context.preferences.isArticleDownloadWifiOnly() && !isOnWifi()) {
			return 0;
		}
		Dao<FeedItem, Long> itemDao = helper.getFeedItemDao();
		List<FeedItem> items = itemDao.queryBuilder().where()
				.eq(FeedItem.COLUMN_ARTICLE_STATUS, FeedItem.ArticleStatusEnum.DownloadPending).and()
				.eq(FeedItem.COLUMN_IS_DELETED, Boolean.FALSE).query();
		int count = 0;
		for (FeedItem item : items) {
			if (cancellable.isCancelled()) {
				break;
			}
			try {
				// Items without a link are skipped and stay pending.
				if (item.getLink() == null) {
					continue;
				}
				String article = fetchPage(item.getLink());
				itemDao.updateRaw("UPDATE FeedItem SET Article = ?, ArticleStatus = ? WHERE FeedItemId = ?", article,
						FeedItem.ArticleStatusEnum.DownloadCompleted.name(), String.valueOf(item.getFeedItemId()));
				count++;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
		return count;
	}

	private String fetchPage(String link) throws IOException {
		HttpURLConnection connection = HttpConnector.open(link, null, null, null);
		try {
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + link);
			}
			byte[] body = FeedUpdater.readAll(connection.getInputStream());
			String charset = HttpConnector.charsetOf(connection.getContentType());
			if (charset == null) {
				// When the header names no charset, the first 2048 bytes are decoded as
				// ISO-8859-1, which maps each byte to one character, so an ASCII meta tag can be
				// found whatever the real encoding; UTF-8 is the fallback.
				Matcher matcher = META_CHARSET.matcher(new String(body, 0, Math.min(body.length, 2048), "ISO-8859-1"));
				charset = matcher.find() ? matcher.group(1) : "UTF-8";
			}
			// An unsupported charset name also falls back to UTF-8.
			if (!Charset.isSupported(charset)) {
				charset = "UTF-8";
			}
			return new String(body, charset);
		} finally {
			connection.disconnect();
		}
	}

	// Pending enclosures become files in the podcast cache; returns the number stored
	public int downloadEnclosures() throws Exception {
		if (context.preferences.isPodcastWifiOnly() && !isOnWifi()) {
			return 0;
		}
		Dao<FeedItem, Long> itemDao = helper.getFeedItemDao();
		List<FeedItem> items = itemDao.queryBuilder().where()
				.eq(FeedItem.COLUMN_ENCLOSURE_STATUS, FeedItem.EnclosureStatusEnum.DownloadPending).and()
				.eq(FeedItem.COLUMN_IS_DELETED, Boolean.FALSE).and().isNotNull(FeedItem.COLUMN_ENCLOSURE_LINK).query();
		int count = 0;
		BitmapCache podcasts = context.fileManager;
		for (FeedItem item : items) {
			if (cancellable.isCancelled()) {
				break;
			}
			try {
				// The path comes from the MD5 of the enclosure link, so the same link always maps
				// to the same file.
				File file = new File(podcasts.getFilePath(item.getEnclosureLinkMD5()));
				HttpURLConnection connection = HttpConnector.open(item.getEnclosureLink(), null, null, null);
				try {
					int code = connection.getResponseCode();
					if (code < 200 || code >= 300) {
						throw new IOException("HTTP " + code + " for " + item.getEnclosureLink());
					}
					// False means the copy was cancelled: the .part file is already gone, the item
					// stays pending and the whole loop ends.
					if (!HttpConnector.copy(connection.getInputStream(), file, cancellable)) {
						break;
					}
				} finally {
					connection.disconnect();
				}
				// The stored length is taken from the file written to disk.
				itemDao.updateRaw("UPDATE FeedItem SET EnclosureStatus = ?, EnclosureLength = ? WHERE FeedItemId = ?",
						FeedItem.EnclosureStatusEnum.DownloadCompleted.name(), String.valueOf(file.length()),
						String.valueOf(item.getFeedItemId()));
				count++;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
		return count;
	}

	// Pending FileCache rows (thumbnails, article images) go into the image cache
	public void downloadImages() throws Exception {
		Dao<FileCache, Long> fileCacheDao = helper.getFileCacheDao();
		List<FileCache> fileCaches = fileCacheDao.queryForEq(FileCache.COLUMN_DOWNLOAD_STATUS,
				FileCache.DownloadStatusEnum.Pending);
		for (FileCache fileCache : fileCaches) {
			if (cancellable.isCancelled()) {
				break;
			}
			// A file already in the cache counts as stored without any network request.
			boolean stored = context.fileCache.contains(fileCache.getFileCacheName())
					|| fetchInto(context.fileCache, fileCache.getFileLink(), fileCache.getFileCacheName());
			if (stored) {
				fileCache.setDownloadStatus(FileCache.DownloadStatusEnum.Success);
				if (!context.scaledCache.contains(fileCache.getFileCacheName())) {
					// The scaled copy uses the shorter screen side, e.g. 1080 on a 1080×1920
					// screen.
					int size = Math.min(context.screenWidth, context.screenHeight);
					context.scaledCache.resize(context.fileCache, fileCache.getFileCacheName(), size);
				}
			} else {
				// A null count becomes 1; the third consecutive failure reaches MAX_ATTEMPTS and
				// marks the row Failed.
				int attempt = fileCache.getDownloadAttempt() == null ? 1 : fileCache.getDownloadAttempt().intValue() + 1;
				fileCache.setDownloadAttempt(Integer.valueOf(attempt));
				if (attempt >= MAX_ATTEMPTS) {
					fileCache.setDownloadStatus(FileCache.DownloadStatusEnum.Failed);
				}
			}
			// The row is saved on every pass, so a success, a higher attempt count or a failure is
			// kept.
			fileCacheDao.update(fileCache);
		}
	}

	private boolean fetchInto(BitmapCache cache, String url, String key) {
		CacheEntry entry = null;
		try {
			CacheRequest request = new CacheRequest();
			request.url = url;
			entry = context.cacheManager.fetch(request);
			// Counts as stored only when the fetched entry is valid and the cache accepts it.
			return CacheManager.isValid(entry) && cache.store(entry.path, key);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		} finally {
			// Runs on every path, including failures and exceptions.
			CacheManager.release(entry);
		}
	}
}
