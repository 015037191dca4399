package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

// Deletes the read articles older than the first chosen period and the unread ones older
// than the second; starred articles are kept
final class CleanUpTask extends AsyncTask {
	/**
	 * Milliseconds per day: 24 * 60 * 60 * 1000 = 86,400,000
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	final CleanUpActivity activity;

	CleanUpTask(CleanUpActivity activity) {
		this.activity = activity;
	}

	/**
	 * read is 1 or 0, compared with IFNULL(IsRead, 0) so NULL counts as unread; days 7 cuts at now
	 * minus 604,800,000 ms
	 */
	private long deleteOlderThan(int read, int days) throws Exception {
		// deleted articles keep FeedId and Key, so that the next update does not bring them back
		return activity.appContext.dataManager.tombstoneItems("IFNULL(IsStar, 0) = 0 AND PubDate < "
				+ (System.currentTimeMillis() - days * DAY) + " AND IFNULL(IsRead, 0) = " + read);
	}

	private Long cleanUp() {
		try {
			long count = deleteOlderThan(1, activity.firstSelection) + deleteOlderThan(0, activity.secondSelection);
			// Feeds are refreshed and orphan caches purged only when something was deleted
			if (count > 0) {
				activity.appContext.dataManager.refreshAllFeeds();
				activity.appContext.dataManager.purgeOrphanFileCaches();
			}
			return Long.valueOf(count);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			// null makes onPostExecute show the error toast; a count of 0 is still a success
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
				Toast.makeText(activity.appContext, String.format(activity.getString(R.string.articles_cleaned_up), result), Toast.LENGTH_LONG).show();
				// Result 1 is set only on success; the activity finishes either way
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
