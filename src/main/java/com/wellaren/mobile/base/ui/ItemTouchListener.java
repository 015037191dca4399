package com.wellaren.mobile.base.ui;

import android.view.MotionEvent;
import android.view.View;

final class ItemTouchListener implements View.OnTouchListener {
    final GestureItemActivity host;

    ItemTouchListener(GestureItemActivity activity) {
        host = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // gestures are ignored in display modes 3 and 4
        if (host.appContext.screenSize == 4
                || host.appContext.screenSize == 3) {
            return false;
        }
        return host.gestureDetector.onTouchEvent(motionEvent);
    }
}
