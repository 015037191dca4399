/*
 * Loads an OPML outline for the import screen and parses it into ConfigItems. When url starts with
 * "http" it is read through the cache manager; otherwise it is read from a local file path. Items
 * already present as feeds are pre-checked. The items field passes the list to onPostExecute; it
 * is null after any failure, which the UI step reports with a toast and the empty view. The import
 * button stays disabled for the whole run.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.ConfigCheckAdapter;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.CacheManager;
import com.wellaren.mobile.model.ConfigItem;
import com.wellaren.mobile.net.CacheEntry;
import com.wellaren.mobile.net.CacheRequest;
import com.wellaren.mobile.sync.OpmlParser;
import com.wellaren.mobile.util.ErrorLogger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

final class ManageSourceOpmlLoadTask extends AsyncTask {

	final ManageSourceOpmlActivity activity;
	private String url;
	private List<ConfigItem> items;

	ManageSourceOpmlLoadTask(ManageSourceOpmlActivity activity, String url) {
		super();
		this.activity = activity;
		this.url = url;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadOpml();
	}

	private Void loadOpml() {
		CacheEntry cacheEntry = null;
		try {
			// Any URL beginning with http, https included, goes through the cache; everything else
			// is opened as a file path.
			if (url.startsWith("http")) {
				CacheRequest request = new CacheRequest();
				request.url = url;
				cacheEntry = activity.appContext.cacheManager.fetch(request);
				if (CacheManager.isValid(cacheEntry)) {
					items = OpmlParser.parse(cacheEntry.body);
				}
			} else {
				InputStream in = new FileInputStream(url);
				try {
					items = OpmlParser.parse(in);
				} finally {
					in.close();
				}
			}

			if (items != null) {
				List<Feed> feeds = activity.appContext.dataManager.getFeeds();
				for (ConfigItem item : items) {
					for (Feed f : feeds) {
						if (item.url.equals(f.getLink())) {
							item.checked = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
			// Drops a list that was parsed but failed during matching, so that failure is reported
			// like a load failure.
			items = null;
		} finally {
			CacheManager.release(cacheEntry);
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.importButton.setEnabled(false);
		ManageSourceOpmlActivity.taskStarted(activity);
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			if (items == null) {
				// Throwing sends a missing list down the same path as adapter errors: toast, empty
				// view, log.
				throw new Exception("Cannot load OPML " + url);
			}
			activity.suggestionAdapter = new ConfigCheckAdapter(activity, items);
			activity.sourceList.setAdapter(activity.suggestionAdapter);
			activity.sourceList.setVisibility(View.VISIBLE);
			activity.emptyView.setVisibility(View.GONE);
		} catch (Exception e) {
			Toast.makeText(activity, R.string.cannot_load_feed, Toast.LENGTH_LONG).show();
			activity.sourceList.setVisibility(View.GONE);
			activity.emptyView.setVisibility(View.VISIBLE);
			ErrorLogger.log(e);
		}
		activity.importButton.setEnabled(true);
		ManageSourceOpmlActivity.taskFinished(activity);
	}
}
