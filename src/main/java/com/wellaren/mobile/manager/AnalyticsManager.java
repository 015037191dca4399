package com.wellaren.mobile.manager;

import com.google.android.gms.analytics.Tracker;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

// Records page views through the Google Analytics tracker.
// This build has a single tracker; secondaryTracker stays null.
public class AnalyticsManager {

	public Tracker tracker;
	public Tracker secondaryTracker;

	public AnalyticsManager(ApplicationContext appContext) {
		tracker = new Tracker();
		tracker.set("&an", appContext.getPackageName());
	}

	public void trackPageView(String screen) {
		try {
			tracker.set("&cd", screen);
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			tracker.send(hit);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
