/*
 * Clears the Update flag from every non-deleted item in the application's shared feedItems list on
 * a background thread, then saves the changed items in one batch call. Items change in memory as
 * they are found, and deleted items keep their flag.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

final class ClearUpdateFlagsTask extends AsyncTask {
	final FeedItemDetailActivity activity;

	ClearUpdateFlagsTask(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		try {
			if (activity.appContext.feedItems != null) {
				List<FeedItem> updateModeItems = new ArrayList<FeedItem>();

				for (int i = 0; i < activity.appContext.feedItems.size(); i++) {
					FeedItem feedItem = activity.appContext.feedItems.get(i);
					if (feedItem.getFlag() == FeedItem.FlagEnum.Update && feedItem.getIsDeleted() == false) {
						updateModeItems.add(feedItem);
						feedItem.setFlag(FeedItem.FlagEnum.None);
					}
				}

				// The data manager is not called at all when no item was flagged.
				if (updateModeItems.size() > 0) {
					activity.appContext.dataManager.updateFeedItems(updateModeItems);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}
}
