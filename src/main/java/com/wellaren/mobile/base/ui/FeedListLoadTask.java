/*
 * Reloads the activity's feeds off the UI thread and merges them into what is already on screen.
 * doInBackground refreshes special feeds when the user is logged in and they are enabled, then
 * reads feeds and, in expand mode, categories. onPostExecute reconciles either the categories of
 * the expandable list or the feeds of the flat list. It then applies the unread-only filter, picks
 * which list or the empty view is visible, and updates the title count. All view and adapter state
 * is touched only in onPostExecute, which AsyncTask runs on the UI thread.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;
import android.view.View;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.CategoryListAdapter;
import com.wellaren.mobile.adapter.FeedListAdapter;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FeedListLoadTask extends AsyncTask {
	private List<Feed> feeds;
	private List<Category> categories;
	
	final FeedListActivity fragment;

	FeedListLoadTask(FeedListActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		
		// The empty view is hidden during the load; onPostExecute decides again whether to show
		// it.
		fragment.emptyView.setVisibility(View.GONE);
		fragment.startLoading();
	}

	@Override
	protected final Void doInBackground(Object... params) {
		// Refresh special feeds when logged in and special feeds are shown
		if (fragment.applicationContext.accountManager.isLoggedIn() && fragment.applicationContext.preferences.isShowSpecialFeeds()) {
			fragment.applicationContext.specialFeedManager.refresh();
		}

		// Get All Categories and Feeds
		if (fragment.expandMode) {
			categories = fragment.applicationContext.dataManager.getCategories();
		} 
		feeds =  fragment.applicationContext.dataManager.getFeeds();
		
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		try {
			if (fragment.expandMode) {
				// Merge the loaded categories into the existing ones
				fragment.feeds = feeds;
				// Categories already shown keep their object and take the new values through
				// applyChanges; unknown ids are appended. Example: shown ids 1, 2, 5 and loaded
				// ids 1, 3 give 1 updated and 3 added, and the loop below removes 2 and 5.
				for (final Category newCat : categories) {
					final Category cat = fragment.findCategoryById(fragment.categories, newCat.getCategoryId());
					if (cat != null) {
						cat.applyChanges(newCat);
					} else {
						if (fragment.categories == null) {
							fragment.categories = new ArrayList<Category>();
						}
						fragment.categories.add(newCat);
					}
				}

				if (fragment.categories != null) {
					for (final Iterator<Category> iterator = fragment.categories.iterator(); iterator.hasNext();) {
						final Category cat = iterator.next();
						if (fragment.findCategoryById(categories, cat.getCategoryId()) == null) {
							iterator.remove();
							continue;
						}

						// Special Feeds
						if (!fragment.applicationContext.accountManager.isLoggedIn() || !fragment.applicationContext.preferences.isShowSpecialFeeds()) {
							if (cat.getCategoryId() == -1) {
								iterator.remove();
							}
						}

					}
				}
				
				for (final Category cat : fragment.categories) {
					if (cat.getCategoryId() == -1) {
						cat.setFeeds(fragment.applicationContext.specialFeedManager.getFeeds());
						cat.refreshTotal();
					} else {
						// Other categories get the loaded feeds whose category id matches theirs;
						// feeds in categories 3, 3 and 7 give category 3 two feeds.
						final List<Feed> feedsByCat = new ArrayList<Feed>();
						for (final Feed feed : feeds) {
							if (feed.getCategoryId() == cat.getCategoryId()) {
								feedsByCat.add(feed);
							}
						}
						cat.applyFeedChanges(feedsByCat);
					}
				}

				// Hide read items
				if (fragment.applicationContext.preferences.isShowUnreadOnly()) {
					for (final Iterator<Category> iterator = fragment.categories.iterator(); iterator.hasNext();) {
						final Category cat = iterator.next();
						if (cat.getCategoryId() >= 0) {
							if (cat.getFeeds() != null) {
								for (final Iterator<Feed> iterator2 = cat.getFeeds().iterator(); iterator2.hasNext();) {
									final Feed feed = iterator2.next();
									if (feed.getUnreadCount() == 0) {
										iterator2.remove();
									}
								}
							}
						}
						if ((cat.getCategoryId() >= 0) && (cat.getFeeds() == null || cat.getFeeds().size() == 0) ) {
							iterator.remove();
						}
					}
				}

				// Initialize the categories ExpandableListView
				fragment.prepareCategories();

				if (fragment.categoryAdapter == null) {
					fragment.categoryAdapter = new CategoryListAdapter(fragment, fragment.categories, fragment.expandableListView);
					fragment.expandableListView.setAdapter(fragment.categoryAdapter);
				} else {
					fragment.categoryAdapter.notifyDataSetChanged();
				}

				fragment.updateIcons();

				// The expandable list is shown if any category has at least one feed; otherwise
				// the empty view with its message replaces both lists.
				boolean hasItem = false;
				if (fragment.categories != null) {
					for (int i = 0; i < fragment.categories.size(); i++) {
						if (fragment.categories.get(i).getFeeds() != null && fragment.categories.get(i).getFeeds().size() > 0) {
							hasItem = true;
							break;
						}
					}
				}
				if (hasItem) {
					fragment.listView.setVisibility(View.GONE);
					fragment.expandableListView.setVisibility(View.VISIBLE);
					fragment.emptyView.setVisibility(View.GONE);
				} else {
					fragment.listView.setVisibility(View.GONE);
					fragment.expandableListView.setVisibility(View.GONE);
					fragment.emptyView.setVisibility(View.VISIBLE);					
					fragment.emptyView.setText(fragment.getString(R.string.no_feed_in_this_view));
				}

			} else {
				fragment.feeds = feeds;
				// Hide read items
				if (fragment.applicationContext.preferences.isShowUnreadOnly()) {
					// This filter edits the list returned by getFeeds in place.
					for (final Iterator<Feed> iterator = fragment.feeds.iterator(); iterator.hasNext();) {
						final Feed feed = iterator.next();
						if (feed.getUnreadCount() == 0) {
							iterator.remove();
						}
					}
				}
				
				fragment.expandableListView.setVisibility(View.GONE);
				// Empty 
				if (fragment.feeds.size() == 0) {
					fragment.emptyView.setText(fragment.getString(R.string.no_feed_in_this_view));
					if (fragment.feedAdapter != null) {
						fragment.feedAdapter.clear();
						fragment.feedAdapter.notifyDataSetChanged();
					}
					fragment.emptyView.setVisibility(View.VISIBLE);
					fragment.listView.setVisibility(View.GONE);
				} else {
					fragment.emptyView.setVisibility(View.GONE);
					fragment.listView.setVisibility(View.VISIBLE);
				
					if (fragment.applicationContext.accountManager.isLoggedIn() && fragment.applicationContext.preferences.isShowSpecialFeeds()) {
						fragment.feeds.addAll(0, fragment.applicationContext.specialFeedManager.getFeeds());
					}

					// The first load builds the adapter over fragment.feeds. Later loads update
					// matching feeds in place, add new ones, then remove feeds no longer loaded;
					// removals are collected first so the loop over getCount indices does not
					// shift.
					if (fragment.feedAdapter == null) {
						fragment.feedAdapter = new FeedListAdapter(fragment, fragment.feeds);
						fragment.setIconListeners();
						fragment.listView.setAdapter(fragment.feedAdapter);
					} else {
						for (final Feed newFeed : fragment.feeds) {
							final Feed feed = fragment.findFeedById(newFeed.getFeedId());
							if (feed == null) {
								fragment.feedAdapter.add(newFeed);
							} else {
								feed.applyChange(newFeed);
							}
						}

						final List<Feed> removedItems = new ArrayList<Feed>();
						final int count = fragment.feedAdapter.getCount();
						for (int i = 0; i < count; i++) {
							final Feed feed = fragment.feedAdapter.getItem(i);
							if (fragment.findFeedInList(fragment.feeds, feed.getFeedId()) == null) {
								removedItems.add(feed);
							}
						}

						for (final Feed removedItem : removedItems) {
							fragment.feedAdapter.remove(removedItem);
						}

						fragment.setIconListeners();
						fragment.feedAdapter.notifyDataSetChanged();
					}
					
					// Checks again after reconciliation and shows the empty view if the adapter
					// ended up empty.
					if (fragment.feedAdapter == null || fragment.feedAdapter.isEmpty()) {
						fragment.emptyView.setVisibility(View.VISIBLE);
						fragment.emptyView.setText(fragment.getString(R.string.no_feed_in_this_view));
					}
				}
				
				if (fragment.feedAdapter != null) {
					fragment.feedAdapter.notifyDataSetChanged();
				}
			}
			
			// Update Title Count
			fragment.updateTitleCount();
			fragment.stopLoading();
			fragment.finishUpdate();
		} catch (Exception ex) {
			// On failure only the loading indicator is stopped; the title count and finishUpdate
			// are skipped.
			ErrorLogger.log(ex);
			fragment.stopLoading();
		}
	}
}
