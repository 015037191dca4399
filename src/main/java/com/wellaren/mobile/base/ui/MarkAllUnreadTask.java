package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;

import com.wellaren.mobile.data.FeedItem;

import java.util.ArrayList;
import java.util.List;

// Marks every article of the current list unread
final class MarkAllUnreadTask extends AsyncTask {
	final FeedItemListActivity host;
	private List<FeedItem> items;

	MarkAllUnreadTask(FeedItemListActivity activity) {
		host = activity;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		host.showProgress();
		items = new ArrayList<FeedItem>();
		if (host.feedItemAdapter != null) {
			for (int i = 0; i < host.feedItemAdapter.getCount(); i++) {
				items.add(host.feedItemAdapter.getItem(i));
			}
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		for (FeedItem feedItem : items) {
			feedItem.setIsRead(false);
		}
		host.appContext.dataManager.updateFeedItems(items);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		host.updateTitleBar();
		host.refreshView();
		host.hideProgress();
	}
}
