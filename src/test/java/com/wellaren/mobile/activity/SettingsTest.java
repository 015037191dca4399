/*
 * Clicks through SettingsActivity's preference list by key and checks what each choice stores in
 * app.preferences or starts: display options and their effect on AllActivity's grid, clearing the
 * search history kept by SearchSuggestionProvider, and the backup, license and about screens.
 * click() finds a row by preference key and clicks it, and choose() picks an entry in the latest
 * AlertDialog.
 */
package com.wellaren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.ViewMode;
import com.wellaren.mobile.provider.SearchSuggestionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	ApplicationContext app;
	SettingsActivity s;

	@Before
	public void setUp() {
		app = TestSupport.app();
		s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Searches the list for the preference with this key and clicks its row; a missing key fails
	 * the test with the key as the message.
	 */
	private Preference click(ListView lv, String key) {
		for (int i = 0; i < lv.getCount(); i++) {
			Object p = lv.getItemAtPosition(i);
			if (p instanceof Preference && key.equals(((Preference) p).getKey())) {
				lv.performItemClick(null, i, 0);
				TestSupport.await(() -> true);
				return (Preference) p;
			}
		}
		throw new AssertionError(key);
	}

	private void choose(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		TestSupport.await(() -> true);
	}

	/**
	 * Inserts an item straight through the DAO, reusing the title as the key so each item's key
	 * differs.
	 */
	private void item(Feed f, String title, boolean read) throws Exception {
		FeedItem i = new FeedItem();
		i.setFeedId(f.getFeedId());
		i.setTitle(title);
		i.setKey(title);
		i.setPubDate(new Date());
		i.setIsRead(read);
		app.dataManager.dbHelper.getFeedItemDao().create(i);
	}

	@Test
	public void displaySettingsChangeArticleList() throws Exception {
		// The display screen opens as a dialog with its own list, so its rows are clicked from
		// that list.
		click(s.getListView(), "SETTINGS_DISPLAY_SCREEN");
		ListView display = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		click(display, "SETTINGS_DISPLAY_SHOWUNREADONLY");
		click(display, "SETTINGS_DISPLAY_VIEWMODE");
		// Entry 1 of the view-mode dialog is Grid, and entry 4 of the font-size dialog gives font
		// size index 4.
		choose(1);
		click(display, "SETTINGS_DISPLAY_FONTSIZE");
		choose(4);
		assertTrue(app.preferences.isShowUnreadOnly());
		assertEquals(ViewMode.Grid, app.preferences.getViewMode());
		assertEquals(4, app.preferences.getFontSizeIndex());
		click(display, "SETTINGS_DISPLAY_COLORTHEME");
		choose(1);
		assertEquals(1, app.preferences.getTheme());

		// With unread-only and grid set above, AllActivity shows a visible grid that holds only
		// the unread item.
		Feed f = new Feed();
		f.setLink("http://x/f");
		app.dataManager.addFeed(f);
		item(f, "old", true);
		item(f, "new", false);
		AllActivity all = Robolectric.buildActivity(AllActivity.class).setup().get();
		GridView grid = all.findViewById(R.id.gridView);
		TestSupport.await(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("new", ((FeedItem) grid.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void clearSearchHistory() {
		// One saved query gives one suggestion row; clearing history removes it and disables the
		// preference.
		new SearchRecentSuggestions(s, SearchSuggestionProvider.AUTHORITY, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
				.saveRecentQuery("kiwi", null);
		Uri uri = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/suggestions");
		TestSupport.await(() -> count(uri) == 1);
		Preference p = click(s.getListView(), "SETTINGS_CLEARSEARCHHISTORY");
		assertEquals(0, count(uri));
		assertFalse(p.isEnabled());
	}

	private int count(Uri uri) {
		// The cursor is closed once it has been counted.
		try (Cursor c = s.getContentResolver().query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void opensBackupLicenseAbout() {
		// keys[i] is expected to open screens[i].
		Class<?>[] screens = { BackupRestoreActivity.class, LicenseActivity.class, AboutActivity.class };
		String[] keys = { "SETTINGS_BACKUPRESTORE", "SETTINGS_LICENSE", "SETTINGS_ABOUT" };
		for (int i = 0; i < 3; i++) {
			click(s.getListView(), keys[i]);
			assertEquals(screens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
