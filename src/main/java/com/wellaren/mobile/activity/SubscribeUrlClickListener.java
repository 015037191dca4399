/*
 * Subscribes to the URL typed into the activity's text field. A link that exactly equals an
 * existing feed's link is rejected with a toast. Otherwise a new Feed is added through the data
 * manager and the activity finishes with result code 1.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

final class SubscribeUrlClickListener implements View.OnClickListener {
	final ManageSourceUrlActivity activity;

	SubscribeUrlClickListener(ManageSourceUrlActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		EditText url = (EditText)activity.findViewById(R.id.manage_source_url_url);
		try {
			String link = url.getText().toString();
			// Reject links that are already subscribed
			for (Feed f:activity.appContext.dataManager.getFeeds()) {
				// Plain equals, so links that differ only in case or a trailing slash count as
				// new. A stored feed with a null link throws here and shows the failure toast.
				if (f.getLink().equals(link)) {
					Toast.makeText(v.getContext(), R.string.you_already_subscribed, Toast.LENGTH_LONG).show();
					return;
				}
			}
			Feed feed = new Feed();
			feed.setLink(link);
			// A new feed is saved only when the link reads back non-null; otherwise the activity
			// stays open with no message.
			if (feed.getLink() != null) {
				activity.appContext.dataManager.addFeed(feed);
				activity.setResult(1);
				activity.finish();
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
			Toast.makeText(v.getContext(), R.string.cannot_add_feed, Toast.LENGTH_LONG).show();
		}
	}
}
