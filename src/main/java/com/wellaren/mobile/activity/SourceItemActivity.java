/*
 * Item view for one feed or one category: takes the id from the intent extras, then runs the
 * inherited setup.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.ui.GestureItemActivity;
import com.wellaren.mobile.context.FeedListType;

public class SourceItemActivity extends GestureItemActivity {

	@Override
	protected void onCreate(Bundle b) {
		 listType = FeedListType.Source;
		 
		 Bundle extras = getIntent().getExtras();
	     // feed_id wins when both keys are present. With neither key, or no extras at all,
	     // finish() is called. That call only schedules closing, so super.onCreate still runs.
	     if(extras !=null) {
	         if (extras.containsKey("feed_id")) {
	        	 feedId = extras.getLong("feed_id");
	         }
	         else if (extras.containsKey("category_id")) {
	        	 categoryId = extras.getLong("category_id");
	         }
	         else {
	        	 finish();
	         }	         
	     }
	     else {
	    	 finish();
	     }
	     
	    super.onCreate(b);
	}
	   
}
