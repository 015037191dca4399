/*
 * Downloads a feed with a conditional HTTP request and stops early when the server answers 304 or
 * the body hashes to the feed's stored stream hash; otherwise FeedParser reads the body. Parsed
 * items whose key is not yet stored for the feed get a cache guid, dates, a snippet and download
 * statuses. They are inserted in one transaction, together with FileCache rows for their
 * thumbnails and inline images. Then one raw UPDATE refreshes the feed row, unstarred items beyond
 * the article limit are tombstoned, and the data manager refreshes the feed.
 */
package com.wellaren.mobile.sync;

import android.text.Html;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.DatabaseHelper;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.net.HttpConnector;
import com.wellaren.mobile.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Fetches one feed, stores its new items once each, queues their downloads and images, updates the feed row
public final class FeedUpdater {
	private static final int SNIPPET_LENGTH = 300;
	/**
	 * Captures the quoted src of each img tag, in single or double quotes, ignoring case; an
	 * unquoted src is not matched.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);

	private final ApplicationContext context;
	private final DatabaseHelper helper;

	public FeedUpdater(ApplicationContext context) {
		this.context = context;
		this.helper = context.dataManager.dbHelper;
	}

	// Returns the number of new items stored
	public int update(Feed feed) throws Exception {
		// The ETag and Last-Modified saved by the previous sync are sent, so an unchanged feed can
		// be answered with 304 and no body.
		HttpURLConnection connection = HttpConnector.open(feed.getLink(),
				HttpConnector.basicAuth(feed.getHttpAuthUserName(), feed.getHttpAuthPassword()), feed.getHTTPETag(), feed.getHTTPLastModified());
		byte[] body;
		String charset;
		String etag;
		String lastModified;
		try {
			int code = connection.getResponseCode();
			// A 304 returns before the feed row is touched, so SyncDate and the stored validators
			// stay as they were.
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return 0;
			}
			if (code < 200 || code >= 300) {
				// The exception leaves update; SyncJob logs it and goes on with the next feed.
				throw new IOException("HTTP " + code + " for " + feed.getLink());
			}
			body = readAll(connection.getInputStream());
			charset = HttpConnector.charsetOf(connection.getContentType());
			etag = connection.getHeaderField("ETag");
			lastModified = connection.getHeaderField("Last-Modified");
		} finally {
			// Disconnecting in finally releases the connection on the 304 return and on exceptions
			// as well as after a full read.
			connection.disconnect();
		}

		// the body's bytes as Latin-1 characters: one per byte, so the key is a hash of the exact content
		String hash = StringUtils.toCacheKey(new String(body, "ISO-8859-1"));
		// Identical bytes to the last stored body mean nothing to parse; the feed row, including
		// its validators, is left unchanged.
		if (hash.equals(feed.getStreamHash())) {
			return 0;
		}

		FeedParser parser = new FeedParser();
		// A non-blank encoding set on the feed overrides the charset from the Content-Type header.
		String encoding = feed.getEncoding() != null && feed.getEncoding().trim().length() > 0 ? feed.getEncoding().trim() : charset;
		parser.parse(new ByteArrayInputStream(body), encoding);

		final Dao<FeedItem, Long> itemDao = helper.getFeedItemDao();
		final Dao<FileCache, Long> fileCacheDao = helper.getFileCacheDao();
		Set<String> keys = new HashSet<String>();
		// Every stored key for the feed is loaded once into a set, so each parsed item is checked
		// in memory instead of with its own query.
		GenericRawResults<String[]> rows = itemDao.queryRaw("SELECT [Key] FROM FeedItem WHERE FeedId = ?",
				String.valueOf(feed.getFeedId()));
		try {
			for (String[] row : rows) {
				keys.add(row[0]);
			}
		} finally {
			rows.close();
		}

		Date now = new Date();
		final List<FeedItem> newItems = new ArrayList<FeedItem>();
		final List<FileCache> fileCaches = new ArrayList<FileCache>();
		for (FeedItem item : parser.items) {
			// Set.add is false both for keys already in the database and for keys seen earlier in
			// this same document, so a key repeated within one feed is stored once.
			if (!keys.add(item.getKey())) {
				continue;
			}
			item.setFeed(feed);
			// The 32 hex characters of a UUID without hyphens tie the item to the FileCache rows
			// created below.
			item.setCacheGuid(UUID.randomUUID().toString().replace("-", ""));
			item.setCreatedDate(now);
			// An item without a date takes the sync time, so it sorts among the newest by PubDate.
			if (item.getPubDate() == null) {
				item.setPubDate(now);
			}
			item.setSnippet(snippet(item.getDescription()));
			// An article download is queued only when the feed asks for it and the item has a link
			// to fetch.
			item.setArticleStatus(feed.getIsDownloadNewArticle() && item.getLink() != null
					? FeedItem.ArticleStatusEnum.DownloadPending : FeedItem.ArticleStatusEnum.None);
			item.setEnclosureStatus(feed.getIsDownloadNewEnclosure() && isMedia(item)
					? FeedItem.EnclosureStatusEnum.DownloadPending : FeedItem.EnclosureStatusEnum.None);
			newItems.add(item);
			if (item.getThumbnail() != null) {
				fileCaches.add(newFileCache(item.getThumbnail(), StringUtils.toCacheKey(item.getThumbnail()),
						FileCache.FileTypeEnum.Thumbnail, item.getCacheGuid()));
			}
			if (item.getDescription() != null) {
				Matcher matcher = IMG_SRC.matcher(item.getDescription());
				while (matcher.find()) {
					String src = matcher.group(1).trim();
					if (src.startsWith("//")) {
						src = "http:" + src;
					}
					if (src.startsWith("http://") || src.startsWith("https://")) {
						fileCaches.add(newFileCache(src, imageKey(src), FileCache.FileTypeEnum.Image, item.getCacheGuid()));
					}
				}
			}
		}

		// If any insert throws, the whole batch of items and file caches rolls back and the
		// exception leaves update before the feed row is written.
		TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
			public Void call() throws Exception {
				for (FeedItem item : newItems) {
					itemDao.create(item);
				}
				for (FileCache fileCache : fileCaches) {
					fileCacheDao.create(fileCache);
				}
				return null;
			}
		});

		// Starts from the channel date and takes any later item date, over every parsed item, old
		// ones included: channel time t and items at t+5 and t+2 give t+5.
		Date pubDate = parser.pubDate;
		for (FeedItem item : parser.items) {
			if (pubDate == null || (item.getPubDate() != null && item.getPubDate().after(pubDate))) {
				pubDate = item.getPubDate();
			}
		}
		// Title is written only when empty, WebLink and ImageLink keep their old values when the
		// parser found none, and dates are stored as millisecond strings.
		helper.getFeedDao().updateRaw("UPDATE Feed SET Title = CASE WHEN Title IS NULL OR Title = '' THEN ? ELSE Title END, "
				+ "WebLink = COALESCE(?, WebLink), ImageLink = COALESCE(?, ImageLink), FeedType = ?, HTTPETag = ?, HTTPLastModified = ?, StreamHash = ?, "
				+ "SyncDate = ?, PubDate = ? WHERE FeedId = ?", nonNull(parser.title, feed.getLink()), parser.webLink,
				parser.imageLink, parser.type, etag, lastModified, hash, String.valueOf(now.getTime()),
				pubDate == null ? null : String.valueOf(pubDate.getTime()), String.valueOf(feed.getFeedId()));
		// Mirrors the SQL title rule on the in-memory feed.
		if (feed.getTitle() == null || feed.getTitle().length() == 0) {
			feed.setTitle(nonNull(parser.title, feed.getLink()));
		}
		// keep the newest articles up to the limit set in the settings; starred ones stay
		int limit = context.preferences.getArticleLimit();
		// The subquery keeps the newest limit non-deleted items by PubDate; every unstarred item
		// outside it is tombstoned. With a limit of 50 and 60 such items, none starred, the 10
		// oldest go. Orphan file caches are purged only when tombstoneItems reports more than
		// zero.
		if (limit > 0 && context.dataManager.tombstoneItems("IFNULL(IsStar, 0) = 0 AND FeedId = " + feed.getFeedId()
				+ " AND FeedItemId NOT IN (SELECT FeedItemId FROM FeedItem WHERE IFNULL(IsDeleted, 0) = 0 AND FeedId = "
				+ feed.getFeedId() + " ORDER BY PubDate DESC LIMIT " + limit + ")") > 0) {
			context.dataManager.purgeOrphanFileCaches();
		}
		context.dataManager.refreshFeed(feed.getFeedId());
		return newItems.size();
	}

	/**
	 * New rows start as Pending with no download attempts.
	 */
	private static FileCache newFileCache(String link, String name, FileCache.FileTypeEnum type, String cacheGuid) {
		FileCache fileCache = new FileCache();
		fileCache.setFileLink(link);
		fileCache.setFileCacheName(name);
		fileCache.setFileType(type);
		fileCache.setDownloadStatus(FileCache.DownloadStatusEnum.Pending);
		fileCache.setDownloadAttempt(Integer.valueOf(0));
		fileCache.setCacheGuid(cacheGuid);
		return fileCache;
	}

	// The key HtmlImageGetter looks an article image up by
	static String imageKey(String src) {
		try {
			// Illegal characters are escaped first, then two decodes make a raw, once-escaped or
			// twice-escaped form hash alike: "a b", "a%20b" and "a%2520b" all reach "a b".
			// URLDecoder also turns "+" into a space. A failing decode falls back to the MD5 of
			// the raw src.
			return StringUtils.toCacheKey(URLDecoder.decode(URLDecoder.decode(StringUtils.encode(src), "UTF-8"), "UTF-8"));
		} catch (Exception ex) {
			return StringUtils.toCacheKey(src);
		}
	}

	private static boolean isMedia(FeedItem item) {
		if (item.getEnclosureLink() == null) {
			return false;
		}
		String type = item.getEnclosureType();
		// An enclosure with no type counts as media.
		return type == null || type.toLowerCase().startsWith("audio") || type.toLowerCase().startsWith("video");
	}

	private static String nonNull(String value, String fallback) {
		// An empty value is treated like null.
		return value == null || value.length() == 0 ? fallback : value;
	}

	/**
	 * Converts HTML to text, turns the object-replacement characters Html.fromHtml leaves for
	 * images into spaces, collapses whitespace and cuts at 300 characters; if the conversion
	 * throws, tags are removed with a regex instead.
	 */
	static String snippet(String description) {
		if (description == null) {
			return null;
		}
		String text;
		try {
			text = Html.fromHtml(description).toString();
		} catch (Exception ex) {
			text = description.replaceAll("<[^>]*>", "");
		}
		text = text.replace('\uFFFC', ' ').replaceAll("\\s+", " ").trim();
		return text.length() > SNIPPET_LENGTH ? text.substring(0, SNIPPET_LENGTH) : text;
	}

	/**
	 * Reads to the end in 8 KiB chunks and closes the stream even when a read throws.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
