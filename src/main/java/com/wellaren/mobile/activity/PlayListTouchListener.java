package com.wellaren.mobile.activity;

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
			// gestures are ignored while the player is in state 4 or 3
			if (activity.app.screenSize == 4 || activity.app.screenSize == 3) {
				return false;
			}
			if (activity.gestureDetector.onTouchEvent((event))) {
				return true;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return false;
	}
}
