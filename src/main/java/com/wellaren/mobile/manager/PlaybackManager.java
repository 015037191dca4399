/*
 * Drives one MediaPlayer for the current FeedItem. setItem picks the item and copies its stored
 * position, play opens the player lazily, and onPrepared seeks to that position and starts it. A
 * main-looper Handler carries two messages: a one-second progress tick that runs only while a
 * PlayListActivity is attached, and the sleep timer that pauses playback. Positions are written to
 * the FeedItem table on pause, detach and item change while a player is prepared, and at
 * completion; the current item's id is kept in default SharedPreferences so that initialize can
 * reload it. When an item ends, getNextItem picks what follows from the queued items by the repeat
 * and shuffle settings, and the last constructed instance is held statically so that updateState
 * can refresh the screen from anywhere.
 */
package com.wellaren.mobile.manager;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.wellaren.mobile.activity.PlayListActivity;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.RepeatMode;
import com.wellaren.mobile.context.ToggleState;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;
import java.util.Random;

/**
 * Podcast player: plays the downloaded enclosure of a FeedItem (or streams its link),
 * remembers the position of the playing item, follows the repeat and shuffle settings
 * when an item ends and runs the sleep timer.
 */
public class PlaybackManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, Handler.Callback {

	private static final int MSG_SLEEP_TIMER = 1;
	private static final int MSG_PROGRESS = 2;
	/**
	 * Milliseconds between progress ticks.
	 */
	private static final int PROGRESS_INTERVAL = 1000;
	// id of the item in the player, kept so that the next start resumes it
	private static final String PLAYING_FEED_ITEM_ID = "PLAYING_FEED_ITEM_ID";

	/**
	 * Last constructed manager; updateState refreshes through it and does nothing while it is
	 * null.
	 */
	private static PlaybackManager instance;

	private final ApplicationContext appContext;
	private final Handler handler;
	private final SharedPreferences state;
	private final Random random = new Random();

	private MediaPlayer mediaPlayer;
	private FeedItem currentItem;
	/**
	 * True once onPrepared has run for the current mediaPlayer; play, pause, seekTo and
	 * savePosition touch the player only while this holds.
	 */
	private boolean prepared;
	/**
	 * Requested play state that outlives asynchronous preparation: onPrepared starts the player
	 * only if it is still true, and isPlaying reports it until preparation ends.
	 */
	private boolean playWhenPrepared;
	private boolean sleepTimerActive;
	/**
	 * Screen to refresh; null while detached, which also keeps scheduleProgress from queuing
	 * ticks.
	 */
	private PlayListActivity activity;

	public PlaybackManager(ApplicationContext appContext) {
		this.appContext = appContext;
		// Bound to the main looper, so timer and progress messages run on the UI thread, where the
		// adapter is changed.
		this.handler = new Handler(Looper.getMainLooper(), this);
		this.state = PreferenceManager.getDefaultSharedPreferences(appContext);
		instance = this;
	}

	/** Loads the item that was playing when the app last stopped, so that play() resumes it. */
	public void initialize() {
		try {
			if (currentItem == null) {
				// Yields -1 when nothing was stored; ids at or below 0 are ignored.
				long id = state.getLong(PLAYING_FEED_ITEM_ID, -1L);
				if (id > 0) {
					FeedItem item = getDao().queryForId(id);
					// A deleted item is not restored as the current item.
					if (item != null && !item.getIsDeleted()) {
						setItem(item);
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public void attach(PlayListActivity activity) {
		this.activity = activity;
		updateState();
		// Restarts the progress ticks, which detach removed.
		if (isPlaying()) {
			scheduleProgress();
		}
	}

	public void detach() {
		// Stores the position before the ticks stop and the screen reference is dropped.
		savePosition();
		handler.removeMessages(MSG_PROGRESS);
		activity = null;
	}

	public FeedItem getCurrentItem() {
		return currentItem;
	}

	/** Makes the item the current one; its playback starts at its stored position. */
	public void setItem(FeedItem item) {
		try {
			if (item == null) {
				return;
			}
			// An item with the same id as the current one keeps the existing player and position
			// untouched.
			if (currentItem != null && item.getFeedItemId().equals(currentItem.getFeedItemId())) {
				return;
			}
			// Saves the old item's position and frees its player before switching, so the next
			// play opens the new item.
			savePosition();
			release();
			currentItem = item;
			// Copies the stored position, and the duration when one is set, from the database row
			// onto the passed object; onPrepared later seeks to that position.
			FeedItem stored = getDao().queryForId(item.getFeedItemId());
			if (stored != null) {
				item.setEnclosureCurrentPosition(stored.getEnclosureCurrentPosition());
				if (stored.getEnclosureDuration() != null) {
					item.setEnclosureDuration(stored.getEnclosureDuration());
				}
			}
			state.edit().putLong(PLAYING_FEED_ITEM_ID, item.getFeedItemId()).commit();
			updateState();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public void play() {
		try {
			if (currentItem == null) {
				return;
			}
			// With no player, open starts preparation and onPrepared starts playback; a prepared
			// but paused player is resumed directly; a player still preparing only keeps the flag.
			playWhenPrepared = true;
			if (mediaPlayer == null) {
				open();
			} else if (prepared && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				scheduleProgress();
			}
			updateState();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			release();
		}
	}

	public void pause() {
		try {
			// Cleared first so that a player still preparing is not started when onPrepared
			// arrives.
			playWhenPrepared = false;
			if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			handler.removeMessages(MSG_PROGRESS);
			savePosition();
			updateState();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public boolean isPlaying() {
		try {
			if (mediaPlayer == null) {
				return false;
			}
			if (!prepared) {
				// While preparing, reports whether play was requested.
				return playWhenPrepared;
			}
			return mediaPlayer.isPlaying();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	/** Moves the playing position by the given number of seconds (negative = back). */
	public void seekTo(int seconds) {
		try {
			if (mediaPlayer == null || !prepared) {
				return;
			}
			// Example: at 50 000 ms, seconds = -60 gives -10 000, which is clamped to 0; a jump
			// past a known duration stops at the end.
			int position = mediaPlayer.getCurrentPosition() + seconds * 1000;
			int duration = mediaPlayer.getDuration();
			if (duration > 0 && position > duration) {
				position = duration;
			}
			if (position < 0) {
				position = 0;
			}
			mediaPlayer.seekTo(position);
			currentItem.setEnclosureCurrentPosition(position);
			updateState();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public boolean isSleepTimerActive() {
		return sleepTimerActive;
	}

	/** Starts (on = true) a timer that pauses playback after the given minutes, or cancels it. */
	public void setSleepTimer(boolean on, int minutes) {
		// Cancels any earlier timer, so a new call restarts the countdown; minutes become
		// milliseconds as a long, e.g. 30 gives 1 800 000.
		handler.removeMessages(MSG_SLEEP_TIMER);
		sleepTimerActive = on;
		if (on) {
			handler.sendEmptyMessageDelayed(MSG_SLEEP_TIMER, minutes * 60000L);
		}
	}

	/** Refreshes the attached play list screen (playing mark, progress, title). */
	public static void updateState() {
		if (instance != null) {
			instance.refresh();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			if (msg.what == MSG_SLEEP_TIMER) {
				// pause also saves the position and refreshes the screen.
				sleepTimerActive = false;
				pause();
			} else if (msg.what == MSG_PROGRESS) {
				// A tick reschedules itself only while really playing, so pausing or reaching the
				// end stops the chain.
				if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
					currentItem.setEnclosureCurrentPosition(mediaPlayer.getCurrentPosition());
					refresh();
					scheduleProgress();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			// Ignores callbacks from a replaced player and any repeat call for one already
			// prepared; open calls this itself after a synchronous prepare.
			if (mp != mediaPlayer || prepared) {
				return;
			}
			prepared = true;
			// A known duration is kept on the item and written to its row.
			int duration = mp.getDuration();
			if (duration > 0) {
				currentItem.setEnclosureDuration(duration);
				UpdateBuilder<FeedItem, Long> builder = getDao().updateBuilder();
				builder.updateColumnValue(FeedItem.COLUMN_ENCLOSURE_DURATION, duration);
				builder.where().idEq(currentItem.getFeedItemId());
				builder.update();
			}
			Integer position = currentItem.getEnclosureCurrentPosition();
			// Seeks only to a stored position inside the known length: 120 000 with a duration of
			// 3 600 000 seeks, while a position at or past the end plays from the start.
			if (position != null && position > 0 && (duration <= 0 || position < duration)) {
				mp.seekTo(position);
			}
			if (playWhenPrepared) {
				mp.start();
				scheduleProgress();
			}
			updateState();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			// Ignores completion from a player that has been replaced.
			if (mp != mediaPlayer) {
				return;
			}
			handler.removeMessages(MSG_PROGRESS);
			// The finished item is stored at position 0, so it starts from the beginning next
			// time.
			currentItem.setEnclosureCurrentPosition(0);
			storePosition(currentItem);

			// No next item stops and frees the player; the same item (repeat of one podcast, or
			// shuffle under repeat-playlist with nothing else queued) is rewound on the same
			// player; otherwise the items are switched.
			FeedItem next = getNextItem();
			if (next == null) {
				playWhenPrepared = false;
				release();
				updateState();
			} else if (next.getFeedItemId().equals(currentItem.getFeedItemId())) {
				mp.seekTo(0);
				mp.start();
				scheduleProgress();
				updateState();
			} else {
				// Freeing the player first makes savePosition inside setItem skip, so the 0 just
				// stored is not overwritten.
				release();
				setItem(next);
				play();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		ErrorLogger.log("MediaPlayer error " + what + "/" + extra);
		if (mp == mediaPlayer) {
			playWhenPrepared = false;
			release();
			updateState();
		}
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	// plays the downloaded file when there is one, else streams the enclosure link
	private void open() throws Exception {
		String key = currentItem.getEnclosureLinkMD5();
		// Local only when the enclosure key names a file the file manager holds.
		boolean local = key != null && appContext.fileManager.contains(key);

		mediaPlayer = new MediaPlayer();
		prepared = false;
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		if (local) {
			mediaPlayer.setDataSource(appContext.fileManager.getFilePath(key));
			// Local files are prepared synchronously and onPrepared is invoked directly.
			mediaPlayer.prepare();
			onPrepared(mediaPlayer);
		} else {
			mediaPlayer.setDataSource(currentItem.getEnclosureLink());
			// Streams are prepared in the background; onPrepared arrives later through the
			// listener.
			mediaPlayer.prepareAsync();
		}
	}

	private void release() {
		// Stops progress ticks together with the player.
		handler.removeMessages(MSG_PROGRESS);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			mediaPlayer = null;
		}
		prepared = false;
	}

	// the queue item to play after the current one, by the repeat and shuffle settings
	private FeedItem getNextItem() throws Exception {
		RepeatMode repeat = appContext.preferences.getRepeatMode();
		if (repeat == RepeatMode.RepeatPodcast) {
			// Repeat of one podcast always replays the current item.
			return currentItem;
		}

		// Queued, undeleted items that have an enclosure, in QueueOrder.
		List<FeedItem> queue = getDao().queryBuilder().orderBy(FeedItem.COLUMN_QUEUE_ORDER, true).where()
				.eq(FeedItem.COLUMN_IS_QUEUED, true).and().eq(FeedItem.COLUMN_IS_DELETED, false).and()
				.isNotNull(FeedItem.COLUMN_ENCLOSURE_LINK).query();
		// Stays -1 when the current item is not queued, so in order mode the first queued item
		// follows.
		int index = -1;
		for (int i = 0; i < queue.size(); i++) {
			if (queue.get(i).getFeedItemId().equals(currentItem.getFeedItemId())) {
				index = i;
			}
		}

		// Shuffle draws at random from the queue minus the current item; when that leaves nothing,
		// repeat-playlist replays the current item only if it was queued.
		if (appContext.preferences.getShuffle() == ToggleState.On) {
			if (index >= 0) {
				queue.remove(index);
			}
			if (queue.isEmpty()) {
				return repeat == RepeatMode.RepeatPlaylist && index >= 0 ? currentItem : null;
			}
			return queue.get(random.nextInt(queue.size()));
		}

		// In order: the next by QueueOrder, else a wrap to the first under repeat-playlist, else
		// null. Example: 3 queued with the current one at index 2 fails 3 < 3, so it wraps to
		// index 0 or ends.
		if (index + 1 < queue.size()) {
			return queue.get(index + 1);
		}
		if (repeat == RepeatMode.RepeatPlaylist && !queue.isEmpty()) {
			return queue.get(0);
		}
		return null;
	}

	private void savePosition() {
		try {
			// The player's position can only be read once it is prepared.
			if (currentItem != null && mediaPlayer != null && prepared) {
				currentItem.setEnclosureCurrentPosition(mediaPlayer.getCurrentPosition());
				storePosition(currentItem);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void storePosition(FeedItem item) throws Exception {
		// Updates only the position column, leaving the rest of the row as stored.
		UpdateBuilder<FeedItem, Long> builder = getDao().updateBuilder();
		builder.updateColumnValue(FeedItem.COLUMN_ENCLOSURE_CURRENT_POSITION, item.getEnclosureCurrentPosition());
		builder.where().idEq(item.getFeedItemId());
		builder.update();
	}

	private void scheduleProgress() {
		// Removing first keeps at most one pending tick.
		handler.removeMessages(MSG_PROGRESS);
		if (activity != null) {
			handler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL);
		}
	}

	private void refresh() {
		try {
			if (activity == null || activity.feedItemAdapter == null) {
				return;
			}
			if (currentItem != null) {
				for (int i = 0; i < activity.feedItemAdapter.getCount(); i++) {
					FeedItem item = activity.feedItemAdapter.getItem(i);
					// Adapter rows that are other objects with the current id get its position and
					// duration, so their progress shows.
					if (item != currentItem && item.getFeedItemId().equals(currentItem.getFeedItemId())) {
						item.setEnclosureCurrentPosition(currentItem.getEnclosureCurrentPosition());
						item.setEnclosureDuration(currentItem.getEnclosureDuration());
					}
				}
			}
			activity.feedItemAdapter.notifyDataSetChanged();
			activity.updateTitle();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private Dao<FeedItem, Long> getDao() throws Exception {
		return appContext.dataManager.dbHelper.getFeedItemDao();
	}
}
