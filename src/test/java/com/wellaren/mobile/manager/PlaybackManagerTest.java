/*
 * Drives PlaybackManager through Robolectric's shadow media player, advancing the main looper by
 * hand so completions, errors and saved positions happen at exact playback times. Before each
 * test, two queued ten-minute audio items are created: a at order 1 and b at order 2. The checks
 * cover which item follows a completion, that a player error stops only its own item, and how
 * positions are stored.
 */
package com.wellaren.mobile.manager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Date;

import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {
	ApplicationContext app;
	PlaybackManager pm;
	FeedItem a, b;

	/** A podcast item of a test feed; queued at the order when order > 0; players know it as 10 minutes long. */
	public static FeedItem item(String title, String type, int order) throws Exception {
		// Every data source reports a duration of 600000 ms, so a playing item completes once the
		// looper has idled past ten minutes.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ApplicationContext app = TestSupport.app();
		// All items share one feed, which is created on first use and looked up by link after
		// that.
		Feed f = app.dataManager.getFeedByLink("http://127.0.0.1:1/f");
		if (f == null) {
			f = new Feed();
			f.setLink("http://127.0.0.1:1/f");
			f.setTitle("F");
			app.dataManager.addFeed(f);
		}
		FeedItem i = new FeedItem();
		i.setFeed(f);
		i.setTitle(title);
		i.setEnclosureLink("http://127.0.0.1:1/" + title);
		i.setEnclosureType(type);
		i.setEnclosureLength(1000);
		// pubDate is 1000 ms times the absolute order; for example, order 2 gives 2000 ms.
		i.setPubDate(new Date(1000L * Math.abs(order)));
		i.setIsQueued(order > 0);
		i.setQueueOrder(order);
		app.dataManager.dbHelper.getFeedItemDao().create(i);
		return i;
	}

	public static FeedItem db(FeedItem i) throws Exception {
		return TestSupport.app().dataManager.dbHelper.getFeedItemDao().queryForId(i.getFeedItemId());
	}

	public static void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Before
	public void setUp() throws Exception {
		app = TestSupport.app();
		pm = app.playbackManager;
		a = item("a", "audio/mpeg", 1);
		b = item("b", "audio/mpeg", 2);
	}

	private void next(FeedItem expected, boolean playing) {
		// 601000 ms is ten minutes plus one second, enough for the current item to finish.
		idle(601000);
		assertEquals(expected.getFeedItemId(), pm.getCurrentItem().getFeedItemId());
		assertEquals(playing, pm.isPlaying());
	}

	@Test
	public void completionFollowsRepeatAndShuffle() {
		pm.setItem(a);
		pm.play();
		idle(0);
		assertTrue(pm.isPlaying());
		// Trace: a completes into b. b, the last queued item, completes with playback stopped.
		// Repeat index 1 then moves from b to a, index 2 replays a, and with shuffle on, two items
		// alternate.
		next(b, true);
		next(b, false);
		app.preferences.setRepeatIndex(1);
		pm.play();
		next(a, true);
		app.preferences.setRepeatIndex(2);
		next(a, true);
		app.preferences.setRepeatIndex(0);
		app.preferences.setShuffleIndex(1);
		next(b, true);
		next(a, true);
	}

	@Test
	public void playerErrorStopsOnlyThatItem() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
			if (ds.equals(DataSource.toDataSource(a.getEnclosureLink()))) {
				// The error fires one second into a only, so after 2000 ms a has stopped while b
				// plays past that point.
				info.scheduleErrorAtOffset(1000, 1, 0);
			}
			return info;
		});
		pm.setItem(a);
		pm.play();
		idle(2000);
		assertFalse(pm.isPlaying());
		pm.setItem(b);
		pm.play();
		idle(2000);
		assertTrue(pm.isPlaying());
	}

	@Test
	public void resumesStoredPosition() throws Exception {
		pm.setItem(a);
		pm.play();
		idle(5000);
		pm.pause();
		assertFalse(pm.isPlaying());
		assertEquals(5000, (int) db(a).getEnclosureCurrentPosition());
		pm.setItem(b);
		pm.play();
		idle(2000);
		// Switching items stores b's position (2000) before a is loaded. a resumes from its stored
		// 5000, so one more second saves 6000.
		pm.setItem(a);
		assertEquals(2000, (int) db(b).getEnclosureCurrentPosition());
		pm.play();
		idle(1000);
		pm.pause();
		assertEquals(6000, (int) db(a).getEnclosureCurrentPosition());
	}
}
