/*
 * An unread variant built on the gesture item base activity, reporting the same page name as the
 * list version.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.ui.GestureItemActivity;
import com.wellaren.mobile.context.FeedListType;

public class UnreadExActivity extends GestureItemActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// listType is assigned before super.onCreate, so the Unread type is already set while the
		// base class initialises.
		this.listType = FeedListType.Unread;
		super.onCreate(savedInstanceState);

		// Send it to analytics tracker
		appContext.analyticsManager.trackPageView("FeedArticleListUnread");
	}
}
