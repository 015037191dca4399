/*
 * Displays a help page with a title, an icon in the title bar, a description whose links respond
 * to taps, and two buttons. Each button's click goes to its own listener class, both built with
 * this activity as field initializers. The theme is reapplied on resume and on configuration
 * changes.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.ThemeManager;

public class HelpUsActivity extends Activity 
{
	ApplicationContext appContext;

	private View.OnClickListener firstButtonListener = new HelpUsFirstClickListener(this);

	private View.OnClickListener secondButtonListener = new HelpUsClickListener(this);

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		ThemeManager.applyTheme(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Window w = getWindow();
		// The left-icon feature has to be requested before setContentView, and the drawable is set
		// once the content view is in place, so these calls bracket it.
		w.requestFeature(Window.FEATURE_LEFT_ICON);

		setContentView(R.layout.helpus);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		appContext = (ApplicationContext) this.getApplication();
		this.setTitle(this.getResources().getString(R.string.menu_helpus));

		TextView descView = (TextView) findViewById(R.id.HelpUsDescription);
		// LinkMovementMethod lets link spans inside the description text be followed by tapping.
		descView.setMovementMethod(LinkMovementMethod.getInstance());

		Button helpUsButton = (Button) findViewById(R.id.HelpUsToRateButton);
		helpUsButton.setOnClickListener(firstButtonListener);

		Button helpUsGiveUsIdeaButton = (Button) findViewById(R.id.HelpUsGiveUsIdeaButton);
		helpUsGiveUsIdeaButton.setOnClickListener(secondButtonListener);
	}

	@Override
	protected void onResume()
	{
		ThemeManager.applyTheme(this);
		super.onResume();
	}
}
