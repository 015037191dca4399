/*
 * Runs one background sync and then calls refreshAutoUpdate. The refresh call is outside the try,
 * so it runs even when the sync throws.
 */
package com.wellaren.mobile.context;

import com.wellaren.mobile.util.ErrorLogger;

// Runs the automatic update, then schedules the next one
final class AutoUpdateRunnable implements Runnable {
	final ApplicationContext appContext;

	AutoUpdateRunnable(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	@Override
	public final void run() {
		try {
			appContext.syncManager.sync(false, true, false);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		appContext.refreshAutoUpdate();
	}
}
