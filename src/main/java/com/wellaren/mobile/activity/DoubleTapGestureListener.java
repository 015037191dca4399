/*
 * Toggles full-screen mode on a double tap and saves the new state in preferences, reading the
 * stored flag to decide which way to switch.
 */
package com.wellaren.mobile.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.wellaren.mobile.util.ErrorLogger;

final class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

	final FeedItemDetailActivity activity;

	DoubleTapGestureListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returning true on down marks the touch as consumed, so the view keeps receiving the events
	 * that make up a double tap.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		try {
			if (activity.appContext.preferences.isFullScreen()) {
				activity.exitFullScreen();
				activity.appContext.preferences.setFullScreen(false);
			} else {
				activity.enterFullScreen();
				activity.appContext.preferences.setFullScreen(true);
			}
			return true;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}
}
