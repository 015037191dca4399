/*
 * Form for subscribing to a feed by its URL. onCreate binds the subscribe and cancel buttons to
 * SubscribeUrlClickListener and CancelUrlClickListener, each given this activity. It also
 * pre-fills the URL field when the launching intent carries a "feedurl" extra. The theme is
 * applied on resume and again on configuration changes that the activity handles itself.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.util.ErrorLogger;

public class ManageSourceUrlActivity extends Activity {

	ApplicationContext appContext;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// SET THEME
		ThemeManager.applyTheme(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// The left-icon feature has to be requested before setContentView.
		window.requestFeature(Window.FEATURE_LEFT_ICON);

		this.setContentView(R.layout.manage_source_url);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon1);
		this.setTitle(R.string.addfeed);

		appContext = (ApplicationContext) getApplication();

		Button okButton = (Button) this.findViewById(R.id.btnSubscribe);
		okButton.setOnClickListener(okClickListener);

		Button cancelButton = (Button) this.findViewById(R.id.btnUrlCancel);
		cancelButton.setOnClickListener(cancelClickListener);

		// Without extras, the URL field keeps whatever the layout defines. Any error while filling
		// it is logged, and the form still opens.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try {
				if (extras.containsKey("feedurl")) {
					String feedUrl = extras.getString("feedurl");
					EditText et = (EditText) this.findViewById(R.id.manage_source_url_url);
					et.setText(feedUrl);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * Both listeners are built by field initializers before onCreate attaches them to the buttons.
	 */
	private View.OnClickListener okClickListener = new SubscribeUrlClickListener(
			this);

	private View.OnClickListener cancelClickListener = new CancelUrlClickListener(
			this);

	@Override
	protected void onResume() {
		// SET THEME
		ThemeManager.applyTheme(this);

		super.onResume();
	}
}
