package com.wellaren.mobile.activity;

import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

// Deletes the read articles older than the first chosen period and the unread ones older
// than the second; starred articles are kept
final class CleanUpTask extends BackgroundTask {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final String OLD_ITEMS = " FROM FeedItem WHERE IFNULL(IsDeleted, 0) = 0 AND IFNULL(IsStar, 0) = 0"
			+ " AND PubDate < ? AND IFNULL(IsRead, 0) = ";

	final CleanUpActivity activity;

	CleanUpTask(CleanUpActivity activity) {
		this.activity = activity;
	}

	private long deleteOlderThan(Dao<FeedItem, Long> dao, int read, int days) throws Exception {
		String[] args = new String[] { String.valueOf(System.currentTimeMillis() - days * DAY) };
		long count = dao.queryRawValue("SELECT COUNT(*)" + OLD_ITEMS + read, args);
		if (count > 0) {
			// deleted articles keep FeedId and Key, so that the next update does not bring them back
			dao.updateRaw("UPDATE FeedItem SET IsDeleted = 1, IsQueued = 0, Author = NULL, CommentsLink = NULL,"
					+ " Description = NULL, EnclosureCurrentPosition = NULL, EnclosureDuration = NULL, EnclosureLength = NULL,"
					+ " EnclosureLink = NULL, EnclosureType = NULL, Thumbnail = NULL, Snippet = NULL, Link = NULL,"
					+ " Article = NULL, Title = '' WHERE FeedItemId IN (SELECT FeedItemId" + OLD_ITEMS + read + ")", args);
		}
		return count;
	}

	private Long cleanUp() {
		try {
			Dao<FeedItem, Long> dao = activity.appContext.dataManager.dbHelper.getFeedItemDao();
			long count = deleteOlderThan(dao, 1, activity.firstSelection) + deleteOlderThan(dao, 0, activity.secondSelection);
			if (count > 0) {
				activity.appContext.dataManager.refreshAllFeeds();
				activity.appContext.dataManager.purgeOrphanFileCaches();
			}
			return Long.valueOf(count);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return null;
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return cleanUp();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			if (result != null) {
				Toast.makeText(activity.appContext, String.format(activity.getString(R.string.articles_cleaned_up), (Long) result), Toast.LENGTH_LONG).show();
				activity.setResult(1);
			} else {
				Toast.makeText(activity.appContext, R.string.error_occurred, Toast.LENGTH_LONG).show();
			}
			activity.finish();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
