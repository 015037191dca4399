/*
 * Takes the launching intent's data string as a feed URL and subscribes to it unless a feed with
 * that link already exists, then shows a toast with the outcome. It always ends by opening
 * MainActivity and finishing itself, including when there is no data or an error occurs.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

public class ManageSourceIntentActivity extends Activity {

	private ApplicationContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.appContext = (ApplicationContext) this.getApplicationContext();
	
		try {
			Intent intent = this.getIntent();
			if (intent != null) {
				// If the data string is absent or blank, nothing is added and no toast is shown.
				// The URL is trimmed before it is looked up or stored.
				if (intent.getDataString() != null && !intent.getDataString().trim().equals("")) {
					String url = intent.getDataString().trim();
					Feed feed = this.appContext.dataManager.getFeedByLink(url);
					if (feed == null) {
						feed = new Feed();
						// New feeds are put in category 0.
						feed.setCategoryId(0l);
						feed.setLink(url);
						// The sync for the new feed runs only if addFeed returns true, but the
						// feed-added toast is shown either way.
						if (this.appContext.dataManager.addFeed(feed)) {
							this.appContext.syncManager.updateFeed(feed.getFeedId(), false);
						}
						Toast.makeText(this.appContext, R.string.feed_added, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this.appContext, R.string.you_already_subscribed, Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception ex) {
			// A failure in the lookup, add or sync is logged and reported with a toast. Control
			// then still falls through to opening MainActivity.
			ErrorLogger.log(ex);
			Toast.makeText(this.appContext, R.string.cannot_add_feed, Toast.LENGTH_LONG).show();
		}

		this.startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}
}
