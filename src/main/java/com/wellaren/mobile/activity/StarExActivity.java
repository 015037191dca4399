/*
 * Gesture-driven starred view: sets the Star list type before the inherited onCreate runs, then
 * records a page view.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.ui.GestureItemActivity;
import com.wellaren.mobile.context.FeedListType;

public class StarExActivity extends GestureItemActivity {

	@Override
	protected void onCreate(Bundle b) {
		listType = FeedListType.Star;

        super.onCreate(b);

        this.appContext.analyticsManager.trackPageView("FeedArticleListStar");
	}

}
