/*
 * Opens a feed item's enclosure. The background step marks a downloaded, unqueued enclosure as
 * queued and saves that. The UI step sends a downloaded video to an external viewer by its local
 * file path and other downloaded media to the playback manager and the play list screen. Anything
 * not stored locally is opened from its remote link after a toast. Finally, the queued indicator
 * on the selected page is shown or hidden from the item's queued state.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

final class EnclosureOpenTask extends AsyncTask {
	public FeedItem feedItem;
	public View itemView;
	final FeedItemDetailActivity activity;

	public EnclosureOpenTask(FeedItemDetailActivity activity, View itemView, FeedItem feedItem) {
		this.activity = activity;
		this.feedItem = feedItem;
		this.itemView = itemView;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		try {
			// Only completed downloads are queued, and the getIsQueued check avoids rewriting an
			// item that is already queued.
			if (feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadCompleted && feedItem.getIsQueued() == false) {
				feedItem.setIsQueued(true);
				activity.appContext.dataManager.setQueued(feedItem, feedItem.getIsQueued());
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		FeedItemDetailActivity.showProgress(activity);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		try {
			// Both the completed status and the file's presence under its MD5 key are required, so
			// a completed item whose file is gone falls through to the remote link.
			if (feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadCompleted && activity.appContext.fileManager.contains(feedItem.getEnclosureLinkMD5())) {
				// if file download is completed then launch that file
				if (feedItem.getEnclosureType().toLowerCase().contains("video")) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + activity.appContext.fileManager.getFilePath(feedItem.getEnclosureLinkMD5())),
							feedItem.getEnclosureType());
					activity.startActivity(intent);
				} else {
					// Check if same item feed is queued
					if (activity.appContext.playbackManager.getCurrentItem() == null || activity.appContext.playbackManager.getCurrentItem().getFeedItemId() != feedItem.getFeedItemId()
							|| activity.appContext.playbackManager.isPlaying() == false) {
						// Load queue
						activity.appContext.playbackManager.setItem(feedItem);
						activity.appContext.playbackManager.play();
					}

					// The play list screen opens in every non-video case. Playback is reloaded
					// with this item only when nothing is current, a different item is current, or
					// nothing is playing, so reopening an item that is already playing does not
					// restart it.
					Intent intent = new Intent(activity, PlayListActivity.class);
					activity.startActivity(intent);
				}
			} else {
				// if file not downloaded then notify user to download the file
				Toast.makeText(activity.appContext, R.string.please_download_enclosure, Toast.LENGTH_LONG).show();
				// Open the enclosure link directly if it is not downloaded
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(feedItem.getEnclosureLink().toString()), feedItem.getEnclosureType());
				activity.startActivity(intent);
			}

			// show the queued indicator only for queued enclosures
			ImageView btnEnclosureStatus;
			btnEnclosureStatus = (ImageView) activity.viewFlow.getSelectedView().findViewById(R.id.btnEnclosureStatus);

			if (feedItem.getEnclosureLink() != null) {
				btnEnclosureStatus.setVisibility(View.VISIBLE);

				if (feedItem.getIsQueued()) {
					btnEnclosureStatus.setVisibility(View.VISIBLE);
				} else {
					btnEnclosureStatus.setVisibility(View.GONE);
				}

			} else {
				btnEnclosureStatus.setVisibility(View.GONE);
			}

			FeedItemDetailActivity.hideProgress(activity);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
