/*
 * Forwards touches on an item view to the host's gesture detector, except on large screens, so
 * that gestures reach the detector's listener.
 */
package com.wellaren.mobile.base.ui;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

final class ItemTouchListener implements View.OnTouchListener {
    final GestureItemActivity host;

    ItemTouchListener(GestureItemActivity activity) {
        host = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // gestures are ignored on large and extra-large screens
        if (host.appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || host.appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Returning false leaves the touch unconsumed, so the view handles it normally.
            return false;
        }
        return host.gestureDetector.onTouchEvent(motionEvent);
    }
}
