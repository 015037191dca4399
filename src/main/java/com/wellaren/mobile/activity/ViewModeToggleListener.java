/*
 * Each click switches the static list mode between PlayList and Podcast, sets the toggle image to
 * match the new mode, and reloads the list through the activity.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.ImageView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

final class ViewModeToggleListener implements View.OnClickListener {
	final PlayListActivity activity;
	final ImageView imageView;

	ViewModeToggleListener(PlayListActivity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}
	
	@Override
	public final void onClick(View v) {
		try {
			if (PlayListActivity.listType == PlayListMode.PlayList) {
				// listType is static, so the new mode is also seen by every other reader of the
				// field, such as LoadItemsTask and PlayListItemClickListener.
				PlayListActivity.listType = PlayListMode.Podcast;
				imageView.setImageResource(R.drawable.toggle_podcast);
				activity.loadPlayList();
			}
			else {
				PlayListActivity.listType = PlayListMode.PlayList;
				imageView.setImageResource(R.drawable.toggle_playlist);
				activity.loadPlayList();
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
