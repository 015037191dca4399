/*
 * Maps one row of the Feed table for ORMLite, along with a few values kept only in memory. Stored
 * fields use useGetSet = false, so ORMLite reads and writes them directly, and setter side effects
 * apply only to code that calls the setters. The favicon URL comes from the explicit favicon or
 * from the web link's host. Its cache key is computed on first use and dropped whenever either
 * input changes. applyChange copies every column from another instance through the setters.
 */
package com.wellaren.mobile.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.StringUtils;

import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * The column constants below are used in the annotations, so queries can refer to the same
 * strings.
 */
@DatabaseTable(tableName = "Feed")
public class Feed {

	public static final String COLUMN_FEED_ID = "FeedId";
	public static final String COLUMN_LINK = "Link";
	public static final String COLUMN_TITLE = "Title";
	public static final String COLUMN_ENCODING = "Encoding";
	public static final String COLUMN_FAV_ICON = "FavIcon";
	public static final String COLUMN_FEED_TYPE = "FeedType";
	public static final String COLUMN_PUB_DATE = "PubDate";
	public static final String COLUMN_TOTAL_COUNT = "TotalCount";
	public static final String COLUMN_UNREAD_COUNT = "UnreadCount";
	public static final String COLUMN_WEB_LINK = "WebLink";
	public static final String COLUMN_STREAM_HASH = "StreamHash";
	public static final String COLUMN_SYNC_DATE = "SyncDate";
	public static final String COLUMN_IS_HIDDEN = "IsHidden";
	public static final String COLUMN_IMAGE_LINK = "ImageLink";
	public static final String COLUMN_IS_DOWNLOAD_NEW_ARTICLE = "IsDownloadNewArticle";
	public static final String COLUMN_IS_DOWNLOAD_NEW_ENCLOSURE = "IsDownloadNewEnclosure";
	public static final String COLUMN_HTTP_AUTH_USER_NAME = "HttpAuthUserName";
	public static final String COLUMN_HTTP_AUTH_PASSWORD = "HttpAuthPassword";
	public static final String COLUMN_CACHE_GUID = "CacheGuid";
	public static final String COLUMN_KEY = "Key";
	public static final String COLUMN_HTTP_LAST_MODIFIED = "HTTPLastModified";
	public static final String COLUMN_HTTP_ETAG = "HTTPETag";
	public static final String COLUMN_CATEGORY_ID = "CategoryId";
	public static final String COLUMN_IS_SKIP_AUTO_UPDATE = "IsSkipAutoUpdate";
	public static final String COLUMN_ORDER = "Order";

	/**
	 * On load, setter side effects such as blank-link handling and the icon key reset do not run.
	 * The id is generated by the database and stays null until the row is created.
	 */
	@DatabaseField(generatedId = true, columnName = COLUMN_FEED_ID, useGetSet = false)
	private Long mFeedId;

	/**
	 * With canBeNull = false, saving a feed whose link is null fails at the database.
	 */
	@DatabaseField(columnName = COLUMN_LINK, canBeNull = false, useGetSet = false)
	private String mLink;

	@DatabaseField(columnName = COLUMN_TITLE, useGetSet = false)
	private String mTitle;

	@DatabaseField(columnName = COLUMN_ENCODING, useGetSet = false)
	private String mEncoding;

	@DatabaseField(columnName = COLUMN_FAV_ICON, useGetSet = false)
	private String mFavIcon;

	@DatabaseField(columnName = COLUMN_FEED_TYPE, useGetSet = false)
	private String mFeedType;

	/**
	 * DATE_LONG keeps the date as epoch milliseconds in a numeric column.
	 */
	@DatabaseField(columnName = COLUMN_PUB_DATE, dataType = DataType.DATE_LONG, useGetSet = false)
	private Date mPubDate;

	/**
	 * The table column defaults to 0, and both counters also start at 0 in a new Feed.
	 */
	@DatabaseField(columnName = COLUMN_TOTAL_COUNT, defaultValue = "0", useGetSet = false)
	private long mTotalCount;

	@DatabaseField(columnName = COLUMN_UNREAD_COUNT, defaultValue = "0", useGetSet = false)
	private long mUnreadCount;

	@DatabaseField(columnName = COLUMN_WEB_LINK, useGetSet = false)
	private String mWebLink;

	@DatabaseField(columnName = COLUMN_STREAM_HASH, useGetSet = false)
	private String mStreamHash;

	@DatabaseField(columnName = COLUMN_SYNC_DATE, dataType = DataType.DATE_LONG, useGetSet = false)
	private Date mSyncDate;

	@DatabaseField(columnName = COLUMN_IS_HIDDEN, useGetSet = false)
	private boolean mIsHidden;

	@DatabaseField(columnName = COLUMN_IMAGE_LINK, useGetSet = false)
	private String mImageLink;

	@DatabaseField(columnName = COLUMN_IS_DOWNLOAD_NEW_ARTICLE, useGetSet = false)
	private boolean mIsDownloadNewArticle;

	@DatabaseField(columnName = COLUMN_IS_DOWNLOAD_NEW_ENCLOSURE, useGetSet = false)
	private boolean mIsDownloadNewEnclosure;

	@DatabaseField(columnName = COLUMN_HTTP_AUTH_USER_NAME, useGetSet = false)
	private String mHttpAuthUserName;

	@DatabaseField(columnName = COLUMN_HTTP_AUTH_PASSWORD, useGetSet = false)
	private String mHttpAuthPassword;

	@DatabaseField(columnName = COLUMN_CACHE_GUID, useGetSet = false)
	private String mCacheGuid;

	@DatabaseField(columnName = COLUMN_KEY, useGetSet = false)
	private String mKey;

	@DatabaseField(columnName = COLUMN_HTTP_LAST_MODIFIED, useGetSet = false)
	private String mHTTPLastModified;

	@DatabaseField(columnName = COLUMN_HTTP_ETAG, useGetSet = false)
	private String mHTTPETag;

	/**
	 * A primitive long, so a feed never given a category has 0.
	 */
	@DatabaseField(columnName = COLUMN_CATEGORY_ID, useGetSet = false)
	private long mCategoryId;

	@DatabaseField(columnName = COLUMN_IS_SKIP_AUTO_UPDATE, defaultValue = "0", useGetSet = false)
	private boolean mIsSkipAutoUpdate;

	@DatabaseField(columnName = COLUMN_ORDER, useGetSet = false)
	private int mOrder;

	/**
	 * Not annotated, so not stored: selection lives only in this object.
	 */
	private boolean mIsSelected;

	/**
	 * Cache key of getFavIconUrl(), not stored. setFavIcon and setWebLink reset it to null.
	 */
	private String mFavIconUrlMD5;

	/**
	 * Not stored; holds whatever list a caller sets, otherwise null.
	 */
	private List<FeedItem> mFeedItems;

	/**
	 * ORMLite needs a no-argument constructor to build objects from rows.
	 */
	public Feed() {
	}

	public Long getFeedId() {
		return mFeedId;
	}

	public void setFeedId(Long feedId) {
		mFeedId = feedId;
	}

	public String getLink() {
		return mLink;
	}

	// A blank link is no link: callers test getLink() for null before adding the feed
	public void setLink(String link) {
		mLink = link == null || link.trim().length() == 0 ? null : link;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getEncoding() {
		return mEncoding;
	}

	public void setEncoding(String encoding) {
		mEncoding = encoding;
	}

	public String getFavIcon() {
		return mFavIcon;
	}

	public void setFavIcon(String favIcon) {
		mFavIcon = favIcon;
		// The favicon URL depends on this field, so the cached key is dropped and rebuilt on next
		// use.
		mFavIconUrlMD5 = null;
	}

	public String getFeedType() {
		return mFeedType;
	}

	public void setFeedType(String feedType) {
		mFeedType = feedType;
	}

	public Date getPubDate() {
		return mPubDate;
	}

	public void setPubDate(Date pubDate) {
		mPubDate = pubDate;
	}

	public long getTotalCount() {
		return mTotalCount;
	}

	public void setTotalCount(long totalCount) {
		mTotalCount = totalCount;
	}

	public long getUnreadCount() {
		return mUnreadCount;
	}

	public void setUnreadCount(long unreadCount) {
		mUnreadCount = unreadCount;
	}

	public String getWebLink() {
		return mWebLink;
	}

	public void setWebLink(String webLink) {
		mWebLink = webLink;
		// The web link's host feeds the fallback favicon URL, so the key is dropped here too.
		mFavIconUrlMD5 = null;
	}

	public String getStreamHash() {
		return mStreamHash;
	}

	public void setStreamHash(String streamHash) {
		mStreamHash = streamHash;
	}

	public Date getSyncDate() {
		return mSyncDate;
	}

	public void setSyncDate(Date syncDate) {
		mSyncDate = syncDate;
	}

	public boolean getIsHidden() {
		return mIsHidden;
	}

	public void setIsHidden(boolean isHidden) {
		mIsHidden = isHidden;
	}

	public String getImageLink() {
		return mImageLink;
	}

	public void setImageLink(String imageLink) {
		mImageLink = imageLink;
	}

	public boolean getIsDownloadNewArticle() {
		return mIsDownloadNewArticle;
	}

	public void setIsDownloadNewArticle(boolean isDownloadNewArticle) {
		mIsDownloadNewArticle = isDownloadNewArticle;
	}

	public boolean getIsDownloadNewEnclosure() {
		return mIsDownloadNewEnclosure;
	}

	public void setIsDownloadNewEnclosure(boolean isDownloadNewEnclosure) {
		mIsDownloadNewEnclosure = isDownloadNewEnclosure;
	}

	public String getHttpAuthUserName() {
		return mHttpAuthUserName;
	}

	public void setHttpAuthUserName(String httpAuthUserName) {
		mHttpAuthUserName = httpAuthUserName;
	}

	public String getHttpAuthPassword() {
		return mHttpAuthPassword;
	}

	public void setHttpAuthPassword(String httpAuthPassword) {
		mHttpAuthPassword = httpAuthPassword;
	}

	public String getCacheGuid() {
		return mCacheGuid;
	}

	public void setCacheGuid(String cacheGuid) {
		mCacheGuid = cacheGuid;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public String getHTTPLastModified() {
		return mHTTPLastModified;
	}

	public void setHTTPLastModified(String httpLastModified) {
		mHTTPLastModified = httpLastModified;
	}

	public String getHTTPETag() {
		return mHTTPETag;
	}

	public void setHTTPETag(String httpETag) {
		mHTTPETag = httpETag;
	}

	public long getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(long categoryId) {
		mCategoryId = categoryId;
	}

	public boolean getIsSkipAutoUpdate() {
		return mIsSkipAutoUpdate;
	}

	public void setIsSkipAutoUpdate(boolean isSkipAutoUpdate) {
		mIsSkipAutoUpdate = isSkipAutoUpdate;
	}

	public int getOrder() {
		return mOrder;
	}

	public void setOrder(int order) {
		mOrder = order;
	}

	public boolean getIsSelected() {
		return mIsSelected;
	}

	public void setIsSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}

	public List<FeedItem> getFeedItems() {
		return mFeedItems;
	}

	public void setFeedItems(List<FeedItem> feedItems) {
		mFeedItems = feedItems;
	}

	public String getFavIconUrl() {
		// An explicit favicon wins, and an empty string counts as none.
		if (mFavIcon != null && mFavIcon.length() > 0) {
			return mFavIcon;
		}
		if (mWebLink != null && mWebLink.length() > 0) {
			try {
				URL url = new URL(mWebLink);
				if (url.getHost() != null && url.getHost().length() > 0) {
					// The fallback always uses http and the path /favicon.ico on the web link's
					// host, whatever the link's own scheme, port or path.
					return "http://" + url.getHost() + "/favicon.ico";
				}
			} catch (Exception ex) {
				// A malformed web link is logged and gives null, as does a link with an empty
				// host.
				ErrorLogger.log(ex);
			}
		}
		return null;
	}

	public String getFavIconUrlMD5() {
		// A null URL leaves the key null, so it is recomputed on every call until an input
		// changes.
		if (mFavIconUrlMD5 == null) {
			String url = getFavIconUrl();
			if (url != null) {
				mFavIconUrlMD5 = StringUtils.toCacheKey(url);
			}
		}
		return mFavIconUrlMD5;
	}

	/**
	 * Copies every database column from feed into this object through the setters, including the
	 * id. The selection flag and item list are left alone, and dates are shared, not copied.
	 */
	public void applyChange(Feed feed) {
		setFeedId(feed.getFeedId());
		// Going through setLink turns a blank link into null here, which a load from the database
		// does not do.
		setLink(feed.getLink());
		setTitle(feed.getTitle());
		setEncoding(feed.getEncoding());
		// setFavIcon and setWebLink both drop the cached icon key, so it is rebuilt from the new
		// values.
		setFavIcon(feed.getFavIcon());
		setFeedType(feed.getFeedType());
		setPubDate(feed.getPubDate());
		setTotalCount(feed.getTotalCount());
		setUnreadCount(feed.getUnreadCount());
		setWebLink(feed.getWebLink());
		setStreamHash(feed.getStreamHash());
		setSyncDate(feed.getSyncDate());
		setIsHidden(feed.getIsHidden());
		setImageLink(feed.getImageLink());
		setIsDownloadNewArticle(feed.getIsDownloadNewArticle());
		setIsDownloadNewEnclosure(feed.getIsDownloadNewEnclosure());
		setHttpAuthUserName(feed.getHttpAuthUserName());
		setHttpAuthPassword(feed.getHttpAuthPassword());
		setCacheGuid(feed.getCacheGuid());
		setKey(feed.getKey());
		setHTTPLastModified(feed.getHTTPLastModified());
		setHTTPETag(feed.getHTTPETag());
		setCategoryId(feed.getCategoryId());
		setIsSkipAutoUpdate(feed.getIsSkipAutoUpdate());
		setOrder(feed.getOrder());
	}

}
