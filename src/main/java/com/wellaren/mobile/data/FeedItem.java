package com.wellaren.mobile.data;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.StringUtils;

import java.util.Date;

@DatabaseTable(tableName = "FeedItem")
public class FeedItem {

	public enum ArticleStatusEnum {
		None, DownloadPending, DownloadCompleted
	}

	public enum EnclosureStatusEnum {
		None, DownloadPending, DownloadCompleted
	}

	public enum FlagEnum {
		None, Update
	}

	public static final String COLUMN_FEED_ITEM_ID = "FeedItemId";
	public static final String COLUMN_FEED_ID = "FeedId";
	public static final String COLUMN_TITLE = "Title";
	public static final String COLUMN_LINK = "Link";
	public static final String COLUMN_AUTHOR = "Author";
	public static final String COLUMN_COMMENTS_LINK = "CommentsLink";
	public static final String COLUMN_DESCRIPTION = "Description";
	public static final String COLUMN_SNIPPET = "Snippet";
	public static final String COLUMN_THUMBNAIL = "Thumbnail";
	public static final String COLUMN_ENCLOSURE_LINK = "EnclosureLink";
	public static final String COLUMN_ENCLOSURE_TYPE = "EnclosureType";
	public static final String COLUMN_ENCLOSURE_LENGTH = "EnclosureLength";
	public static final String COLUMN_ENCLOSURE_DURATION = "EnclosureDuration";
	public static final String COLUMN_ENCLOSURE_CURRENT_POSITION = "EnclosureCurrentPosition";
	public static final String COLUMN_PUB_DATE = "PubDate";
	public static final String COLUMN_KEY = "Key";
	public static final String COLUMN_IS_STAR = "IsStar";
	public static final String COLUMN_IS_READ = "IsRead";
	public static final String COLUMN_IS_DELETED = "IsDeleted";
	public static final String COLUMN_IS_QUEUED = "IsQueued";
	public static final String COLUMN_QUEUE_ORDER = "QueueOrder";
	public static final String COLUMN_ARTICLE_STATUS = "ArticleStatus";
	public static final String COLUMN_ENCLOSURE_STATUS = "EnclosureStatus";
	public static final String COLUMN_ARTICLE = "Article";
	public static final String COLUMN_CACHE_GUID = "CacheGuid";
	public static final String COLUMN_CREATED_DATE = "CreatedDate";
	public static final String COLUMN_READ_DATE = "ReadDate";

	@DatabaseField(generatedId = true, columnName = COLUMN_FEED_ITEM_ID, useGetSet = false)
	private Long mFeedItemId;

	@DatabaseField(columnName = COLUMN_FEED_ID, foreign = true, useGetSet = false)
	private Feed mFeed;

	@DatabaseField(columnName = COLUMN_TITLE, useGetSet = false)
	private String mTitle;

	@DatabaseField(columnName = COLUMN_LINK, useGetSet = false)
	private String mLink;

	@DatabaseField(columnName = COLUMN_AUTHOR, useGetSet = false)
	private String mAuthor;

	@DatabaseField(columnName = COLUMN_COMMENTS_LINK, useGetSet = false)
	private String mCommentsLink;

	@DatabaseField(columnName = COLUMN_DESCRIPTION, useGetSet = false)
	private String mDescription;

	@DatabaseField(columnName = COLUMN_SNIPPET, useGetSet = false)
	private String mSnippet;

	@DatabaseField(columnName = COLUMN_THUMBNAIL, useGetSet = false)
	private String mThumbnail;

	@DatabaseField(columnName = COLUMN_ENCLOSURE_LINK, useGetSet = false)
	private String mEnclosureLink;

	@DatabaseField(columnName = COLUMN_ENCLOSURE_TYPE, useGetSet = false)
	private String mEnclosureType;

	@DatabaseField(columnName = COLUMN_ENCLOSURE_LENGTH, useGetSet = false)
	private Integer mEnclosureLength;

	@DatabaseField(columnName = COLUMN_ENCLOSURE_DURATION, useGetSet = false)
	private Integer mEnclosureDuration;

	@DatabaseField(columnName = COLUMN_ENCLOSURE_CURRENT_POSITION, useGetSet = false)
	private Integer mEnclosureCurrentPosition;

	@DatabaseField(columnName = COLUMN_PUB_DATE, dataType = DataType.DATE_LONG, canBeNull = false, useGetSet = false)
	private Date mPubDate;

	@DatabaseField(columnName = COLUMN_KEY, useGetSet = false)
	private String mKey;

	@DatabaseField(columnName = COLUMN_IS_STAR, useGetSet = false)
	private boolean mIsStar;

	@DatabaseField(columnName = COLUMN_IS_READ, useGetSet = false)
	private boolean mIsRead;

	@DatabaseField(columnName = COLUMN_IS_DELETED, useGetSet = false)
	private boolean mIsDeleted;

	@DatabaseField(columnName = COLUMN_IS_QUEUED, useGetSet = false)
	private boolean mIsQueued;

	@DatabaseField(columnName = COLUMN_QUEUE_ORDER, useGetSet = false)
	private long mQueueOrder;

	@DatabaseField(columnName = COLUMN_ARTICLE_STATUS, useGetSet = false)
	private ArticleStatusEnum mArticleStatus;

	@DatabaseField(columnName = COLUMN_ENCLOSURE_STATUS, useGetSet = false)
	private EnclosureStatusEnum mEnclosureStatus;

	@DatabaseField(columnName = COLUMN_ARTICLE, useGetSet = false)
	private String mArticle;

	@DatabaseField(columnName = COLUMN_CACHE_GUID, useGetSet = false)
	private String mCacheGuid;

	@DatabaseField(columnName = COLUMN_CREATED_DATE, dataType = DataType.DATE_LONG, useGetSet = false)
	private Date mCreatedDate;

	@DatabaseField(columnName = COLUMN_READ_DATE, dataType = DataType.DATE_LONG, useGetSet = false)
	private Date mReadDate;

	private FlagEnum mFlag = FlagEnum.None;

	private String mEnclosureLinkMD5;

	public FeedItem() {
	}

	public Long getFeedItemId() {
		return mFeedItemId;
	}

	public void setFeedItemId(Long feedItemId) {
		mFeedItemId = feedItemId;
	}

	public Feed getFeed() {
		return mFeed;
	}

	public void setFeed(Feed feed) {
		mFeed = feed;
	}

	public Long getFeedId() {
		return mFeed == null ? null : mFeed.getFeedId();
	}

	public void setFeedId(Long feedId) {
		if (feedId == null) {
			mFeed = null;
			return;
		}
		if (mFeed == null || !feedId.equals(mFeed.getFeedId())) {
			mFeed = new Feed();
		}
		mFeed.setFeedId(feedId);
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}

	public String getCommentsLink() {
		return mCommentsLink;
	}

	public void setCommentsLink(String commentsLink) {
		mCommentsLink = commentsLink;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	// The downloaded article when there is one, else the description; each image links to the image viewer
	public Spanned getDescriptionSpanned(ApplicationContext context, Html.ImageGetter imageGetter) {
		String html = mArticleStatus == ArticleStatusEnum.DownloadCompleted && mArticle != null
				? mArticle.replaceAll("(?is)<(head|script|style)\\b.*?</\\1\\s*>", "") : mDescription;
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html, imageGetter, null));
		if (mFeedItemId != null) {
			for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
				text.setSpan(new URLSpan(context.config.imageScheme + "://" + mFeedItemId + "///" + image.getSource()),
						text.getSpanStart(image), text.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return text;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(String thumbnail) {
		mThumbnail = thumbnail;
	}

	public String getEnclosureLink() {
		return mEnclosureLink;
	}

	public void setEnclosureLink(String enclosureLink) {
		mEnclosureLink = enclosureLink;
		mEnclosureLinkMD5 = null;
	}

	public String getEnclosureLinkMD5() {
		if (mEnclosureLinkMD5 == null && mEnclosureLink != null) {
			mEnclosureLinkMD5 = StringUtils.toCacheKey(mEnclosureLink);
		}
		return mEnclosureLinkMD5;
	}

	public String getEnclosureType() {
		return mEnclosureType;
	}

	public void setEnclosureType(String enclosureType) {
		mEnclosureType = enclosureType;
	}

	public Integer getEnclosureLength() {
		return mEnclosureLength;
	}

	public void setEnclosureLength(Integer enclosureLength) {
		mEnclosureLength = enclosureLength;
	}

	public Integer getEnclosureDuration() {
		return mEnclosureDuration;
	}

	public void setEnclosureDuration(Integer enclosureDuration) {
		mEnclosureDuration = enclosureDuration;
	}

	public Integer getEnclosureCurrentPosition() {
		return mEnclosureCurrentPosition;
	}

	public void setEnclosureCurrentPosition(Integer enclosureCurrentPosition) {
		mEnclosureCurrentPosition = enclosureCurrentPosition;
	}

	public Date getPubDate() {
		return mPubDate;
	}

	public void setPubDate(Date pubDate) {
		mPubDate = pubDate;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public boolean getIsStar() {
		return mIsStar;
	}

	public void setIsStar(boolean isStar) {
		mIsStar = isStar;
	}

	public boolean getIsRead() {
		return mIsRead;
	}

	public void setIsRead(boolean isRead) {
		mIsRead = isRead;
	}

	public boolean getIsDeleted() {
		return mIsDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		mIsDeleted = isDeleted;
	}

	public boolean getIsQueued() {
		return mIsQueued;
	}

	public void setIsQueued(boolean isQueued) {
		mIsQueued = isQueued;
	}

	public long getQueueOrder() {
		return mQueueOrder;
	}

	public void setQueueOrder(long queueOrder) {
		mQueueOrder = queueOrder;
	}

	public ArticleStatusEnum getArticleStatus() {
		return mArticleStatus;
	}

	public void setArticleStatus(ArticleStatusEnum articleStatus) {
		mArticleStatus = articleStatus;
	}

	public EnclosureStatusEnum getEnclosureStatus() {
		return mEnclosureStatus;
	}

	public void setEnclosureStatus(EnclosureStatusEnum enclosureStatus) {
		mEnclosureStatus = enclosureStatus;
	}

	public String getArticle() {
		return mArticle;
	}

	public void setArticle(String article) {
		mArticle = article;
	}

	public String getCacheGuid() {
		return mCacheGuid;
	}

	public void setCacheGuid(String cacheGuid) {
		mCacheGuid = cacheGuid;
	}

	public Date getCreatedDate() {
		return mCreatedDate;
	}

	public void setCreatedDate(Date createdDate) {
		mCreatedDate = createdDate;
	}

	public Date getReadDate() {
		return mReadDate;
	}

	public void setReadDate(Date readDate) {
		mReadDate = readDate;
	}

	public FlagEnum getFlag() {
		return mFlag;
	}

	public void setFlag(FlagEnum flag) {
		mFlag = flag;
	}

}
