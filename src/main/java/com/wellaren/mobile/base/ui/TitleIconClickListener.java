package com.wellaren.mobile.base.ui;

import android.view.View;

// Search icon in the list's title bar
final class TitleIconClickListener implements View.OnClickListener {
	final FeedItemListActivity host;

	TitleIconClickListener(FeedItemListActivity activity) {
		host = activity;
	}

	@Override
	public final void onClick(View view) {
		host.onSearchRequested();
	}
}
