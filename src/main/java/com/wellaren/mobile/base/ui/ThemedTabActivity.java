/*
 * Base tab activity that reapplies the current theme through ThemeManager after every
 * configuration change, and on every resume before the superclass resume logic runs.
 */
package com.wellaren.mobile.base.ui;

import android.content.res.Configuration;

import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.view.tabview.ScrollableTabActivity;

public class ThemedTabActivity extends ScrollableTabActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeManager.applyTheme(this);
    }

    @Override
    public void onResume() {
        ThemeManager.applyTheme(this);
        super.onResume();
    }
}
