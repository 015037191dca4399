/*
 * Shows an about screen whose title is the about-activity string formatted with the app name and
 * whose body is the about text held by the application context. The theme is reapplied whenever
 * the screen resumes and whenever the configuration changes.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.ThemeManager;

public class AboutActivity extends Activity {
	public static String key = "tuswaguze";

	private ApplicationContext appContext;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeManager.applyTheme(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		// The left-icon feature has to be requested before setContentView, and its drawable can
		// only be set after that request.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.about_activity);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_dialer);
		appContext = (ApplicationContext) this.getApplicationContext();
		// If formatting the title fails, the raw about-activity string is used as the title
		// instead.
		try {
			this.setTitle(String
					.format(getResources().getString(R.string.about_activity_name),
							String.format(getResources().getString(R.string.app_name))));
		} catch (Exception ex) {
			this.setTitle(getResources().getString(R.string.about_activity_name));
		}
		TextView contentTextView = (TextView) findViewById(R.id.contentTextView);
		contentTextView.setText(appContext.getAboutText());
	}

	@Override
	protected void onResume() {
		// The theme is reapplied before the base class resumes, so it is also applied each time
		// the screen comes back to the foreground.
		ThemeManager.applyTheme(this);
		super.onResume();
	}
}
