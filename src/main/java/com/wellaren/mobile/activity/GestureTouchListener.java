/*
 * Routes touches to the activity's gesture detector only on screens smaller than large. Returning
 * true consumes the event; returning false lets the view handle it.
 */
package com.wellaren.mobile.activity;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class GestureTouchListener implements View.OnTouchListener {
	final FeedItemDetailActivity activity;

	GestureTouchListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// On large and extra-large layouts the detector never sees the touch, so the
			// double-tap full-screen toggle cannot fire there.
			if (activity.appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || activity.appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				return false;
			} else if (activity.gestureDetector.onTouchEvent(event)) {
				return true; // Gesture was consumed, do not traverse down the
								// hierarchy.
			} else {
				return false; // Other operation. Proceed further down the
								// hierarchy.
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}
}
