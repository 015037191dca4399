/*
 * Gives the touched view focus on press or release if it lacks it, and returns false so the touch
 * still reaches the view's normal handling.
 */
package com.wellaren.mobile.activity;

import android.view.MotionEvent;
import android.view.View;

final class WebTouchListener implements View.OnTouchListener {
	final WebActivity activity;

	WebTouchListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// lets form fields of the page get the keyboard
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
			if (!v.hasFocus()) {
				v.requestFocus();
			}
		}
		return false;
	}
}
