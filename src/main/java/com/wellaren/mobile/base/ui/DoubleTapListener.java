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
        if (host.appContext.app.isFullScreen()) {
            host.disableFullscreen();
            host.appContext.app.setFullScreen(false);
        } else {
            host.enableFullscreen();
            host.appContext.app.setFullScreen(true);
        }
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent motionevent) {
        return true;
    }
}
