/*
 * Toggles whether a list item's enclosure is queued for download. onPreExecute runs on the UI
 * thread, looks up the item at the given position and adjusts its enclosure icon. doInBackground
 * flips the stored status between None and DownloadPending. onPostExecute updates the title bar,
 * shows a toast when the item is now queued, and redraws the list. The feedItem field carries the
 * item from the first step to the later ones.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

final class EnclosureDownloadTask extends AsyncTask {
    private FeedItem feedItem;
    final FeedItemListActivity host;

    private int position;

    public EnclosureDownloadTask(FeedItemListActivity activity, int position) {
        host = activity;
        this.position = position;
    }

    private Void toggleEnclosureDownload() {
        try {
            // Items whose download has completed are left untouched, and a null item makes the
            // background step do nothing.
            if (feedItem != null && feedItem.getEnclosureStatus() != FeedItem.EnclosureStatusEnum.DownloadCompleted) {
                if (feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending) {
                    feedItem.setEnclosureStatus(FeedItem.EnclosureStatusEnum.None);
                    host.appContext.dataManager.updateEnclosureStatus(feedItem.getFeedItemId(), FeedItem.EnclosureStatusEnum.None);
                } else {
                    feedItem.setEnclosureStatus(FeedItem.EnclosureStatusEnum.DownloadPending);
                    host.appContext.dataManager.updateEnclosureStatus(feedItem.getFeedItemId(), FeedItem.EnclosureStatusEnum.DownloadPending);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return toggleEnclosureDownload();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        try {
            feedItem = host.getItemAt(position);
            if (feedItem != null) {
                View view = host.getViewAt(position);
                ImageView imageView = (ImageView) view.findViewById(R.id.ImageViewEnclosure);
                // The icon is set from the status before the toggle: an item that is already
                // pending has its icon hidden, and any other item gets the download icon.
                if (feedItem.getEnclosureLink() != null) {
                    imageView.setVisibility(View.VISIBLE);
                    if (feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending)
                        imageView.setVisibility(View.GONE);
                    else
                        imageView.setImageResource(R.drawable.action_download);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        host.updateTitleBar();
        if (feedItem != null && feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending)
            Toast.makeText(host.appContext, R.string.enclosure_added_to_download_queue,
                    Toast.LENGTH_LONG).show();

        host.refreshView();
    }
}
