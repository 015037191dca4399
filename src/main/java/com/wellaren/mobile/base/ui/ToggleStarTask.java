package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.manager.ViewMode;

/**
 * Flips the starred flag; starring can also mark the item unread when the preference asks for it.
 */
final class ToggleStarTask extends AsyncTask {
    private FeedItem feedItem;
    final FeedItemListActivity host;

    private int position;

    public ToggleStarTask(FeedItemListActivity activity, int position) {
        host = activity;
        this.position = position;
    }

    private Void toggleStarStatus() {
        try {
            if (feedItem != null) {
                if (feedItem.getIsStar()) {
                    feedItem.setIsStar(false);
                    host.appContext.dataManager.setFeedItemStarred(feedItem.getFeedItemId(), false);
                } else {
                    feedItem.setIsStar(true);
                    host.appContext.dataManager.setFeedItemStarred(feedItem.getFeedItemId(), true);

                    // Applied only when starring, never when unstarring.
                    if (host.appContext.preferences.isMarkUnreadOnStar()) {
                        feedItem.setIsRead(false);
                        host.appContext.dataManager.setFeedItemRead(feedItem, false);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return toggleStarStatus();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        try {
            feedItem = host.getItemAt(position);

            if (feedItem != null) {
                View view = host.getViewAt(position);
                ImageView imageView = (ImageView) view.findViewById(R.id.ImageViewStar);

                // Reads the state before the toggle, so the icon shows the state about to be
                // saved.
                if (feedItem.getIsStar()) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }

                // Mirrors the background rule: a read item about to be starred, with the
                // preference on, is shown unread at once.
                if (!feedItem.getIsStar() && feedItem.getIsRead() == true && (host.appContext.preferences.isMarkUnreadOnStar())) {
                    TextView titleTextView = (TextView) view.findViewById(R.id.TextViewTitle);

                    // change title color
                    if (host.appContext.preferences.getViewMode() == ViewMode.Grid) {
                        host.appContext.viewHelper.applyReadState(false, null, null, null, null, null, titleTextView, null,
                                null);
                    } else {
                        host.appContext.viewHelper.applyReadState(false, titleTextView, null, null, null, null, null, null, null);
                    }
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
        host.refreshView();
    }
}
