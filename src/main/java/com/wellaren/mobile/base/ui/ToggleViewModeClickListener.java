/*
 * Flips the stored view mode between Grid and List, then rebuilds and reloads the host's list. Any
 * mode other than Grid becomes Grid.
 */
package com.wellaren.mobile.base.ui;

import android.view.View;

import com.wellaren.mobile.manager.ViewMode;
import com.wellaren.mobile.util.ErrorLogger;

// Switches the article list between list and grid
final class ToggleViewModeClickListener implements View.OnClickListener {
	final FeedItemListActivity host;

	ToggleViewModeClickListener(FeedItemListActivity activity) {
		host = activity;
	}

	@Override
	public final void onClick(View view) {
		// Any failure is logged. The preference may already be switched when a later step throws.
		try {
			if (host.appContext.preferences.getViewMode() == ViewMode.Grid) {
				host.appContext.preferences.setViewMode(ViewMode.List);
			} else {
				host.appContext.preferences.setViewMode(ViewMode.Grid);
			}
			// Drops the old touch listener before setupViews, so the rebuilt views do not start
			// with it.
			host.listView.setOnTouchListener(null);
			host.touchListener = null;
			host.setupViews();
			host.refresh();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
