/*
 * Shows either the playback queue or the podcast list in a touch list, and lets the user play,
 * queue, download, mark, delete and open episodes. onCreate wires views and listeners, initializes
 * the playback manager and starts the first LoadItemsTask. onResume attaches the playback manager
 * to this activity and onPause detaches it. Menu and click actions each start a small async task
 * that is given this activity. beginLoading and endLoading share a counter that keeps the progress
 * bar up until every load has ended, and the static listType decides which list is loaded and how
 * the title reads.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.PlayListAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.RepeatMode;
import com.wellaren.mobile.context.ToggleState;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.manager.PlaybackManager;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.TouchListView;

import java.util.List;

public class PlayListActivity extends Activity {

    /**
     * Built at construction with a reference to this activity, then attached in onCreate to the
     * full-screen frame.
     */
    private View.OnTouchListener touchListener = new PlayListTouchListener(this);

    ApplicationContext app;

    TextView titleView;

    TouchListView listView;

    public PlayListAdapter feedItemAdapter;

    protected SeekGestureListener mDetector;

    GestureDetector gestureDetector;

    List<FeedItem> feedItems;

    /**
     * Static, so one mode is shared by every instance in the process. onCreate resets it to
     * PlayList, the mode button flips it, and the back key returns from Podcast to PlayList.
     */
    public static PlayListMode listType;

    /**
     * Counts loads begun but not yet ended. beginLoading raises it and endLoading lowers it,
     * resetting any negative value to zero.
     */
    int loadingCount = 0;

    boolean pendingRefresh = false;

    /**
     * Created at construction and handed to the list view in onCreate, so rows dropped after
     * dragging are handled by PlayListDropListener.
     */
    private TouchListView.DropListener dropListener = new PlayListDropListener(this);

    int lastPosition = 0;

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with attach(this) in onResume. A failure here is logged so that pausing never
            // throws.
            app.playbackManager.detach();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        // The application context is read and the activity registered with the lifecycle manager
        // before super.onCreate. Registration therefore happens even if the setup below fails.
        app = (ApplicationContext) this.getApplicationContext();
        app.lifecycleManager.register(this);

        super.onCreate(b);

        // Any exception during setup is logged and the activity finishes instead of staying on a
        // half-built screen.
        try {
            setContentView(R.layout.playlist_layout);

            getWindow().setFormat(android.graphics.PixelFormat.RGBA_8888);

            titleView = (TextView) findViewById(R.id.title_text_view);
            TextView pDate = (TextView) findViewById(R.id.play_list_item_pubdate_text_view);
            pDate.setVisibility(View.GONE);
            FrameLayout progressFrame = (FrameLayout) findViewById(R.id.play_list_progress_frame);
            // Touches on the progress frame go to a seek listener rather than to the list.
            progressFrame.setOnTouchListener(new PlayListSeekTouchListener(this));

            mDetector = new SeekGestureListener(this, this);
            // Every creation starts in playlist mode, overriding any value an earlier instance
            // left in the static field.
            listType = PlayListMode.PlayList;
            ImageView split = (ImageView) findViewById(R.id.play_list_split1);
            ImageView split2 = (ImageView) findViewById(R.id.play_list_split2);
            split.setVisibility(View.VISIBLE);
            split2.setVisibility(View.VISIBLE);

            listView = (TouchListView) findViewById(R.id.play_list_list_view);
            listView.setDropListener(dropListener);
            // A long-press on a row opens the menu built in onCreateContextMenu.
            registerForContextMenu(listView);

            // A failure while wiring the mode button or the row clicks is logged, and the rest of
            // setup still runs.
            try {
                // The split1 image shown above also serves as the button that toggles between
                // playlist and podcast mode.
                ImageView viewMode = (ImageView) findViewById(R.id.play_list_split1);
                viewMode.setOnClickListener(new ViewModeToggleListener(this, viewMode));
                listView.setOnItemClickListener(new PlayListItemClickListener(this));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            // Initialized here in onCreate, which the lifecycle runs before onResume attaches this
            // activity to the manager.
            app.playbackManager.initialize();
            gestureDetector = new GestureDetector(PlayListActivity.this, new PlayListDoubleTapListener(this));
            try {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.play_list_full_screen_frame);
                layout.setOnTouchListener(touchListener);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            // The first load runs asynchronously through LoadItemsTask.
            loadPlayList();

            // The notice appears while the preference reports it unshown; this method never sets
            // that flag itself. Pressing OK opens the settings screen.
            if (!app.preferences.isSettingsNoticeShown()) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(R.string.NewSettingsTitle);
                dialog.setMessage(getString(R.string.NewSettingsMessage));
                dialog.setButton(getString(R.string.Ok), new ClearDialogClickListener(this));
                dialog.show();
            }

            app.analyticsManager.trackPageView("PlayList");
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            finish();
        }
    }

    @Override
    protected void onResume() {

        // The fullscreen flags are applied before super.onResume, so a change made in settings
        // takes effect when the user returns here.
        if (app.preferences.isFullScreen()) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
        super.onResume();

        try {
            app.playbackManager.attach(this);
            // The adapter is null until a load has produced it. Otherwise its rows are redrawn so
            // they show the current state on return.
            if (feedItemAdapter != null)
                feedItemAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Sets FLAG_FULLSCREEN through the window attributes and adds the no-limits and in-screen
     * layout flags. exitFullscreen clears the same three flags.
     */
    final void enterFullscreen() {
        try {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    final void exitFullscreen() {
        try {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

            FeedItem feedItem = feedItemAdapter.getItem(info.position);
            if (feedItem.getTitle() != null) {
                menu.setHeaderTitle(feedItem.getTitle());
            }
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.contex_menu_play_list, menu);
            if (feedItem.getEnclosureLink() == null) {
                menu.removeItem(R.id.context_menu_play_list_download);
                menu.removeItem(R.id.context_menu_play_list_already_downloaded);
                menu.removeItem(R.id.context_menu_play_list_download_completed);
                menu.removeItem(R.id.context_menu_play_list_play);
            } else if (feedItem.getEnclosureStatus() == EnclosureStatusEnum.DownloadCompleted) {
                menu.removeItem(R.id.context_menu_play_list_download);
                menu.removeItem(R.id.context_menu_play_list_already_downloaded);
            } else {
                menu.removeItem(R.id.context_menu_play_list_download_completed);
                if (feedItem.getEnclosureStatus() == EnclosureStatusEnum.DownloadPending) {
                    menu.removeItem(R.id.context_menu_play_list_download);
                    menu.removeItem(R.id.context_menu_play_list_play);
                } else {
                    menu.removeItem(R.id.context_menu_play_list_already_downloaded);
                    menu.removeItem(R.id.context_menu_play_list_play);
                }
            }
            // A queued item offers only removal, and an unqueued one offers only adding.
            if (feedItem.getIsQueued()) {
                menu.removeItem(R.id.context_menu_play_list_add_to_play_list);
            } else {
                menu.removeItem(R.id.context_menu_play_list_remove_from_play_list);
            }
            // For the item now held by the playback manager, both queue entries are hidden,
            // overriding the rule above.
            if (app.playbackManager.getCurrentItem() != null && app.playbackManager.getCurrentItem().getFeedItemId().equals(feedItem.getFeedItemId())) {
                menu.removeItem(R.id.context_menu_play_list_remove_from_play_list);
                menu.removeItem(R.id.context_menu_play_list_add_to_play_list);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

        try {
            if (item.getItemId() == R.id.context_menu_play_list_mark_as_read) {
                markItemRead(info.position);
                result = true;
            } else if (item.getItemId() == R.id.context_menu_play_list_download) {
                downloadEnclosure(info.position);
                result = true;
            } else if (item.getItemId() == R.id.context_menu_play_list_download_completed) {
                downloadItem(info.position);
                result = true;
            } else if (item.getItemId() == R.id.context_menu_play_list_already_downloaded) {
                downloadEnclosure(info.position);
                result = true;
            } else if (item.getItemId() == R.id.context_menu_play_list_cancel_download) {
                deleteItem(info.position);
                result = true;
            } else if (item.getItemId() == R.id.context_menu_play_list_play) {
                playItem(info.position);
                result = true;
            } else if (item.getItemId() == R.id.context_menu_play_list_open) {
                openEnclosure(info.position);
                result = true;
            } else if (item.getItemId() == R.id.context_menu_play_list_open_local) {
                openLocalEnclosure(info.position);
                result = true;
            } else if (item.getItemId() == R.id.context_menu_play_list_add_to_play_list) {
                addItemToPlayList(info.position);
                result = true;
            } else if (item.getItemId() == R.id.context_menu_play_list_remove_from_play_list) {
                addItemToPlayList(info.position);
                result = true;
            } else {
                result = super.onContextItemSelected(item);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            if (item.getItemId() == R.id.menu_play_list_clear_play_list) {
                new ClearPlayListTask(PlayListActivity.this).execute();
            } else if (item.getItemId() == R.id.menu_play_list_repeat_on) {
                Toast.makeText(app, R.string.RepeatPlaylist, Toast.LENGTH_LONG).show();
                app.syncManager.sync(false, true, true);
            } else if (item.getItemId() == R.id.menu_play_list_repeat_off) {
                app.syncManager.cancel();
                Toast.makeText(this, getString(R.string.RepeatOff), Toast.LENGTH_LONG).show();
            } else if (item.getItemId() == R.id.menu_play_list_shuffle) {
                try {
                    CharSequence[] items = getResources().getTextArray(R.array.toggles);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.Shuffle));
                    // Preselects the stored shuffle index; the selection is passed to
                    // PlayListShuffleDialogListener.
                    builder.setSingleChoiceItems(items, app.preferences.getShuffleIndex(), new PlayListShuffleDialogListener(this));

                    AlertDialog alert = builder.create();

                    alert.show();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            } else if (item.getItemId() == R.id.menu_play_list_repeat) {
                try {
                    CharSequence[] items = getResources().getTextArray(R.array.repeat);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.Repeat));
                    // Preselects the stored repeat index; the selection is passed to
                    // PlayListRepeatDialogListener.
                    builder.setSingleChoiceItems(items, app.preferences.getRepeatIndex(), new PlayListRepeatDialogListener(this));

                    AlertDialog alert = builder.create();

                    alert.show();

                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            } else if (item.getItemId() == R.id.menu_play_list_sleep_timer) {
                // An active sleep timer is cancelled at once with zero minutes. Otherwise
                // SleepTimerActivity is opened with request code 20.
                if (app.playbackManager.isSleepTimerActive()) {
                    app.playbackManager.setSleepTimer(false, 0);
                    Toast.makeText(app, R.string.SleepTimerCanceled, Toast.LENGTH_LONG).show();
                } else {
                    Intent i = new Intent(PlayListActivity.this, SleepTimerActivity.class);
                    PlayListActivity.this.startActivityForResult(i, 20);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemRepeatOn = menu.findItem(R.id.menu_play_list_repeat_on);
        MenuItem itemRepeatOff = menu.findItem(R.id.menu_play_list_repeat_off);

        // Repeat-on and repeat-off are mutually exclusive: off shows only while at least one sync
        // is running.
        if (app.getRunningSyncCount() > 0) {
            itemRepeatOn.setVisible(false);
            itemRepeatOff.setVisible(true);
        } else {
            itemRepeatOn.setVisible(true);
            itemRepeatOff.setVisible(false);
        }

        MenuItem itemRepeat = menu.findItem(R.id.menu_play_list_repeat);
        if (app.preferences.getRepeatMode() == RepeatMode.RepeatPlaylist) {
            itemRepeat.setTitle(getString(R.string.Repeat) + " (" + getString(R.string.PlayList) + ")");
        } else if (app.preferences.getRepeatMode() == RepeatMode.RepeatPodcast) {
            itemRepeat.setTitle(getString(R.string.Repeat) + " (" + getString(R.string.Podcast) + ")");
        } else {
            itemRepeat.setTitle(getString(R.string.Repeat) + " (" + getString(R.string.Off) + ")");
        }
        MenuItem itemShuffle = menu.findItem(R.id.menu_play_list_shuffle);
        if (app.preferences.getShuffle() == ToggleState.On) {
            itemShuffle.setTitle(getString(R.string.Shuffle) + " (" + getString(R.string.On) + ")");
        } else {
            itemShuffle.setTitle(getString(R.string.Shuffle) + " (" + getString(R.string.Off) + ")");
        }
        MenuItem itemSleepTimer = menu.findItem(R.id.menu_play_list_sleep_timer);
        if (app.playbackManager.isSleepTimerActive()) {
            itemSleepTimer.setTitle(getString(R.string.SleepTimer) + " (" + getString(R.string.On) + ")");
        } else {
            itemSleepTimer.setTitle(getString(R.string.SleepTimer) + " (" + getString(R.string.Off) + ")");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is inflated once here; its per-state titles and visibility are set in
        // onPrepareOptionsMenu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu_play_list, menu);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean handled = false;
        // Back in Podcast mode switches to PlayList, reloads and consumes the key. In PlayList
        // mode, Back goes to the superclass as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (listType == PlayListMode.Podcast)) {
            ImageView view = (ImageView) findViewById(R.id.play_list_split1);
            listType = PlayListMode.PlayList;
            view.setImageResource(R.drawable.white_split);
            this.loadPlayList();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, msg);
        }
        return handled;
    }

    /**
     * The OK button on the first-run notice opens SettingsActivity with request code 63.
     */
    private class ClearDialogClickListener implements DialogInterface.OnClickListener {
        private final PlayListActivity activity;

        private ClearDialogClickListener(PlayListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 63);
        }
    }

    /**
     * Flips the static listType between PlayList and Podcast and reloads the list through the held
     * activity reference, logging any failure.
     */
    static final class ViewModeToggleListener implements View.OnClickListener {

        private final PlayListActivity activity;

        private final ImageView viewMode;

        private ViewModeToggleListener(PlayListActivity activity, ImageView viewMode) {

            this.activity = activity;
            this.viewMode = viewMode;
        }

        @Override
        public void onClick(View v) {
            try {
                if (activity.listType == PlayListMode.PlayList) {
                    activity.listType = PlayListMode.Podcast;
                    viewMode.setImageResource(R.drawable.white_split);
                    activity.loadPlayList();
                } else {
                    activity.listType = PlayListMode.PlayList;
                    viewMode.setImageResource(R.drawable.white_split);
                    activity.loadPlayList();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Looks up the row's FeedItem and starts MarkFeedItemReadTask; errors are logged.
     */
    private void markItemRead(int position) {
        try {
            FeedItem item = feedItemAdapter.getItem(position);
            new MarkFeedItemReadTask(this, item).execute();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private void downloadItem(int position) {
        try {
            FeedItem feedItem = feedItemAdapter.getItem(position);
            new DownloadItemTask(this, feedItem).execute();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * A null item is ignored. isDeleted is set before the task starts, so a second cancel on the
     * same item starts no further RemoveFeedItemTask.
     */
    private void deleteItem(int position) {
        try {
            FeedItem item = feedItemAdapter.getItem(position);

            if (item != null) {
                if (!item.getIsDeleted()) {
                    item.setIsDeleted(true);
                    new RemoveFeedItemTask(PlayListActivity.this, item).execute();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Used by both the download and already-downloaded entries; it starts ToggleDownloadTask for
     * the row's item.
     */
    private void downloadEnclosure(int position) {
        try {
            FeedItem feedItem = feedItemAdapter.getItem(position);
            new ToggleDownloadTask(this, feedItem).execute();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Video enclosures go to an external viewer, and anything else goes to the playback manager.
     * For example, "Video/MP4" lowercases to contain "video", so a completed download whose MD5
     * file is present opens locally, and otherwise the remote link opens.
     */
    void playItem(int position) {
        try {
            FeedItem feedItem = feedItemAdapter.getItem(position);

            if (feedItem.getEnclosureType().toLowerCase().contains("video")) {
                if ((feedItem.getEnclosureStatus() == EnclosureStatusEnum.DownloadCompleted)
                        && app.fileManager.contains(feedItem.getEnclosureLinkMD5())) {
                    openLocalEnclosure(position);
                } else {
                    openEnclosure(position);
                }
            } else {
                try {
                    // Outside playlist mode, an unqueued item is queued before playback.
                    if (listType != PlayListMode.PlayList && !feedItem.getIsQueued()) {
                        addToPlayList(feedItem);
                    }

                    // Choosing the current item toggles it: a playing item pauses and the shared
                    // state is updated, while a stopped one is set again and played.
                    if ((app.playbackManager.getCurrentItem() != null) && (app.playbackManager.getCurrentItem().getFeedItemId().equals(feedItem.getFeedItemId()))) {
                        if (app.playbackManager.isPlaying()) {
                            app.playbackManager.pause();
                            PlaybackManager.updateState();
                        } else {
                            app.playbackManager.setItem(feedItem);
                            app.playbackManager.play();
                        }
                    } else {
                        app.playbackManager.setItem(feedItem);
                        app.playbackManager.play();
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Views the remote enclosure link with its MIME type. There is no catch here, so a failed
     * launch propagates to the caller, and both callers log it.
     */
    private void openEnclosure(int position) {
        FeedItem feedItem = feedItemAdapter.getItem(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(feedItem.getEnclosureLink().toString()), feedItem.getEnclosureType());
        startActivity(intent);
    }

    private void openLocalEnclosure(int position) {
        FeedItem feedItem = feedItemAdapter.getItem(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + app.fileManager.getFilePath(feedItem.getEnclosureLinkMD5())), feedItem.getEnclosureType());
        startActivity(intent);
    }

    private void addItemToPlayList(int position) {
        FeedItem feedItem = feedItemAdapter.getItem(position);
        addToPlayList(feedItem);
    }

    // Hides the progress bar once every pending load has finished
    void endLoading() {
        try {
            loadingCount--;
            // For example, two beginLoading calls raise the count to 2. The first endLoading
            // leaves 1 and the bar stays visible; the second reaches 0 and hides it. An unmatched
            // extra call would give -1, which is reset to 0.
            if (loadingCount <= 0) {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.play_list_progress_bar);
                progressBar.setVisibility(View.GONE);
                loadingCount = 0;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Shows the bar on every call, even when it is already visible.
     */
    void beginLoading() {
        try {
            loadingCount++;
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.play_list_progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Reused by the mode toggle and the back key as well as onCreate; the work runs in
     * LoadItemsTask.
     */
    public final void loadPlayList() {
        try {
            new LoadItemsTask(this).execute();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Shared by playItem and both queue menu entries; it starts ToggleQueuedTask for the given
     * item.
     */
    public final void addToPlayList(FeedItem feedItem) {
        try {
            new ToggleQueuedTask(this, feedItem).execute();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void updateTitle() {
        try {
            TextView titleText = (TextView) findViewById(R.id.play_list_title_text_view);

            // In PlayList mode the title is the current item's title, falling back to its link, or
            // the localized "PlayList" when nothing is set. Podcast mode shows "Podcast", and any
            // other mode leaves the empty string.
            String title = "";
            switch (listType) {
                case PlayList:
                    if (app.playbackManager.getCurrentItem() != null) {
                        if (app.playbackManager.getCurrentItem().getTitle() != null) {
                            title = app.playbackManager.getCurrentItem().getTitle();
                        } else {
                            title = app.playbackManager.getCurrentItem().getLink();
                        }
                    } else {
                        title = getString(R.string.PlayList);
                    }
                    break;
                case Podcast:
                    title = getString(R.string.Podcast);
                    break;
            }
            titleText.setText(title);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
