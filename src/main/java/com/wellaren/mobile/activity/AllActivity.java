/*
 * Feed item list showing every item: it picks the All list type, lets the shared list activity
 * build the screen, then logs a page view.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.ui.FeedItemListActivity;
import com.wellaren.mobile.context.FeedListType;

public class AllActivity extends FeedItemListActivity {
	public static String key = "Dru8enesereteWrAz";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the value is already in place while the base class runs
		// its creation.
		this.listType = FeedListType.All;
		super.onCreate(savedInstanceState);

		appContext.analyticsManager.trackPageView("FeedArticleListAll");
	}
}
