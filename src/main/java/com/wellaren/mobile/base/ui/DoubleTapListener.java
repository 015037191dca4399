/*
 * Toggles full-screen mode on a double tap, changing the host's window state first and then saving
 * the new setting in preferences.
 */
package com.wellaren.mobile.base.ui;

import android.view.MotionEvent;

final class DoubleTapListener extends android.view.GestureDetector.SimpleOnGestureListener {
    final GestureItemActivity host;

    DoubleTapListener(GestureItemActivity activity) {
        super();
        host = activity;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionevent) {
        if (host.appContext.preferences.isFullScreen()) {
            host.disableFullscreen();
            host.appContext.preferences.setFullScreen(false);
        } else {
            host.enableFullscreen();
            host.appContext.preferences.setFullScreen(true);
        }
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent motionevent) {
        // Returning true from onDown lets the GestureDetector go on to report the double tap;
        // returning false would make it ignore the gesture.
        return true;
    }
}
