/*
 * Gesture-driven podcast view: sets the Podcast list type before the inherited onCreate runs, then
 * records a page view.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.ui.GestureItemActivity;
import com.wellaren.mobile.context.FeedListType;

public class PodcastExActivity extends GestureItemActivity {

    @Override
    protected void onCreate(Bundle b) {

        listType = FeedListType.Podcast;

        super.onCreate(b);

        appContext.analyticsManager.trackPageView("FeedArticleListPodcast");
    }

}
