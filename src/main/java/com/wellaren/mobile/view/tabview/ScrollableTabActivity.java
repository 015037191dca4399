/*
 * Runs a tab screen: addTab records each tab's title, icon, colours and intent, and commit turns
 * them into one RadioButton per tab, laid out in a horizontal RadioGroup inside a
 * HorizontalScrollView at the bottom. Choosing a tab, by touch or by setCurrentTab, starts that
 * tab's activity through the LocalActivityManager and moves its decor view into mContentViewLayout
 * above the bar. onCreate must run before commit or setCurrentTab, because it creates the layouts
 * they fill. The RadioGroup listener maps a checked button back to its index through the button's
 * tag, and the delegate hears of each switch.
 */
package com.wellaren.mobile.view.tabview;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellaren.mobile.util.DensityUtils;

// A tab bar at the bottom (scrollable when the tabs don't fit) over child activities hosted by the LocalActivityManager
public class ScrollableTabActivity extends ActivityGroup {

	/**
	 * Subclasses override onTabChanged; it runs at the end of each successful setCurrentTab,
	 * including the one commit makes for the first tab.
	 */
	public static abstract class SliderBarActivityDelegate {
		protected void onTabChanged(int tabIndex) {
		}
	}

	/**
	 * Tabs never get narrower than this, so once the screen width divided by the tab count falls
	 * below it, the row becomes wider than the screen and the bar scrolls. For example, if 64 dip
	 * is 128 px, ten tabs on a 720 px screen give 72 px each, so each tab gets 128 px and the row
	 * is 1280 px wide.
	 */
	private static final int MIN_TAB_WIDTH_DIP = 64;

	protected LinearLayout mContentViewLayout;
	private HorizontalScrollView mBottomBar;
	private RadioGroup mTabGroup;
	/**
	 * These five lists are parallel: index i in each describes tab i, and only addTab appends, so
	 * they grow together.
	 */
	private final List<String> mTitles = new ArrayList<String>();
	private final List<Integer> mIcons = new ArrayList<Integer>();
	private final List<Integer> mColors = new ArrayList<Integer>();
	private final List<Integer> mSelectedColors = new ArrayList<Integer>();
	private final List<Intent> mIntents = new ArrayList<Intent>();
	/**
	 * -1 means no tab has been shown yet, and commit then selects tab 0.
	 */
	private int mCurrentTab = -1;
	private SliderBarActivityDelegate mDelegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		mContentViewLayout = new LinearLayout(this);
		mContentViewLayout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 makes the content area take all the height the bottom bar leaves.
		root.addView(mContentViewLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		mBottomBar = new HorizontalScrollView(this);
		mBottomBar.setHorizontalScrollBarEnabled(false);
		// With fill viewport the group stretches to the bar's width when the tabs add up to less,
		// for example by the remainder of the integer division in commit.
		mBottomBar.setFillViewport(true);
		mTabGroup = new RadioGroup(this);
		mTabGroup.setOrientation(RadioGroup.HORIZONTAL);
		mBottomBar.addView(mTabGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(mBottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	public void setDelegate(SliderBarActivityDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse. The new tab
	 * appears only after the next commit.
	 */
	protected void addTab(String title, int iconRes, String color, String selectedColor, Intent intent) {
		mTitles.add(title);
		mIcons.add(iconRes);
		mColors.add(Color.parseColor(color));
		mSelectedColors.add(Color.parseColor(selectedColor));
		mIntents.add(intent);
	}

	// (Re)builds the bar for the current width and shows the current tab (tab 0 the first time)
	public void commit() {
		// The listener is removed first, so removing and re-checking buttons during the rebuild
		// does not call setCurrentTab.
		mTabGroup.setOnCheckedChangeListener(null);
		mTabGroup.removeAllViews();

		int count = mTitles.size();
		// With no tabs the bar stays empty, no activity is started and no listener is set.
		if (count == 0) {
			return;
		}
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int minWidth = DensityUtils.dipToPx(this, MIN_TAB_WIDTH_DIP);
		// For example, a 1080 px screen with 4 tabs gives 270 px per tab, as long as that is above
		// the minimum.
		int tabWidth = Math.max(screenWidth / count, minWidth);

		for (int i = 0; i < count; i++) {
			RadioButton button = new RadioButton(this);
			// RadioGroup.check and findViewById need a distinct id per button, and the tag holds
			// the index that the listener reads back.
			button.setId(View.generateViewId());
			button.setTag(Integer.valueOf(i));
			// The transparent button drawable hides the radio circle, so a tab shows only its icon
			// above its text.
			button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			button.setGravity(Gravity.CENTER);
			button.setText(mTitles.get(i));
			button.setTextSize(11);
			// The first state set that matches wins, so the catch-all empty set must come last:
			// checked tabs get white text and all others light grey.
			button.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_checked }, new int[0] },
					new int[] { Color.WHITE, Color.LTGRAY }));
			// For example, a 128 px minimum width gives 10 px of padding on each side.
			int padding = minWidth / 12;
			button.setPadding(padding, padding, padding, padding);
			button.setCompoundDrawablesWithIntrinsicBounds(0, mIcons.get(i), 0, 0);
			// As with the text colours, states are tried in order, so pressed and checked tabs use
			// the selected colour and the empty set last is the fallback.
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(mSelectedColors.get(i)));
			background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(mSelectedColors.get(i)));
			background.addState(new int[0], new ColorDrawable(mColors.get(i)));
			button.setBackground(background);
			mTabGroup.addView(button, new RadioGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// A rebuild keeps the current tab if it is still in range, and then only re-checks its
		// button without starting the activity again; otherwise tab 0 is selected and started.
		if (mCurrentTab < 0 || mCurrentTab >= count) {
			setCurrentTab(0);
		} else {
			checkButton(mCurrentTab);
		}

		// The listener is attached only after the initial check, so building the bar does not
		// switch tabs a second time.
		mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View button = group.findViewById(checkedId);
				// The isChecked test skips callbacks for an id that no longer finds a checked
				// button. The index comparison stops a loop, because setCurrentTab calls
				// checkButton, which checks the button and fires this listener again.
				if (button != null && ((RadioButton) button).isChecked()) {
					int index = ((Integer) button.getTag()).intValue();
					if (index != mCurrentTab) {
						setCurrentTab(index);
					}
				}
			}
		});
	}

	@Override
	public Activity getCurrentActivity() {
		// Returns the activity the LocalActivityManager last made current, which is the tab most
		// recently started by setCurrentTab.
		return getLocalActivityManager().getCurrentActivity();
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}

	// Starts (or brings back) the tab's activity and shows its window in the content area
	public void setCurrentTab(int index) {
		// An index outside the added tabs is ignored, leaving the shown tab and mCurrentTab
		// unchanged.
		if (index < 0 || index >= mIntents.size()) {
			return;
		}
		mCurrentTab = index;
		// The id "tab" + index ties each tab to one embedded activity, so the LocalActivityManager
		// can bring back the existing one when the same tab is chosen again.
		Window window = getLocalActivityManager().startActivity("tab" + index, mIntents.get(index));
		View decorView = window != null ? window.getDecorView() : null;
		mContentViewLayout.removeAllViews();
		if (decorView != null) {
			// A view can have only one parent, so the decor view is detached from any earlier
			// container before addView, which would otherwise throw IllegalStateException.
			if (decorView.getParent() instanceof ViewGroup) {
				((ViewGroup) decorView.getParent()).removeView(decorView);
			}
			mContentViewLayout.addView(decorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			decorView.requestFocus();
		}
		checkButton(index);
		if (mDelegate != null) {
			mDelegate.onTabChanged(index);
		}
	}

	private void checkButton(int index) {
		// Before commit has built the buttons there is nothing to check, so the call does nothing.
		if (index >= mTabGroup.getChildCount()) {
			return;
		}
		final View button = mTabGroup.getChildAt(index);
		// Checking only when the button is not already checked avoids a redundant listener
		// callback.
		if (!((RadioButton) button).isChecked()) {
			mTabGroup.check(button.getId());
		}
		// The check is posted so that it runs after layout, when getLeft and getRight hold real
		// positions. If any part of the button lies off screen, the bar scrolls to bring the
		// button's left edge to its left edge. For example, with a 720 px bar at scroll 0 and a
		// button from 768 to 896, right exceeds 720, so the bar scrolls to 768.
		mBottomBar.post(new Runnable() {
			public void run() {
				int left = button.getLeft();
				int right = button.getRight();
				if (left < mBottomBar.getScrollX() || right > mBottomBar.getScrollX() + mBottomBar.getWidth()) {
					mBottomBar.smoothScrollTo(left, 0);
				}
			}
		});
	}
}
