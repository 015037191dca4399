/*
 * In PlayList mode a tapped item starts playing at its position; in the other mode it is added to
 * the play list. In both cases the adapter is notified and the title is refreshed, and any failure
 * is logged.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

final class PlayListItemClickListener implements AdapterView.OnItemClickListener {
	final PlayListActivity activity;
	
	PlayListItemClickListener(PlayListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		try {
			if (PlayListActivity.listType == PlayListMode.PlayList) {
				activity.playItem(pos);
			}
			else {
				FeedItem feedItem = activity.feedItemAdapter.getItem(pos);
				activity.addToPlayList(feedItem);
			}
			activity.feedItemAdapter.notifyDataSetChanged();
			activity.updateTitle();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
