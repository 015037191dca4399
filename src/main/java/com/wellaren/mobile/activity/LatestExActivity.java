/*
 * Opens the gesture-based item screen with the Latest list type, assigned before super.onCreate
 * runs, and then tracks the same page view name.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.ui.GestureItemActivity;
import com.wellaren.mobile.context.FeedListType;

public class LatestExActivity extends GestureItemActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		listType = FeedListType.Latest;
		super.onCreate(savedInstanceState);
		appContext.analyticsManager.trackPageView("FeedArticleListLatest");
	}

}
