/*
 * Opens the app's SQLite database through ORMLite, builds or migrates its schema with hand-written
 * SQL, and hands out cached DAOs for the entity classes. A new install creates the three base
 * tables in onCreate and then runs every migration step from version 0. An upgrade runs only the
 * steps above the stored version, so both paths reach the same schema. Steps run in ascending
 * order, and later ones depend on columns and tables that earlier ones create. Every open also
 * sets the locale and runs the optimization statements.
 */
package com.wellaren.mobile.data;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Locale;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this makes onUpgrade run with the stored version; each increase needs a matching
	 * oldVersion < N block in upgradeDB.
	 */
	private static final int DATABASE_VERSION = 32;
	public static final String DATABASE_NAME = "data.db";
	/**
	 * Run on every open: count_changes off, then VACUUM, which rebuilds the whole database file.
	 */
	private static final String[] OPTIMIZATION_SQL = { "PRAGMA count_changes=OFF;", "VACUUM;" };

	/**
	 * Kept for reading the localized category names during the version 26 step.
	 */
	private Context mContext;
	private Dao<Category, Long> mCategoryDao;
	private Dao<Feed, Long> mFeedDao;
	private Dao<FeedItem, Long> mFeedItemDao;
	private Dao<FileCache, Long> mFileCacheDao;
	private Dao<Widget, Long> mWidgetDao;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Creates only Feed, FeedItem and FileCache in their earliest shape; Category, Tag, Widget and
	 * all later columns come from upgradeDB(database, 0).
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

		// Feed
		String feedTable = "CREATE TABLE 'Feed' (" + "'Encoding' VARCHAR , " + "'FavIcon' VARCHAR , "
				+ "'FeedId' INTEGER PRIMARY KEY AUTOINCREMENT , " + "'FeedType' VARCHAR , "
				+ "'Link' VARCHAR NOT NULL , " + "'PubDate' BIGINT , " + "'Title' VARCHAR , "
				+ "'TotalCount' INTEGER DEFAULT 0 , " + "'UnreadCount' INTEGER DEFAULT 0 " + ");";
		database.execSQL(feedTable);

		// FeedItem
		String feedItemTable = "CREATE TABLE 'FeedItem' (" + "'Author' VARCHAR , " + "'CommentsLink' VARCHAR , "
				+ "'Description' VARCHAR , " + "'EnclosureCurrentPosition' INTEGER , "
				+ "'EnclosureDuration' INTEGER , " + "'EnclosureLength' INTEGER , " + "'EnclosureLink' VARCHAR , "
				+ "'EnclosureType' VARCHAR , " + "'FeedId' INTEGER , " + "'FeedItemId' INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "'Title' VARCHAR , " + "'Thumbnail' VARCHAR , " + "'Snippet' VARCHAR , " + "'PubDate' BIGINT NOT NULL , "
				+ "'Key' VARCHAR , " + "'Link' VARCHAR , " + "'IsStar' SMALLINT , " + "'IsRead' SMALLINT , "
				+ "'IsDeleted' SMALLINT " + ");";
		database.execSQL(feedItemTable);

		// FileCache
		String fileCacheTable = "CREATE TABLE 'FileCache' (" + "'DownloadAttempt' INTEGER DEFAULT 0 NOT NULL , "
				+ "'DownloadStatus' VARCHAR NOT NULL , " + "'FeedItemId' INTEGER , "
				+ "'FileCacheId' INTEGER PRIMARY KEY AUTOINCREMENT , " + "'FileCacheName' VARCHAR NOT NULL , "
				+ "'FileLink' VARCHAR NOT NULL , " + "'FileType' VARCHAR NOT NULL " + ");";
		database.execSQL(fileCacheTable);

		// Passing 0 makes every oldVersion < N check true, so all steps run in order on the fresh
		// tables.
		upgradeDB(database, 0);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// newVersion is ignored and steps are chosen only by oldVersion; for example, from 29 the
		// 30, 31 and 32 blocks run.
		upgradeDB(database, oldVersion);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Sets the locale used for localized collation before ORMLite's own open handling.
		db.setLocale(Locale.getDefault());
		super.onOpen(db);
		for (String sql : OPTIMIZATION_SQL) {
			db.execSQL(sql);
		}
	}

	private void upgradeDB(SQLiteDatabase database, int oldVersion) {
		// Each block is an independent if rather than an else-if, so an old database also passes
		// through every later block.
		if (oldVersion < 22) {

			// strftime('%s','now') gives seconds since the epoch, and multiplying by 1000 stores
			// the current time in milliseconds, overwriting all existing dates.
			database.execSQL("UPDATE Feed SET PubDate = strftime('%s','now') * 1000;");
			database.execSQL("UPDATE FeedItem SET PubDate = strftime('%s','now') * 1000;");

			database.execSQL("ALTER TABLE Feed ADD COLUMN 'WebLink' VARCHAR;");
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'StreamHash' VARCHAR;");
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'SyncDate' BIGINT;");
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'IsHidden' SMALLINT;");
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'ImageLink' VARCHAR;");
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'IsDownloadNewArticle' SMALLINT;");
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'IsDownloadNewEnclosure' SMALLINT;");
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'HttpAuthUserName' VARCHAR;");
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'HttpAuthPassword' VARCHAR;");

			database.execSQL("ALTER TABLE FeedItem ADD COLUMN 'IsQueued' SMALLINT;");
			database.execSQL("ALTER TABLE FeedItem ADD COLUMN 'QueueOrder' INTEGER;");
			database.execSQL("ALTER TABLE FeedItem ADD COLUMN 'ArticleStatus' SMALLINT;");
			database.execSQL("ALTER TABLE FeedItem ADD COLUMN 'EnclosureStatus' SMALLINT;");
			database.execSQL("ALTER TABLE FeedItem ADD COLUMN 'Article' VARCHAR;");

			// Empties both tables; the feeds themselves are kept.
			database.execSQL("DELETE FROM FileCache;");
			database.execSQL("DELETE FROM FeedItem;");

			database.execSQL("CREATE TABLE Tag ('TagId' INTEGER PRIMARY KEY AUTOINCREMENT , "
					+ "'Name' VARCHAR NOT NULL , " + "'TotalCount' INTEGER DEFAULT 0 , "
					+ "'UnreadCount' INTEGER DEFAULT 0 " + ");");
			database.execSQL("CREATE TABLE FeedItemTag ('TagId' INTEGER, " + "'FeedItemId' INTEGER" + ");");
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'CacheGuid' VARCHAR;");
			database.execSQL("ALTER TABLE FeedItem ADD COLUMN 'CacheGuid' VARCHAR;");
			database.execSQL("ALTER TABLE FileCache ADD COLUMN 'CacheGuid' VARCHAR;");
		}

		if (oldVersion < 23) {
			// FeedItemTag is rebuilt with its own autoincrement key; any rows it held are dropped
			// with it.
			database.execSQL("DROP TABLE FeedItemTag");
			database.execSQL("CREATE TABLE FeedItemTag ('FeedItemTagId' INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "'TagId' INTEGER, " + "'FeedItemId' INTEGER" + ");");
			database.execSQL("CREATE TABLE FeedTag ('FeedTagId' INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "'TagId' INTEGER, " + "'FeedId' INTEGER" + ");");
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'Key' VARCHAR;");
		}

		if (oldVersion < 24) {
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'HTTPLastModified' VARCHAR;");
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'HTTPETag' VARCHAR;");
		}

		if (oldVersion < 25) {
			database.execSQL("CREATE INDEX IDX_FeedItem_FeedId ON FeedItem('FeedId')");
			// IF EXISTS lets these drops succeed whether or not the tables are present.
			database.execSQL("DROP TABLE IF EXISTS 'Category'");
			database.execSQL("DROP TABLE IF EXISTS 'FeedItemTag'");
			database.execSQL("DROP TABLE IF EXISTS 'FeedTag'");
			database.execSQL("CREATE TABLE 'Category' ("
					+ "'CategoryId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "'Name' VARCHAR, " + "'Order' INTEGER, "
					+ "'IsExpand' SMALLINT" + ");");
			// If adding CategoryId fails, for example because the column already exists, the error
			// is logged and the upgrade goes on.
			try {
				database.execSQL("ALTER TABLE 'Feed' ADD COLUMN 'CategoryId' INTEGER;");
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			database.execSQL("ALTER TABLE 'FeedItem' ADD COLUMN 'CreatedDate' INTEGER;");
			// The new column starts from each item's publish date; ReadDate below is set to now,
			// in milliseconds, only for items with IsRead = 1.
			database.execSQL("UPDATE 'FeedItem' SET 'CreatedDate' = PubDate;");
			database.execSQL("ALTER TABLE 'FeedItem' ADD COLUMN 'ReadDate' INTEGER;");
			database.execSQL("UPDATE 'FeedItem' SET 'ReadDate' = strftime('%s','now') * 1000 WHERE IsRead = 1;");
		}

		if (oldVersion < 26) {
			// Seeds two fixed categories, id 0 with order 32767 and id -1 with order -1.
			// sqlEscapeString quotes the resource text and doubles any single quote, and [Order]
			// quotes the keyword column.
			database.execSQL("INSERT INTO Category ( CategoryId , Name, [Order], IsExpand) VALUES (0, "
					+ DatabaseUtils.sqlEscapeString(mContext.getString(R.string.Category_All)) + ", 32767, 1) ;");
			database.execSQL("INSERT INTO Category ( CategoryId , Name, [Order], IsExpand) VALUES (-1, "
					+ DatabaseUtils.sqlEscapeString(mContext.getString(R.string.Category_Uncategorized)) + ", -1, 1) ;");
			// Every existing feed is moved into the id 0 category.
			database.execSQL("UPDATE 'Feed' SET 'CategoryId' = 0;");
		}

		if (oldVersion < 27) {
			database.execSQL("ALTER TABLE Feed ADD COLUMN 'IsSkipAutoUpdate' SMALLINT DEFAULT 0;");
		}

		if (oldVersion < 28) {
			database.execSQL("CREATE TABLE Widget (" + "'WidgetId' INTEGER, " + "'FeedId' INTEGER, " + "'Position' INTEGER"
					+ ");");

			database.execSQL("ALTER TABLE Feed ADD COLUMN 'Order' INTEGER;");
		}

		if (oldVersion < 29) {
			database.execSQL("ALTER TABLE Category ADD COLUMN 'Color' INTEGER;");
		}

		if (oldVersion < 30) {
			// SQLite's ALTER TABLE cannot turn a column into a primary key. So the table is
			// renamed, recreated with WidgetId as an autoincrement key, refilled with the same
			// ids, and the copy is dropped.
			database.execSQL("ALTER TABLE Widget RENAME TO Widget_TMP;");
			database.execSQL("CREATE TABLE Widget ('WidgetId' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'FeedId' INTEGER, 'Position' INTEGER);");
			database.execSQL("INSERT INTO Widget (WidgetId, FeedId, Position) SELECT WidgetId, FeedId, Position FROM Widget_TMP;");
			database.execSQL("DROP TABLE Widget_TMP;");
		}
		
		if (oldVersion < 31) {
			// Blanks StreamHash on every feed.
			database.execSQL("UPDATE Feed SET StreamHash = '';");
		}
		
		if (oldVersion < 32) {
			// Rebuilds FileCache without the FeedItemId column by copying through a temporary
			// table; FileCacheId is copied explicitly, so row ids survive.
			database.execSQL(
				"CREATE TEMPORARY TABLE FileCache_TMP(DownloadAttempt INTEGER DEFAULT 0 NOT NULL , DownloadStatus VARCHAR NOT NULL , FileCacheId INTEGER PRIMARY KEY AUTOINCREMENT , FileCacheName VARCHAR NOT NULL , FileLink VARCHAR NOT NULL , FileType VARCHAR NOT NULL, CacheGuid VARCHAR); "
			);
			database.execSQL(
				"INSERT INTO FileCache_TMP (DownloadAttempt, DownloadStatus, FileCacheId, FileCacheName, FileLink, FileType, CacheGuid) SELECT DownloadAttempt, DownloadStatus, FileCacheId, FileCacheName, FileLink, FileType, CacheGuid FROM FileCache; "
			);
			database.execSQL(
				"DROP TABLE FileCache;"
			);
			database.execSQL(
				"CREATE TABLE FileCache(DownloadAttempt INTEGER DEFAULT 0 NOT NULL , DownloadStatus VARCHAR NOT NULL , FileCacheId INTEGER PRIMARY KEY AUTOINCREMENT , FileCacheName VARCHAR NOT NULL , FileLink VARCHAR NOT NULL , FileType VARCHAR NOT NULL, CacheGuid VARCHAR); "
			);
			database.execSQL(
				"INSERT INTO FileCache (DownloadAttempt, DownloadStatus, FileCacheId, FileCacheName, FileLink, FileType, CacheGuid) SELECT DownloadAttempt, DownloadStatus, FileCacheId, FileCacheName, FileLink, FileType, CacheGuid FROM FileCache_TMP; "
			);
			database.execSQL(
				"DROP TABLE FileCache_TMP;"
			);
		}
	}

	/**
	 * Each getter creates its DAO through ORMLite's getDao on the first call and returns the same
	 * cached instance afterwards; it throws SQLException if creation fails.
	 */
	public Dao<Category, Long> getCategoryDao() throws SQLException {
		if (mCategoryDao == null) {
			mCategoryDao = getDao(Category.class);
		}
		return mCategoryDao;
	}

	public Dao<Feed, Long> getFeedDao() throws SQLException {
		if (mFeedDao == null) {
			mFeedDao = getDao(Feed.class);
		}
		return mFeedDao;
	}

	public Dao<FeedItem, Long> getFeedItemDao() throws SQLException {
		if (mFeedItemDao == null) {
			mFeedItemDao = getDao(FeedItem.class);
		}
		return mFeedItemDao;
	}

	public Dao<FileCache, Long> getFileCacheDao() throws SQLException {
		if (mFileCacheDao == null) {
			mFileCacheDao = getDao(FileCache.class);
		}
		return mFileCacheDao;
	}
	
	public Dao<Widget, Long> getWidgetDao() throws SQLException {
		if (mWidgetDao == null) {
			mWidgetDao = getDao(Widget.class);
		}
		return mWidgetDao;
	}
	
}
