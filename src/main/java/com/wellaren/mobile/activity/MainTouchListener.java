/*
 * Passes touch events to the main activity's gesture detector, except on large and extra-large
 * screen layouts.
 */
package com.wellaren.mobile.activity;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

final class MainTouchListener
	implements android.view.View.OnTouchListener
{

	final MainActivity activity;
	MainTouchListener(MainActivity mainactivity)
	{
		super();
		activity = mainactivity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		// Because of short-circuit evaluation, large and xlarge layouts return false before the
		// detector sees the event, so double-tap full screen works only on the other sizes.
		return activity.appContext.screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE && activity.appContext.screenSize != Configuration.SCREENLAYOUT_SIZE_LARGE && activity.gestureDetector.onTouchEvent(motionevent);
	}
}
