/*
 * Maps one row of the FileCache table through ORMLite and records a cached file's name, its source
 * link, its kind and the state of its download. Rows are grouped by CacheGuid, which matches the
 * CacheGuid held by items and feeds in DataManager, so all the files of one owner can be found and
 * removed together. ORMLite reads and writes the fields directly (useGetSet = false), and the
 * accessors only pass values through.
 */
package com.wellaren.mobile.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FileCache")
public class FileCache {

	/**
	 * The deletion code picks a cache directory by this kind. FavIcon and Podcast each have their
	 * own cache, and the other kinds go to both the image cache and the scaled image cache.
	 */
	public enum FileTypeEnum {
		Image, Thumbnail, FavIcon, Podcast
	}

	/**
	 * ORMLite stores the status by its name in a NOT NULL column, so a row needs a status before
	 * it is created.
	 */
	public enum DownloadStatusEnum {
		Pending, Success, Failed, Ignore
	}

	public static final String COLUMN_FILE_CACHE_ID = "FileCacheId";
	public static final String COLUMN_FILE_CACHE_NAME = "FileCacheName";
	public static final String COLUMN_FILE_LINK = "FileLink";
	public static final String COLUMN_FILE_TYPE = "FileType";
	public static final String COLUMN_DOWNLOAD_STATUS = "DownloadStatus";
	public static final String COLUMN_DOWNLOAD_ATTEMPT = "DownloadAttempt";
	public static final String COLUMN_CACHE_GUID = "CacheGuid";

	/**
	 * The database generates this id on create, so it stays null until the row is saved.
	 */
	@DatabaseField(generatedId = true, columnName = COLUMN_FILE_CACHE_ID, useGetSet = false)
	private Long mFileCacheId;

	@DatabaseField(columnName = COLUMN_FILE_CACHE_NAME, canBeNull = false, useGetSet = false)
	private String mFileCacheName;

	@DatabaseField(columnName = COLUMN_FILE_LINK, canBeNull = false, useGetSet = false)
	private String mFileLink;

	@DatabaseField(columnName = COLUMN_FILE_TYPE, canBeNull = false, useGetSet = false)
	private FileTypeEnum mFileType;

	@DatabaseField(columnName = COLUMN_DOWNLOAD_STATUS, canBeNull = false, useGetSet = false)
	private DownloadStatusEnum mDownloadStatus;

	/**
	 * The schema gives this column a default of 0, and it cannot be null.
	 */
	@DatabaseField(columnName = COLUMN_DOWNLOAD_ATTEMPT, canBeNull = false, defaultValue = "0", useGetSet = false)
	private Integer mDownloadAttempt;

	/**
	 * This is the only nullable column. Rows that share one value make up the file group of one
	 * item or feed, and getFileCaches looks them up by it.
	 */
	@DatabaseField(columnName = COLUMN_CACHE_GUID, useGetSet = false)
	private String mCacheGuid;

	/**
	 * ORMLite needs a no-argument constructor to build rows read from the table.
	 */
	public FileCache() {
	}

	public Long getFileCacheId() {
		return mFileCacheId;
	}

	public void setFileCacheId(Long fileCacheId) {
		mFileCacheId = fileCacheId;
	}

	public String getFileCacheName() {
		return mFileCacheName;
	}

	public void setFileCacheName(String fileCacheName) {
		mFileCacheName = fileCacheName;
	}

	public String getFileLink() {
		return mFileLink;
	}

	public void setFileLink(String fileLink) {
		mFileLink = fileLink;
	}

	public FileTypeEnum getFileType() {
		return mFileType;
	}

	public void setFileType(FileTypeEnum fileType) {
		mFileType = fileType;
	}

	public DownloadStatusEnum getDownloadStatus() {
		return mDownloadStatus;
	}

	public void setDownloadStatus(DownloadStatusEnum downloadStatus) {
		mDownloadStatus = downloadStatus;
	}

	public Integer getDownloadAttempt() {
		return mDownloadAttempt;
	}

	public void setDownloadAttempt(Integer downloadAttempt) {
		mDownloadAttempt = downloadAttempt;
	}

	public String getCacheGuid() {
		return mCacheGuid;
	}

	public void setCacheGuid(String cacheGuid) {
		mCacheGuid = cacheGuid;
	}

}
