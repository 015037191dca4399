package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

/**
 * Toggles the current item's enclosure download request off the UI thread, then updates the
 * enclosure icon on the selected page.
 */
final class EnclosureDownloadTask extends AsyncTask {
	final FeedItemDetailActivity activity;

	EnclosureDownloadTask(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Pending goes back to None and None goes to Pending. Any other status, such as
		// DownloadCompleted, is left unchanged.
		try {
			//if this enclosure is already downloaded nothing to do here
			if (activity.currentItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending) {
				activity.currentItem.setEnclosureStatus(FeedItem.EnclosureStatusEnum.None);
				activity.appContext.dataManager.updateEnclosureStatus(activity.currentItem.getFeedItemId(), FeedItem.EnclosureStatusEnum.None);
			} else if (activity.currentItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.None) {
				activity.currentItem.setEnclosureStatus(FeedItem.EnclosureStatusEnum.DownloadPending);
				activity.appContext.dataManager.updateEnclosureStatus(activity.currentItem.getFeedItemId(), FeedItem.EnclosureStatusEnum.DownloadPending);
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
			//get the reference of the download image view from the selected page
			ImageView btnEnclosureDownload = (ImageView) activity.viewFlow.getSelectedView().findViewById(R.id.btnEnclosureDownload);
			//...and set the icon based on the enclosure status
			if (activity.currentItem.getEnclosureLink() != null) {
				if (activity.currentItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadCompleted) {
					btnEnclosureDownload.setImageResource(R.drawable.enclosure_download_completed);
					btnEnclosureDownload.setVisibility(View.VISIBLE);
				} else if (activity.currentItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending) {
					// The queued toast shows only when this press left the status as pending.
					Toast.makeText(activity.appContext, R.string.enclosure_download_queued, Toast.LENGTH_LONG).show();
					btnEnclosureDownload.setImageResource(R.drawable.enclosure_download_queued);
					btnEnclosureDownload.setVisibility(View.VISIBLE);
				} else {
					btnEnclosureDownload.setVisibility(View.GONE);
				}
			} else {
				// With no enclosure link there is nothing to download, so the button is hidden
				// whatever the status.
				btnEnclosureDownload.setVisibility(View.GONE);
			}

			FeedItemDetailActivity.hideProgress(activity);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
