/*
 * Deletes the host's current feed in the background. onPreExecute calls prepare on the host,
 * doInBackground runs a DeleteFeedCallable inside a database transaction, and onPostExecute shows
 * a success or error toast and then refreshes the host. The result is a Boolean that is FALSE only
 * when the transaction throws.
 */
package com.wellaren.mobile.base.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.manager.DeleteFeedCallable;
import com.j256.ormlite.misc.TransactionManager;

final class DeleteFeedTask extends AsyncTask {
    final FeedItemListActivity host;

    DeleteFeedTask(FeedItemListActivity activity) {
        host = activity;
    }

    private Boolean deleteFeedAndItems() {
        try {
            DataManager dataManager = host.appContext.dataManager;
            Long feedId = host.feedId;
            // A null feed id skips the delete but still reports TRUE.
            if (feedId != null) {
                try {
                    // TransactionManager runs the callable in one transaction, so it either
                    // commits all of its database work or rolls all of it back when an exception
                    // escapes.
                    TransactionManager.callInTransaction(dataManager.dbHelper.getConnectionSource(),
                            new DeleteFeedCallable(dataManager, feedId));
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return Boolean.FALSE;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return Boolean.TRUE;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return deleteFeedAndItems();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        try {
            host.prepare();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            // The toast uses the application context, and refresh runs whether or not the delete
            // succeeded.
            Toast.makeText(host.appContext, Boolean.TRUE.equals(result) ? R.string.feed_deleted : R.string.error_occurred, Toast.LENGTH_LONG).show();
            host.refresh();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
