/*
 * Flips the read flag of the list item at a given position. onPreExecute runs on the UI thread,
 * fetches the item and recolors its title to the state it is about to get. doInBackground inverts
 * the flag on the item and in the database, and onPostExecute updates the title bar and redraws
 * the list.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.manager.ViewMode;

final class ToggleReadTask extends AsyncTask {
    private FeedItem feedItem;
    final FeedItemListActivity host;

    private int position;

    public ToggleReadTask(FeedItemListActivity activity, int position) {
        host = activity;
        this.position = position;
    }

    /**
     * If no item was found, feedItem is null and the resulting exception is only logged, so
     * nothing is stored.
     */
    private Void toggleReadStatus() {
        try {
            if (feedItem.getIsRead()) {
                feedItem.setIsRead(false);
                host.appContext.dataManager.setFeedItemRead(feedItem, false);
            } else {
                feedItem.setIsRead(true);
                host.appContext.dataManager.setFeedItemRead(feedItem, true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return toggleReadStatus();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        try {
            feedItem = host.getItemAt(position);

            if (feedItem != null) {
                View view = host.getViewAt(position);
                TextView titleTextView = (TextView) view.findViewById(R.id.TextViewTitle);

                // change title color
                if (host.appContext.preferences.getViewMode() == ViewMode.Grid) {
                    // The negated flag is passed because the title is drawn for the new state
                    // before the background toggle runs; grid and list layouts take the title view
                    // in different parameter slots.
                    host.appContext.viewHelper.applyReadState(!(feedItem.getIsRead()), null, null, null, null, null,
                            titleTextView, null, null);
                } else {
                    host.appContext.viewHelper.applyReadState(!(feedItem.getIsRead()), titleTextView, null, null, null, null,
                            null, null, null);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        host.updateTitleBar();
        host.refreshView();
    }

}
