/*
 * Picks one text colour from the theme preference and the read flag, then applies it to every
 * non-null view passed in.
 */
package com.wellaren.mobile.manager;

import android.graphics.Color;
import android.widget.TextView;

import com.wellaren.mobile.context.ApplicationContext;

// Colours the texts of an article row or page by its read state
public class ViewHelper {

	private static final int LIGHT_UNREAD = Color.rgb(0x22, 0x22, 0x22);
	private static final int LIGHT_READ = Color.rgb(0x99, 0x99, 0x99);
	private static final int DARK_UNREAD = Color.rgb(0xF0, 0xF0, 0xF0);
	private static final int DARK_READ = Color.rgb(0x80, 0x80, 0x80);

	private final ApplicationContext appContext;

	public ViewHelper(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	// Any of the views may be null
	public void applyReadState(boolean isRead, TextView title, TextView date, TextView source, TextView text,
			TextView metadata, TextView gridTitle, TextView body, TextView sender) {
		boolean dark = appContext.preferences.getTheme() == ThemeManager.THEME_DARK;
		// Four cases: dark theme gives light grey text when unread and mid grey when read; the
		// light theme gives near-black when unread and light grey when read.
		int color = isRead ? (dark ? DARK_READ : LIGHT_READ) : (dark ? DARK_UNREAD : LIGHT_UNREAD);
		TextView[] views = { title, date, source, text, metadata, gridTitle, body, sender };
		for (TextView view : views) {
			if (view != null)
				view.setTextColor(color);
		}
	}
}
