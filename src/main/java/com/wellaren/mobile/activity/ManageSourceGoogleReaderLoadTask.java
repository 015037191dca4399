/*
 * Loads a Google account's subscription list for the import screen. The background step gets an
 * auth token for "reader" through AccountManager, fetches the list as JSON, turns each
 * subscription into a ChoiceItem, and pre-checks those whose URL equals an existing feed link. The
 * results field carries the list to onPostExecute, which fills the activity's list or shows its
 * empty view. results stays null on any failure, and the UI step turns that into a toast and an
 * empty list. taskStarted and taskFinished bracket the run on the UI thread.
 */
package com.wellaren.mobile.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.ChoiceCheckAdapter;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.model.ChoiceItem;
import com.wellaren.mobile.net.HttpConnector;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.FileUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ManageSourceGoogleReaderLoadTask extends AsyncTask {
	private static final String SUBSCRIPTION_LIST_URL = "https://www.google.com/reader/api/0/subscription/list?output=json";

	final ManageSourceGoogleReaderActivity activity;
	private String accountName;
	private List<ChoiceItem> results;

	ManageSourceGoogleReaderLoadTask(ManageSourceGoogleReaderActivity activity, String accountName) {
		super();
		this.activity = activity;
		this.accountName = accountName;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadSubscriptions();
	}

	private Void loadSubscriptions() {
		try {
			// Blocks this background thread until a token is available; true asks AccountManager
			// to post a notification when the token cannot be had without the user.
			String token = AccountManager.get(activity).blockingGetAuthToken(new Account(accountName, "com.google"),
					"reader", true);
			HttpURLConnection connection = HttpConnector.open(SUBSCRIPTION_LIST_URL,
					token == null ? null : "GoogleLogin auth=" + token, null, null);
			StringBuilder sb;
			try {
				// A non-200 answer becomes an exception, so the catch below leaves results null.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new Exception("Google Reader answered " + connection.getResponseCode());
				}
				sb = FileUtils.readStream(connection.getInputStream(), "UTF-8");
			} finally {
				connection.disconnect();
			}

			List<ChoiceItem> items = new ArrayList<ChoiceItem>();
			JSONArray subscriptions = new JSONObject(sb.toString()).getJSONArray("subscriptions");
			for (int i = 0; i < subscriptions.length(); i++) {
				JSONObject subscription = subscriptions.getJSONObject(i);
				String id = subscription.getString("id");
				ChoiceItem item = new ChoiceItem();
				// An id made of "feed/" followed by a URL becomes just that URL, with the
				// five-character prefix dropped; any other id is kept whole.
				item.url = id.startsWith("feed/") ? id.substring(5) : id;
				// A subscription without a title is listed under its URL.
				item.title = subscription.optString("title", item.url);
				items.add(item);
			}

			List<Feed> feeds = activity.appContext.dataManager.getFeeds();
			// Exact string match against each stored feed link; the inner loop stops at the first
			// match.
			for (ChoiceItem item : items) {
				for (Feed f : feeds) {
					if (item.url.equals(f.getLink())) {
						item.checked = true;
						break;
					}
				}
			}
			results = items;
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		ManageSourceGoogleReaderActivity.taskStarted(activity);
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (results == null) {
			Toast.makeText(activity, R.string.cannot_load_feed, Toast.LENGTH_LONG).show();
		}
		// The activity never gets a null list here, even after a failure.
		activity.subscriptions = results == null ? new ArrayList<ChoiceItem>() : results;
		if (!activity.subscriptions.isEmpty()) {
			activity.googleReaderAdapter = new ChoiceCheckAdapter(activity, activity.subscriptions);
			activity.sourceList.setAdapter(activity.googleReaderAdapter);
			activity.sourceList.setVisibility(View.VISIBLE);
			activity.emptyView.setVisibility(View.GONE);
		} else {
			activity.sourceList.setVisibility(View.GONE);
			activity.emptyView.setVisibility(View.VISIBLE);
		}
		ManageSourceGoogleReaderActivity.taskFinished(activity);
	}
}
