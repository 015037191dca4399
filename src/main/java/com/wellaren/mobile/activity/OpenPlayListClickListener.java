/*
 * Opens the play list screen on each click with an explicit intent, without changing playback
 * state.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.view.View;

final class OpenPlayListClickListener implements View.OnClickListener {
	final FeedItemDetailActivity activity;

	OpenPlayListClickListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PlayListActivity.class);
		activity.startActivity(intent);
	}
}
