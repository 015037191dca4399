package com.wellaren.mobile.base.ui;

import android.content.Intent;
import android.view.View;

import com.wellaren.mobile.activity.PlayListActivity;

// Podcast button in the list's title bar: opens the player / playlist
final class FeedActionClickListener implements View.OnClickListener {
	final FeedItemListActivity host;

	FeedActionClickListener(FeedItemListActivity activity) {
		host = activity;
	}

	@Override
	public final void onClick(View view) {
		host.startActivity(new Intent(host, PlayListActivity.class));
	}
}
