/*
 * Each touch is passed to a GestureDetector, which calls onFling synchronously from onTouchEvent.
 * A fling that stays nearly level and is long and fast enough starts a ToggleReadTask for the row
 * under its start point. onTouch clears the consumed flag before each event and reads it
 * afterwards.
 */
package com.wellaren.mobile.base.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.util.ErrorLogger;

// Sideways swipe over an article row toggles its read state; other touches go on to the list
final class ListTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	/**
	 * These thresholds are in raw pixels, as MotionEvent reports them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_MIN_VELOCITY = 200;

	final FeedItemListActivity host;
	private GestureDetector gestureDetector;
	private boolean consumed;

	ListTouchListener(FeedItemListActivity activity, Context context) {
		host = activity;
		gestureDetector = new GestureDetector(context, this);
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			if (e1 == null || e2 == null) {
				return false;
			}
			// Vertical drift above 100 px, for example from y=300 to y=450 (150 px), counts as a
			// scroll, not a swipe.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
			// For example, moving from x=50 to x=200 is 150 px, which is over 120, and at 300 px/s
			// it qualifies; the direction, left or right, does not matter.
			if (Math.abs(e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
				// The row is taken at the start point because the finger may be off the row by the
				// end of the fling.
				int position = host.listView.pointToPosition((int) e1.getX(), (int) e1.getY());
				// Empty space gives INVALID_POSITION, and a position with no item is rejected as
				// well.
				if (position != AdapterView.INVALID_POSITION && host.getItemAt(position) != null) {
					consumed = true;
					new ToggleReadTask(host, position).execute();
					return true;
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// gestures are ignored on large and extra-large screens
		if (host.appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || host.appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return false;
		}
		// Cleared for each event so that a flag from an earlier gesture cannot carry over.
		consumed = false;
		gestureDetector.onTouchEvent(event);
		if (consumed) {
			// the swipe replaces the click of the row
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			view.onTouchEvent(cancel);
			cancel.recycle();
		}
		return consumed;
	}
}
