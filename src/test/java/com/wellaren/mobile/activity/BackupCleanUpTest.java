/*
 * Two Robolectric tests of the storage screens. The first writes a backup of the database and
 * settings, changes both, then restores and checks that the old values return. The second seeds
 * articles of varied age and read or star state, runs the clean-up screen with chosen day limits,
 * and checks which articles survive. Both wait on the shared application object instead of
 * asserting at once, because the activities report their results through toasts that can appear
 * later.
 */
package com.wellaren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.FeedListType;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class BackupCleanUpTest {
	ApplicationContext app = TestSupport.app();

	/**
	 * Blocks until the latest toast text equals the given string resource, so a later step does
	 * not race the activity's work.
	 */
	private void toast(int id) {
		TestSupport.await(() -> app.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Ticks the settings box and then presses the settings button. The test uses this pair as the
	 * restore action: it expects restore_failed when no backup exists and restore_succeeded after
	 * one has been written.
	 */
	private void restore(BackupRestoreActivity b) {
		((CheckBox) b.findViewById(R.id.settingsCheckBox)).setChecked(true);
		b.findViewById(R.id.settingsButton).performClick();
	}

	@Test
	public void backupThenRestoreBringsDataBack() {
		Category c = new Category();
		c.setName("Keep");
		app.dataManager.addCategory(c);
		app.preferences.setFullScreen(true);
		BackupRestoreActivity b = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
		// Before any backup exists the missing-backup text shows, and the restore attempt below
		// must fail.
		assertEquals(View.VISIBLE, b.findViewById(R.id.backupMissingText).getVisibility());
		restore(b);
		toast(R.string.restore_failed);
		b.findViewById(R.id.databaseButton).performClick();
		toast(R.string.backup_succeeded);
		// The backup folder lies under external storage, and both the database file and the
		// settings file must exist with content.
		File dir = new File(Environment.getExternalStorageDirectory(), app.storageManager.backupFolder);
		assertTrue(new File(dir, "Database.db").length() > 0 && new File(dir, "AppSettings.xml").length() > 0);

		// Both the data and the preference are changed after the backup, so a passing restore can
		// only have come from the files.
		app.dataManager.deleteCategory(c);
		app.preferences.setFullScreen(false);
		b = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
		assertEquals(View.VISIBLE, b.findViewById(R.id.backupFoundText).getVisibility());
		restore(b);
		toast(R.string.restore_succeeded);
		assertEquals(1, app.dataManager.getCategoriesByName("Keep").size());
		assertTrue(app.preferences.isFullScreen());
	}

	private void item(Feed f, String title, int daysOld, boolean read, boolean star) throws Exception {
		FeedItem i = new FeedItem();
		i.setFeedId(f.getFeedId());
		i.setTitle(title);
		i.setKey(title);
		// The publication date is daysOld whole days back at 86400000 ms per day; for example, 10
		// gives 864000000 ms before now.
		i.setPubDate(new Date(System.currentTimeMillis() - daysOld * 86400000L));
		i.setIsRead(read);
		i.setIsStar(star);
		// Written straight through the DAO, so the read flag, star flag and date are stored
		// exactly as given.
		app.dataManager.dbHelper.getFeedItemDao().create(i);
	}

	@Test
	public void cleanUpDeletesOnlyOldArticles() throws Exception {
		Feed f = new Feed();
		f.setLink("http://x/f");
		app.dataManager.addFeed(f);
		item(f, "readOld", 10, true, false);
		item(f, "readNew", 0, true, false);
		item(f, "starOld", 10, true, true);
		item(f, "unreadOld", 10, false, false);
		item(f, "unreadAncient", 100, false, false);
		CleanUpActivity a = Robolectric.buildActivity(CleanUpActivity.class).setup().get();
		((Spinner) a.findViewById(R.id.spinner1)).setSelection(2);
		((Spinner) a.findViewById(R.id.spinner2)).setSelection(5);
		// Spinner positions 2 and 5 map to 7 and 90 days. With these limits readOld (read, 10
		// days, no star) and unreadAncient (unread, 100 days) are removed. readNew is too new,
		// starOld is starred and unreadOld is under 90 days, so the toast reports two deletions.
		TestSupport.await(() -> a.firstSelection == 7 && a.secondSelection == 90);
		a.findViewById(R.id.b1).performClick();
		TestSupport.await(a::isFinishing);
		assertEquals("2 articles are cleaned up", ShadowToast.getTextOfLatestToast());
		TreeSet<String> left = new TreeSet<>();
		for (FeedItem i : app.dataManager.getFeedItems(FeedListType.All, null, null, null)) {
			left.add(i.getTitle());
		}
		assertEquals("[readNew, starOld, unreadOld]", left.toString());
		// The preferences keep the spinner positions, 2 and 5, not the day counts.
		assertEquals(2, app.preferences.getCleanUpFirst());
		assertEquals(5, app.preferences.getCleanUpSecond());
	}
}
