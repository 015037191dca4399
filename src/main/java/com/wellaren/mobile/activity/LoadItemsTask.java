/*
 * Loads the items for the current static list mode and refreshes the application-wide feed cache
 * on a worker thread. It then builds a new PlayListAdapter over activity.feedItems and attaches it
 * to the list view. The title view is hidden before loading and shown with the no-items message
 * only when the new adapter is empty. activity.feedItems and app.feeds are written on the worker
 * thread and read back in onPostExecute.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.view.View;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.PlayListAdapter;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.Hashtable;
import java.util.List;

final class LoadItemsTask extends AsyncTask {

	final PlayListActivity activity;
	
	LoadItemsTask(PlayListActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected final Void doInBackground(Object... params) {
		return loadItems();
	}

	private Void loadItems() {
		try {
			switch (PlayListActivity.listType) {
			case PlayList: {
				activity.feedItems = activity.app.dataManager.getPlayListItems();
				break;
			}

			case Podcast: {
				activity.feedItems = activity.app.dataManager.getPodcastItems();
				break;
			}
			}

			// load feeds to cache
			List<Feed> feeds = activity.app.dataManager.getFeeds();
			// The cache map is created on first use and kept across loads.
			if (activity.app.feeds == null) {
				activity.app.feeds = new Hashtable<Long, Feed>();	
			}
			// A non-null list only adds or replaces entries by feed id, so feeds missing from it
			// stay cached; a null list empties the cache.
			if (feeds != null) {
				for (Feed feed : feeds) {
					activity.app.feeds.put(feed.getFeedId(), feed);
				}
			}
			else {
				activity.app.feeds.clear();
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.titleView.setVisibility(View.GONE);
		activity.beginLoading();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		try {
			// A new adapter is built on each load rather than refilling the old one.
			activity.feedItemAdapter = new PlayListAdapter(activity, activity.feedItems);
			activity.listView.setAdapter(activity.feedItemAdapter);
			
			if (activity.feedItemAdapter == null || activity.feedItemAdapter.isEmpty()) {
				activity.titleView.setVisibility(View.VISIBLE);
				activity.titleView.setText(activity.getString(R.string.no_items));
			}
			activity.updateTitle();
			
			if (activity.feedItemAdapter != null) {
				activity.feedItemAdapter.notifyDataSetChanged();
			}

			// endLoading sits inside the try, so it runs only when every earlier step in this
			// block succeeds.
			activity.app.playbackManager.updateState();
			activity.endLoading();
		}
		catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

}
