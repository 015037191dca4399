package com.wellaren.mobile.activity;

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
		return activity.appContext.screenSize != 4 && activity.appContext.screenSize != 3 && activity.gestureDetector.onTouchEvent(motionevent);
	}
}
