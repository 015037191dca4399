/*
 * Passes touches to the activity's gesture detector, except on large and extra-large screen
 * layouts, where it returns false at once.
 */
package com.wellaren.mobile.activity;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class PlayListTouchListener implements View.OnTouchListener {
	final PlayListActivity activity;

	PlayListTouchListener(PlayListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		try {
			// gestures are ignored on large and extra-large screens
			if (activity.app.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || activity.app.screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				return false;
			}
			if (activity.gestureDetector.onTouchEvent((event))) {
				return true;
			}
		} catch (Exception e) {
			// Errors are logged and the touch is reported as unhandled.
			ErrorLogger.log(e);
		}
		return false;
	}
}
