/*
 * Slider tab delegate that forwards every tab change to the main activity's handleTabChanged; the
 * new tab index is not passed on.
 */
package com.wellaren.mobile.activity;

import com.wellaren.mobile.view.tabview.ScrollableTabActivity;

final class MainTabChangeListener extends ScrollableTabActivity.SliderBarActivityDelegate
{

	final MainActivity activity;

	MainTabChangeListener(MainActivity mainactivity)
	{
		super();
		activity = mainactivity;
	}

	@Override
	protected final void onTabChanged(int i)
	{
		activity.handleTabChanged();
	}
}
