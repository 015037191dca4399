/*
 * Robolectric tests of category management: drag reordering, adding with a duplicate-name check,
 * renaming and recolouring, deleting, and assigning feeds through the picker. setUp stores
 * categories A, B and C and opens the list activity. Helpers read the list's rows, look up
 * categories by name and send touch events. Child activities are built separately from the intents
 * the list starts, and their result code 1 is passed back with receiveResult so that the list
 * reloads.
 */
package com.wellaren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.view.colorpicker.ColorPickerPanelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageCategoryTest {
	DataManager dm;
	ManageCategoryActivity a;

	@Before
	public void setUp() {
		dm = TestSupport.app().dataManager;
		for (String n : new String[] { "A", "B", "C" }) {
			Category c = new Category();
			c.setName(n);
			dm.addCategory(c);
		}
		a = Robolectric.buildActivity(ManageCategoryActivity.class).setup().get();
	}

	/**
	 * Returns the first stored category with that name, or null when none matches.
	 */
	private Category cat(String name) {
		List<Category> l = dm.getCategoriesByName(name);
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Names in adapter order. Row 0 is not A, B or C, which is why the tests slice positions 1 to
	 * 4.
	 */
	private List<String> names() {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < a.getListView().getCount(); i++) {
			r.add(((Category) a.getListView().getItemAtPosition(i)).getName());
		}
		return r;
	}

	private void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	// long-press a row and pick an entry of the context menu it shows
	private void context(int pos, int item) {
		ListView lv = a.getListView();
		lv.showContextMenuForChild(lv.getChildAt(pos));
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		menu.clickOnItem(item);
		TestSupport.await(() -> true);
	}

	private Feed feed(String link, long categoryId) {
		Feed f = new Feed();
		f.setLink(link);
		f.setTitle(link);
		f.setCategoryId(categoryId);
		dm.addFeed(f);
		return f;
	}

	@Test
	public void dragRowStoresNewOrder() {
		ListView lv = a.getListView();
		assertEquals("[A, B, C]", names().subList(1, 4).toString());
		View from = lv.getChildAt(1), to = lv.getChildAt(3);
		// Drags at x 2 from the middle of row 1 (A) to the middle of row 3 (C). The stored order,
		// sorted by getOrder, must match the rows, with A moved to the end: B, C, A.
		touch(lv, MotionEvent.ACTION_DOWN, 2, from.getTop() + from.getHeight() / 2f);
		touch(lv, MotionEvent.ACTION_MOVE, 2, to.getTop() + to.getHeight() / 2f);
		touch(lv, MotionEvent.ACTION_UP, 2, to.getTop() + to.getHeight() / 2f);
		List<Category> db = dm.getCategories();
		db.sort(Comparator.comparingInt(Category::getOrder));
		List<String> order = new ArrayList<>();
		for (Category c : db) {
			order.add(c.getName());
		}
		assertEquals(names(), order);
		assertEquals("[B, C, A]", order.subList(1, 4).toString());
	}

	@Test
	public void addCategoryRefusesDuplicateName() {
		shadowOf(a).clickMenuItem(R.id.menu_category_add);
		Intent add = shadowOf(a).getNextStartedActivity();
		ManageCategoryAddActivity b = Robolectric.buildActivity(ManageCategoryAddActivity.class, add).setup().get();
		((EditText) b.findViewById(R.id.nameText)).setText("D");
		b.findViewById(R.id.CategoryOkButton).performClick();
		assertTrue(b.isFinishing());
		// Result code 1 signals a saved category, and the list must receive it before D appears.
		assertEquals(1, shadowOf(b).getResultCode());
		shadowOf(a).receiveResult(add, 1, null);
		assertTrue(names().contains("D"));

		b = Robolectric.buildActivity(ManageCategoryAddActivity.class, add).setup().get();
		((EditText) b.findViewById(R.id.nameText)).setText("D");
		b.findViewById(R.id.CategoryOkButton).performClick();
		// A second D is refused with a toast, and the database still holds only one.
		assertEquals(b.getString(R.string.same_categoryname_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, dm.getCategoriesByName("D").size());
	}

	@Test
	public void renameAndRecolour() {
		// Context entry 0 opens the property editor for that row.
		context(names().indexOf("A"), 0);
		Intent edit = shadowOf(a).getNextStartedActivity();
		ManageCategoryPropertyActivity p = Robolectric.buildActivity(ManageCategoryPropertyActivity.class, edit).setup().get();
		EditText name = p.findViewById(R.id.ManageCategoryPropertyEditName);
		assertEquals("A", name.getText().toString());
		name.setText("Z");
		ColorPickerPanelView panel = p.findViewById(R.id.ManageCategoryPropertyViewColor);
		panel.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		View sv = root.getChildAt(0);
		// Touches child 0 of the picker's content root a third of the way in, then clicks child 2.
		// The asserts only need the panel to end with a non-zero colour that is also saved on Z.
		touch(sv, MotionEvent.ACTION_DOWN, sv.getWidth() / 3f, sv.getHeight() / 3f);
		touch(sv, MotionEvent.ACTION_UP, sv.getWidth() / 3f, sv.getHeight() / 3f);
		root.getChildAt(2).performClick();
		p.findViewById(R.id.CategoryOkButton).performClick();
		assertEquals(1, shadowOf(p).getResultCode());
		shadowOf(a).receiveResult(edit, 1, null);
		assertTrue(names().contains("Z"));
		assertNull(cat("A"));
		assertNotEquals(0, panel.getColor());
		assertEquals(panel.getColor(), cat("Z").getColor());
	}

	@Test
	public void deleteMovesFeedsAndRefusesAll() {
		Feed f = feed("http://x/b", cat("B").getCategoryId());
		// Context entry 1 asks for confirmation. Accepting removes B and moves its feed to
		// category id 0.
		context(names().indexOf("B"), 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> true);
		assertNull(cat("B"));
		assertTrue(!names().contains("B"));
		assertEquals(0, dm.getFeedByLink(f.getLink()).getCategoryId());

		int all = names().indexOf(a.getString(R.string.Category_All));
		a.getListView().showContextMenuForChild(a.getListView().getChildAt(all));
		// The All row's context menu has a single entry, so the delete listener is called directly
		// with that row to check the refusal toast.
		assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
		new DeleteCategoryListener(a, all).onClick(null, AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.cannot_deleted_this), ShadowToast.getTextOfLatestToast());
		assertTrue(names().contains(a.getString(R.string.Category_All)));
	}

	@Test
	public void pickerAssignsTickedFeeds() {
		Category c = cat("C");
		feed("http://x/1", 0);
		Feed f2 = feed("http://x/2", 0);
		// The category id is passed as a primitive long extra.
		Intent i = new Intent().putExtra("categoryid", c.getCategoryId().longValue());
		ManageCategoryPickerActivity p = Robolectric.buildActivity(ManageCategoryPickerActivity.class, i).setup().get();
		p.getListView().performItemClick(null, 1, 0);
		p.findViewById(R.id.CategoryOkButton).performClick();
		assertEquals(1, shadowOf(p).getResultCode());
		assertEquals((long) c.getCategoryId(), dm.getFeedByLink(f2.getLink()).getCategoryId());
		assertEquals(0, dm.getFeedByLink("http://x/1").getCategoryId());
	}
}
