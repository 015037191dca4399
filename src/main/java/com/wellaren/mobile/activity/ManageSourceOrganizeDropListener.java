/*
 * Moves a dragged feed from position from to position to in the adapter, then renumbers
 * activity.feeds 0..n-1 in list order and saves each feed. For example, moving 0 to 2 in A, B, C
 * yields B=0, C=1, A=2, which requires the adapter to wrap that same list.
 */
package com.wellaren.mobile.activity;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.TouchListView;

final class ManageSourceOrganizeDropListener implements TouchListView.DropListener {
	final ManageSourceOrganizeActivity activity;

	ManageSourceOrganizeDropListener(ManageSourceOrganizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void drop(int from, int to) {
		try {
			Feed feed = activity.feedAdapter.getItem(from);
			activity.feedAdapter.remove(feed);
			activity.feedAdapter.insert(feed, to);

			int count = activity.feeds.size();
			for (int i = 0; i < count; i++) {
				Feed item = activity.feeds.get(i);
				item.setOrder(i);
				activity.appContext.dataManager.updateFeed(item);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
