package com.wellaren.mobile.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wellaren.mobile.context.ApplicationContext;

// Per-activity hooks: register in onCreate (before the content view is set: applies the theme), onPause.
// As the application's lifecycle callbacks it also themes the screens that do not register.
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

	private final ApplicationContext appContext;

	public LifecycleManager(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	public void register(Activity activity) {
		appContext.themeManager.register(activity);
	}

	public void onPause() {
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		ThemeManager.applyTheme(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
