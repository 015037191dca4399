/*
 * Shows the feed item list limited to unread items and records a page view under a fixed name.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.ui.FeedItemListActivity;
import com.wellaren.mobile.context.FeedListType;

public class UnreadActivity extends FeedItemListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// listType is assigned before super.onCreate, so the value is already set during the base
		// class's onCreate. appContext is read only afterwards.
		this.listType = FeedListType.Unread;
		super.onCreate(savedInstanceState);

		// Send it to analytics tracker
		appContext.analyticsManager.trackPageView("FeedArticleListUnread");
	}
}
