/*
 * Drives the play list screen through its list modes, row clicks, touch gestures, context and
 * options menus, first-run notice and sleep timer. Four items made by PlaybackManagerTest's item
 * helper exist before the activity starts, so its first load sees them. Work that lands in the
 * background is waited for with TestSupport.await and read back through db(), and idle lets time
 * pass in milliseconds, as the sleep timer test shows with 59000 plus 1000 for one minute. d is
 * built with -4 where the others get 1 to 3; it is the one left out of the first three-row list
 * and appears only after play_list_split1 switches modes.
 */
package com.wellaren.mobile.activity;

import static com.wellaren.mobile.manager.PlaybackManagerTest.db;
import static com.wellaren.mobile.manager.PlaybackManagerTest.idle;
import static com.wellaren.mobile.manager.PlaybackManagerTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.RepeatMode;
import com.wellaren.mobile.context.ToggleState;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.manager.PlaybackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {
	ApplicationContext app;
	PlaybackManager pm;
	PlayListActivity act;
	FeedItem a, b, c, d;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.app();
		pm = app.playbackManager;
		a = item("a", "audio/mpeg", 1);
		b = item("b", "audio/mpeg", 2);
		c = item("c", "video/mp4", 3);
		d = item("d", "audio/mpeg", -4);
		// Started last, after all four items exist.
		act = start();
	}

	/**
	 * The list loads asynchronously, so callers get the activity only once its adapter is set;
	 * firstRunNoticeOpensSettingsOnce also uses this to start a second instance.
	 */
	private PlayListActivity start() {
		PlayListActivity p = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		TestSupport.await(() -> p.feedItemAdapter != null);
		return p;
	}

	private FeedItem row(int pos) {
		return act.feedItemAdapter.getItem(pos);
	}

	private void click(int pos) {
		act.listView.performItemClick(null, pos, 0);
		idle(0);
	}

	/**
	 * Calls the context menu handler directly with a menu item whose info names row pos, in place
	 * of a long press on that row.
	 */
	private void ctx(int id, int pos) {
		act.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, pos, 0);
			}
		});
	}

	private String download(FeedItem i) throws Exception {
		File f = new File(app.fileManager.getFilePath(i.getEnclosureLinkMD5()));
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f.getPath();
	}

	/**
	 * Calls the view's touch listener directly with one event at x and y 10, event time t and down
	 * time 0, so the gesture code sees exactly these timings.
	 */
	private void touch(View v, int action, float x, long t) {
		shadowOf(v).getOnTouchListener().onTouch(v, MotionEvent.obtain(0, t, action, x, 10, 0));
	}

	@Test
	public void playListAndPodcastModesQueueOnRowClick() throws Exception {
		assertEquals(3, act.feedItemAdapter.getCount());
		// Switching mode lists all four rows with d on top.
		act.findViewById(R.id.play_list_split1).performClick();
		TestSupport.await(() -> act.feedItemAdapter.getCount() == 4);
		assertEquals("d", row(0).getTitle());
		click(0);
		TestSupport.await(() -> db(d).getIsQueued());
		// After d is queued, the back key is consumed and the list again shows four rows, with d
		// now last at row 3.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
		TestSupport.await(() -> act.feedItemAdapter.getCount() == 4 && "d".equals(row(3).getTitle()));
	}

	@Test
	public void rowClickPlaysAndPauses() throws Exception {
		// The file must exist before the click for playback to start; a second click on the
		// playing row pauses it.
		download(a);
		click(0);
		assertTrue(pm.isPlaying());
		assertEquals(a.getFeedItemId(), pm.getCurrentItem().getFeedItemId());
		assertEquals("a", ((TextView) act.findViewById(R.id.play_list_title_text_view)).getText().toString());
		click(0);
		assertFalse(pm.isPlaying());
	}

	@Test
	public void playInPodcastModeQueuesUnqueuedOnly() throws Exception {
		act.findViewById(R.id.play_list_split1).performClick();
		TestSupport.await(() -> act.feedItemAdapter.getCount() == 4);
		download(a);
		// Playing row 3 starts playback; playing row 0, which is d, then queues it, and a ends up
		// queued too.
		ctx(R.id.context_menu_play_list_play, 3);
		assertTrue(pm.isPlaying());
		ctx(R.id.context_menu_play_list_play, 0);
		TestSupport.await(() -> db(d).getIsQueued());
		assertTrue(db(a).getIsQueued());
	}

	@Test
	public void dragReordersQueue() throws Exception {
		View first = act.listView.getChildAt(0);
		int h = first.getHeight();
		// Presses at half the first row's height, moves to one and a half heights and lifts there,
		// dragging the first row onto the second: with h of 100 that is y 50 to 150. a and b then
		// swap queue orders 0 and 1.
		act.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, h / 2, 0));
		act.listView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, h * 3 / 2, 0));
		act.listView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 2, h * 3 / 2, 0));
		TestSupport.await(() -> db(a).getQueueOrder() == 1 && db(b).getQueueOrder() == 0);
		assertEquals("b", row(0).getTitle());
	}

	@Test
	public void sidewaysDragSeeks() throws Exception {
		download(a);
		click(0);
		View frame = act.findViewById(R.id.play_list_progress_frame);
		View label = act.findViewById(R.id.playlist_seek_label);
		// Pressing at x 50 and moving to 350 shows the seek label during the drag; on release the
		// test expects those 300 px to land near position 30000, within 500, and the label to
		// hide.
		touch(frame, MotionEvent.ACTION_DOWN, 50, 0);
		touch(frame, MotionEvent.ACTION_MOVE, 350, 50);
		assertEquals(View.VISIBLE, label.getVisibility());
		touch(frame, MotionEvent.ACTION_UP, 350, 60);
		assertEquals(30000, pm.getCurrentItem().getEnclosureCurrentPosition(), 500);
		assertEquals(View.GONE, label.getVisibility());
	}

	@Test
	public void doubleTapTogglesFullScreen() {
		View frame = act.findViewById(R.id.play_list_full_screen_frame);
		// Two taps 150 apart in time make a double tap. The first round at 1000 turns full screen
		// on, and the second starts at 5000, well after the first, to turn it off; each round
		// checks that the stored preference and the window flag agree.
		for (boolean full : new boolean[] { true, false }) {
			long t = full ? 1000 : 5000;
			touch(frame, MotionEvent.ACTION_DOWN, 10, t);
			touch(frame, MotionEvent.ACTION_UP, 10, t + 50);
			touch(frame, MotionEvent.ACTION_DOWN, 10, t + 150);
			touch(frame, MotionEvent.ACTION_UP, 10, t + 200);
			assertEquals(full, app.preferences.isFullScreen());
			assertEquals(full, (act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		}
	}

	/**
	 * Runs a context action and returns the activity it started, which must be an ACTION_VIEW.
	 */
	private Intent started(int id, int pos) {
		ctx(id, pos);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i;
	}

	@Test
	public void openEnclosuresInOtherApps() throws Exception {
		assertEquals("http://127.0.0.1:1/c", started(R.id.context_menu_play_list_play, 2).getDataString());
		Intent open = started(R.id.context_menu_play_list_open, 0);
		assertEquals("http://127.0.0.1:1/a audio/mpeg", open.getDataString() + " " + open.getType());
		String path = download(c);
		row(2).setEnclosureStatus(EnclosureStatusEnum.DownloadCompleted);
		assertEquals("file://" + path, started(R.id.context_menu_play_list_play, 2).getDataString());
		assertEquals("file://" + download(a), started(R.id.context_menu_play_list_open_local, 0).getDataString());
	}

	@Test
	public void contextActionsStoreItems() throws Exception {
		// Each action writes in the background, so every step waits for the stored value before
		// the next one runs.
		ctx(R.id.context_menu_play_list_download, 0);
		TestSupport.await(() -> app.getString(R.string.download_pending).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(EnclosureStatusEnum.DownloadPending, db(a).getEnclosureStatus());
		ctx(R.id.context_menu_play_list_already_downloaded, 0);
		TestSupport.await(() -> db(a).getEnclosureStatus() == EnclosureStatusEnum.None);
		ctx(R.id.context_menu_play_list_download_completed, 1);
		TestSupport.await(() -> db(b).getEnclosureStatus() == EnclosureStatusEnum.DownloadPending);
		ctx(R.id.context_menu_play_list_mark_as_read, 1);
		TestSupport.await(() -> db(b).getIsRead());
		ctx(R.id.context_menu_play_list_remove_from_play_list, 1);
		// Removing b from the play list and then cancelling a's download bring the list down to
		// two rows and then to one.
		TestSupport.await(() -> !db(b).getIsQueued() && act.feedItemAdapter.getCount() == 2);
		ctx(R.id.context_menu_play_list_cancel_download, 0);
		TestSupport.await(() -> db(a).getIsDeleted() && act.feedItemAdapter.getCount() == 1);
		assertEquals(3, app.dataManager.getFeeds().get(0).getTotalCount());
	}

	@Test
	public void clearPlayListAndRepeatOnOffMenus() throws Exception {
		// Clearing empties both the adapter and the stored play list.
		shadowOf(act).clickMenuItem(R.id.menu_play_list_clear_play_list);
		TestSupport.await(() -> act.feedItemAdapter.isEmpty() && app.dataManager.getPlayListItems().isEmpty());
		shadowOf(act).clickMenuItem(R.id.menu_play_list_repeat_on);
		assertEquals(app.getString(R.string.RepeatPlaylist), ShadowToast.getTextOfLatestToast());
		TestSupport.awaitSync();
		shadowOf(act).clickMenuItem(R.id.menu_play_list_repeat_off);
		assertEquals(app.getString(R.string.RepeatOff), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens a menu item's choice dialog and clicks entry which in the latest dialog.
	 */
	private void choose(int menuId, int which) {
		shadowOf(act).clickMenuItem(menuId);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void shuffleAndRepeatChoicesAreStoredAndShown() {
		// Entry 1 of the shuffle dialog is On and entry 2 of the repeat dialog is RepeatPodcast; a
		// freshly created and prepared menu shows both choices in the item titles.
		choose(R.id.menu_play_list_shuffle, 1);
		choose(R.id.menu_play_list_repeat, 2);
		assertEquals(ToggleState.On, app.preferences.getShuffle());
		assertEquals(RepeatMode.RepeatPodcast, app.preferences.getRepeatMode());
		Menu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		act.onPrepareOptionsMenu(menu);
		assertEquals("Shuffle (On)", menu.findItem(R.id.menu_play_list_shuffle).getTitle().toString());
		assertEquals("Repeat (Podcast)", menu.findItem(R.id.menu_play_list_repeat).getTitle().toString());
	}

	@Test
	public void sleepTimerMenuOpensOrCancels() {
		shadowOf(act).clickMenuItem(R.id.menu_play_list_sleep_timer);
		ShadowActivity.IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		// With no timer running, the item opens SleepTimerActivity for a result with request code
		// 20, and class name and code are compared as one string. With a timer set, the same item
		// cancels it instead.
		assertEquals(SleepTimerActivity.class.getName() + 20, r.intent.getComponent().getClassName() + r.requestCode);
		pm.setSleepTimer(true, 5);
		shadowOf(act).clickMenuItem(R.id.menu_play_list_sleep_timer);
		assertFalse(pm.isSleepTimerActive());
		assertEquals(app.getString(R.string.SleepTimerCanceled), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunNoticeOpensSettingsOnce() {
		// The settings notice appears on the first start and its positive button opens
		// SettingsActivity; after the shadow dialogs are reset, a second start shows no dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.NewSettingsTitle), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sleepTimerStopsPlayback() throws Exception {
		download(a);
		click(0);
		SleepTimerActivity s = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
		((SeekBar) s.findViewById(R.id.sleep_timer_seek_bar)).setProgress(1);
		assertEquals("1", ((TextView) s.findViewById(R.id.sleep_timer_minute_label)).getText().toString());
		s.findViewById(R.id.sleep_timer_start_button).performClick();
		assertTrue(s.isFinishing());
		assertTrue(pm.isSleepTimerActive());
		// 59000 of the 60000 leaves playback running; the last 1000 ends it and clears the timer.
		idle(59000);
		assertTrue(pm.isPlaying());
		idle(1000);
		assertFalse(pm.isPlaying());
		assertFalse(pm.isSleepTimerActive());
		s = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
		// Cancel finishes the screen and leaves no timer active.
		s.findViewById(R.id.sleep_timer_cancel_button).performClick();
		assertTrue(s.isFinishing());
		assertFalse(pm.isSleepTimerActive());
	}
}
