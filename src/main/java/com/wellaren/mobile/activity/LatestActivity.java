/*
 * Opens the shared feed item list with the Latest list type, assigned before super.onCreate runs,
 * and then records a page view.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.ui.FeedItemListActivity;
import com.wellaren.mobile.context.FeedListType;

public class LatestActivity extends FeedItemListActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		listType = FeedListType.Latest;
		super.onCreate(savedInstanceState);
		appContext.analyticsManager.trackPageView("FeedArticleListLatest");
	}

}
