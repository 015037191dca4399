/*
 * Loads the current list in the background and applies it to the host's views on the UI thread.
 * The background step reads the category, all feeds, and the items matching the host's list type,
 * feed, category and search query. onPostExecute merges the feeds into the shared map, lets
 * buildAdapter reconcile the adapter, publishes the shown items, switches between the empty view
 * and the list or grid, and scrolls to the current item.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;
import android.view.View;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.ViewMode;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

final class LoadFeedItemsTask extends AsyncTask {
	final FeedItemListActivity host;
	private List<FeedItem> items;
	private Category category;
	private List<Feed> feeds;

	LoadFeedItemsTask(FeedItemListActivity activity) {
		host = activity;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		host.showProgress();
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		try {
			if (host.categoryId != null) {
				// With a null categoryId, category stays null and the host keeps its current
				// category.
				category = host.appContext.dataManager.getCategoryById(host.categoryId);
			}
			feeds = host.appContext.dataManager.getFeeds();
			items = host.appContext.dataManager.getFeedItems(host.listType, host.feedId, host.categoryId, host.searchQuery);
		} catch (Exception ex) {
			// A failure leaves the later fields null; items then becomes an empty list and the
			// empty view is shown.
			ErrorLogger.log(ex);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			if (items == null) {
				items = new ArrayList<FeedItem>();
			}
			if (category != null) {
				host.category = category;
			}
			// feed by id, for the rows' feed names and icons and the title bar
			if (feeds != null && host.appContext.feeds != null) {
				for (Feed feed : feeds) {
					// Entries are added or replaced by id but never removed here.
					host.appContext.feeds.put(feed.getFeedId(), feed);
				}
			}
			// A rebuilt adapter (2) has to be attached to the view for the current mode; with 1,
			// only the listed items are taken out of the existing adapter.
			AdapterState state = host.buildAdapter(items);
			if (state != null) {
				if (state.changeType == 2) {
					if (host.appContext.preferences.getViewMode() == ViewMode.Grid) {
						host.gridView.setAdapter(host.feedItemAdapter);
					} else {
						host.listView.setAdapter(host.feedItemAdapter);
					}
				} else if (state.changeType == 1) {
					for (FeedItem feedItem : state.removedItems) {
						host.feedItemAdapter.remove(feedItem);
					}
				}
			}
			// the detail screen gets the adapter's item objects (kept and updated in place by buildAdapter),
			// in its own list: other list screens clear appContext.feedItems, which must not empty this adapter
			List<FeedItem> shown = new ArrayList<FeedItem>();
			if (host.feedItemAdapter != null) {
				for (int i = 0; i < host.feedItemAdapter.getCount(); i++) {
					shown.add(host.feedItemAdapter.getItem(i));
				}
			}
			// For example, if the adapter ends with 12 rows, items, appContext.feedItems and
			// lastItemCount all reflect those 12 rather than the raw query result.
			items = shown;
			host.appContext.feedItems = items;
			if (host.feedItemAdapter != null) {
				host.feedItemAdapter.notifyDataSetChanged();
			}
			host.lastItemCount = items.size();

			// In the empty case both views are hidden; otherwise only the current mode's view is
			// made visible, and the other keeps its visibility.
			if (items.size() == 0) {
				host.emptyView.setVisibility(View.VISIBLE);
				host.emptyView.setText(host.getString(R.string.feed_list_empty));
				host.listView.setVisibility(View.GONE);
				host.gridView.setVisibility(View.GONE);
			} else {
				host.emptyView.setVisibility(View.GONE);
				if (host.appContext.preferences.getViewMode() == ViewMode.Grid) {
					host.gridView.setVisibility(View.VISIBLE);
				} else {
					host.listView.setVisibility(View.VISIBLE);
				}
			}

			host.updateTitleBar();
			host.scrollToCurrentItem();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} finally {
			// This is in finally so the indicator is hidden even when updating the views throws.
			host.hideProgress();
		}
	}
}
