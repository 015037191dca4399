/*
 * Each double tap toggles full-screen mode: the activity's layout is switched first, and the new
 * state is then stored in preferences.
 */
package com.wellaren.mobile.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.wellaren.mobile.util.ErrorLogger;

/**
 * Detects double taps
 */
final class PlayListDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
	final PlayListActivity activity;
	
	PlayListDoubleTapListener(PlayListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown makes the GestureDetector keep tracking the gesture, which it
		// needs before it can report a double tap.
		return true;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		boolean handled = true;

		try {
			if (activity.app.preferences.isFullScreen()) {
				activity.exitFullscreen();
				activity.app.preferences.setFullScreen(false);
			}
			else {
				activity.enterFullscreen();
				activity.app.preferences.setFullScreen(true);
			}
		} catch (Exception e1) {
			ErrorLogger.log(e1);
			// On failure the tap is reported as unhandled.
			handled = false;
		}
		
		return handled;
	}
}
