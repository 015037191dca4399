/*
 * Handles a drag-and-drop reorder in the TouchListView. The item is moved within the adapter,
 * every item's queue order is renumbered to its new position, and a RefreshQueueTask saves the
 * order.
 */
package com.wellaren.mobile.activity;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.TouchListView.DropListener;

final class PlayListDropListener implements DropListener {
	final PlayListActivity activity;
	
	PlayListDropListener(PlayListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void drop(int from, int to) {
		try {
			// move the item to its new position
			FeedItem item = activity.feedItemAdapter.getItem(from);
			activity.feedItemAdapter.remove(item);
			activity.feedItemAdapter.insert(item, to);
			
			// update queue order for all
			int size = activity.feedItemAdapter.getCount();
			// Example: dragging from 3 to 0 gives the moved item order 0 and shifts the former
			// items 0 to 2 to orders 1 to 3.
			for (int i=0; i<size; i++) {
				FeedItem f = activity.feedItemAdapter.getItem(i);
				f.setQueueOrder(i);
			}
			
			// update to database
			new RefreshQueueTask(activity).execute();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
