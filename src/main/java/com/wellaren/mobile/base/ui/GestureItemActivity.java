package com.wellaren.mobile.base.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

/**
 * Item list screen with a double-tap full-screen toggle on the header and menu actions for
 * playlist, read filter, archiving, bulk read state, deleting and full screen.
 */
public class GestureItemActivity extends FeedItemListActivity {
    GestureDetector gestureDetector;
    private View.OnTouchListener headerTouchListener = new ItemTouchListener(this);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created before the header listener is attached, because ItemTouchListener forwards
        // events to this field.
        gestureDetector = new GestureDetector(this, new DoubleTapListener(this));

        RelativeLayout headerLayout = (RelativeLayout) this.findViewById(R.id.HeadLinearLayout);
        headerLayout.setOnTouchListener(headerTouchListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.itemAddToPlayList) {
                Toast.makeText(this.appContext, R.string.added_to_playlist, Toast.LENGTH_LONG).show();
                // With a feed open only its items are added; otherwise the whole list is added.
                if (feedId != null)
                    this.appContext.playList.addFeed(feedId, true);
                else
                    this.appContext.playList.addAll(false, true, true);
            }

            else if (item.getItemId() == R.id.itemRemoveFromPlayList) {
                this.appContext.playList.clear();
                Toast.makeText(this, getString(R.string.removed_from_playlist), Toast.LENGTH_LONG).show();
            }
            else if (item.getItemId() == R.id.itemShowAllItems) {
                appContext.preferences.setShowUnreadOnly(false);
                refresh();
            } else if (item.getItemId() == R.id.itemShowOnlyUnreadItems) {
                appContext.preferences.setShowUnreadOnly(true);
                refresh();
            } else if (item.getItemId() == R.id.itemArchive) {
                confirmArchive();
            } else if (item.getItemId() == R.id.itemMarkAllRead) {
                this.confirmMarkAllRead();
            } else if (item.getItemId() == R.id.itemMarkAllUnread) {
                this.confirmMarkAllUnread();
            } else if (item.getItemId() == R.id.itemDeleteAll) {
                this.confirmDeleteAll();
            } else if (item.getItemId() == R.id.itemFullScreen) {
                this.enableFullscreen();
                appContext.preferences.setFullScreen(true);
                Toast.makeText(this, R.string.auto_fetch_toast, Toast.LENGTH_LONG).show();
            }
            else if (item.getItemId() == R.id.itemNonFullScreen) {
                disableFullscreen();
                appContext.preferences.setFullScreen(false);
                Toast.makeText(this, R.string.auto_fetch_toast, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        // Always reports the selection handled, including unmatched ids and after a caught
        // exception.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem ShowAllItems = menu.findItem(R.id.itemShowAllItems);
        MenuItem ShowOnlyUnreadItems = menu.findItem(R.id.itemShowOnlyUnreadItems);
        ShowAllItems.setEnabled(true);
        ShowOnlyUnreadItems.setEnabled(true);

        // Only the option that would change the current filter is shown.
        if (appContext.preferences.isShowUnreadOnly()) {
            ShowAllItems.setVisible(true);
            ShowOnlyUnreadItems.setVisible(false);
        } else {
            ShowAllItems.setVisible(false);
            ShowOnlyUnreadItems.setVisible(true);
        }
        // delete all (trash)
        MenuItem itemDeleteAll = menu.findItem(R.id.itemDeleteAll);
        // Delete-all works on a specific feed, so it is hidden when no feedId is set.
        if (this.feedId == null) {
            itemDeleteAll.setVisible(false);
        } else {
            itemDeleteAll.setVisible(true);
        }

        // if any items in playlist
        MenuItem itemAdd = menu.findItem(R.id.itemAddToPlayList);
        MenuItem itemRemove = menu.findItem(R.id.itemRemoveFromPlayList);
        // Once the playlist holds anything, only clearing it is offered instead of adding.
        if (this.appContext.getPlayListCount() > 0) {
            itemAdd.setVisible(false);
            itemRemove.setVisible(true);
        } else {
            itemAdd.setVisible(true);
            itemRemove.setVisible(false);
        }

        try {
            MenuItem itemFullScreen = menu.findItem(R.id.itemFullScreen);
            MenuItem itemNonFullScreen = menu.findItem(R.id.itemNonFullScreen);
            // Skipped when either full-screen entry is absent from the menu.
            if (itemFullScreen != null && itemNonFullScreen != null) {
                // Large and extra-large screens get neither option, matching ItemTouchListener,
                // which ignores gestures there.
                if (this.appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || this.appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    itemFullScreen.setVisible(false);
                    itemNonFullScreen.setVisible(false);
                } else if (appContext.preferences.isFullScreen()) {
                    itemFullScreen.setVisible(false);
                    itemNonFullScreen.setVisible(true);
                } else {
                    itemFullScreen.setVisible(true);
                    itemNonFullScreen.setVisible(false);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
