/*
 * Gesture callbacks for the main activity. A double tap toggles full screen and saves the new
 * state in preferences; the direction of the toggle is decided from the stored preference, not
 * from the current window state.
 */
package com.wellaren.mobile.activity;

import android.view.MotionEvent;

final class MainGestureListener extends android.view.GestureDetector.SimpleOnGestureListener
{

	final MainActivity activity;

	MainGestureListener(MainActivity mainactivity)
	{
		super();
		activity = mainactivity;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent motionevent)
	{
		if(activity.appContext.preferences.isFullScreen())
		{
			activity.exitFullscreen();
			activity.appContext.preferences.setFullScreen(false);
		} else
		{
			activity.enterFullscreen();
			activity.appContext.preferences.setFullScreen(true);
		}
		return true;
	}

	@Override
	public final boolean onDown(MotionEvent motionevent)
	{
		// Returning true from onDown is required for GestureDetector to keep tracking the gesture
		// and report the double tap.
		return true;
	}
}
