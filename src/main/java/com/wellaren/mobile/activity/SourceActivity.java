/*
 * Feed source list that only adds a page-view record after the inherited setup has run.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.ui.FeedListActivity;

public class SourceActivity extends FeedListActivity  {

	@Override
	protected void onCreate(Bundle b) {
	    super.onCreate(b);
	    
	    this.applicationContext.analyticsManager.trackPageView("FeedListSource");
	}
	   
}
