/*
 * Searches a remote JSON feed-finder endpoint for feeds matching a query, fetched through the
 * cache manager. Each hit becomes an ItemInfo, and hits whose link matches a subscribed feed are
 * marked enabled. onPreExecute disables the search button and calls taskStarted. onPostExecute
 * shows the results in a SelectableItemAdapter, or on failure shows a toast and the empty view,
 * then calls taskFinished and re-enables the button. The results list is filled on the worker
 * thread and read on the UI thread only after doInBackground returns.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.SelectableItemAdapter;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.holder.ItemInfo;
import com.wellaren.mobile.manager.CacheManager;
import com.wellaren.mobile.net.CacheEntry;
import com.wellaren.mobile.net.CacheRequest;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.FileUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class SourceSearchTask extends AsyncTask {

	final ManageSourceSearchActivity activity;
	private String query;
	private List<ItemInfo> results;

	public SourceSearchTask(ManageSourceSearchActivity activity, String query) {
		super();
		this.activity = activity;
		this.query = query;
		this.results = new ArrayList<ItemInfo>();
	}
	
	@Override
	protected final Void doInBackground(Object... params) {
		return searchFeeds();
	}

	private Void searchFeeds() {
		CacheEntry cacheEntry = null;

		try {
			CacheRequest request = new CacheRequest();
			// The one-argument URLEncoder.encode uses the platform default charset; the query asks
			// for up to 50 results starting at the first.
			request.url = "http://www.google.com/reader/api/0/feed-finder?q="
					+ URLEncoder.encode(query) + "&output=json&num=50&start=0";
			cacheEntry = activity.appContext.cacheManager.fetch(request);
			if (CacheManager.isValid(cacheEntry)) {
				StringBuilder sb = FileUtils.readStream(cacheEntry.body, "UTF-8");
				// The entry is released right after its body is read; the finally block releases
				// it again, which also covers fetch or read failures.
				CacheManager.release(cacheEntry);

				if (sb != null) {
					String jsonString = sb.toString();
					JSONObject jsonData = new JSONObject(jsonString);
					// getJSONArray and getString throw when a key is missing, so one incomplete
					// item ends the loop and keeps only the results gathered before it.
					JSONArray items = jsonData.getJSONArray("items");

					for (int i = 0; i < items.length(); i++) {
						ItemInfo item = new ItemInfo();
						item.name = items.getJSONObject(i).getString("title");

						JSONArray feed = items.getJSONObject(i).getJSONArray(
								"feed");
						// An item with an empty feed array keeps a null value, so it can never be
						// marked as subscribed.
						if (feed != null && feed.length() > 0) {
							item.value = feed.getJSONObject(0).getString("href");
						}

						item.text = items.getJSONObject(i)
								.getJSONObject("content").getString("content");
						this.results.add(item);
					}
				}
			}
			
			// This runs even when the fetch was not valid; the results are then empty and nothing
			// is marked.
			List<Feed> feeds = activity.appContext.dataManager.getFeeds();
			for (Feed f: feeds) {
				for (ItemInfo i: this.results) {
					// Exact string match; each feed marks only the first result that carries its
					// link.
					if (i.value != null && i.value.equals(f.getLink())) {
						i.enabled = true;
						break;
					}
				}
			}
			
		} catch (Exception e) {
			ErrorLogger.log(e);
		} finally {
			CacheManager.release(cacheEntry);
		}

		return null;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		this.activity.searchButton.setEnabled(false);
		ManageSourceSearchActivity.taskStarted(activity);
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			// results is never null, so an empty search shows an empty list instead of the error
			// branch.
			activity.searchAdapter = new SelectableItemAdapter(activity, this.results);
			activity.resultList.setAdapter(activity.searchAdapter);
			activity.resultList.setVisibility(View.VISIBLE);
			activity.emptyView.setVisibility(View.GONE);
		} catch (Exception e1) {
			Toast.makeText(activity, R.string.cannot_load_feed, Toast.LENGTH_LONG)
					.show();

			activity.resultList.setVisibility(View.GONE);
			activity.emptyView.setVisibility(View.VISIBLE);

			ErrorLogger.log(e1);
		}
		ManageSourceSearchActivity.taskFinished(activity);
		this.activity.searchButton.setEnabled(true);
	}
}
