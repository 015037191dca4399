/*
 * Lists the source types offered by a SourceManager built on the application context, so the user
 * can pick how to add a feed. RESULT_OK is set first as the result when the user backs out. Row
 * taps go to a listener class that receives this activity. The window shows an icon in its title
 * bar.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.SourceManager;
import com.wellaren.mobile.manager.ThemeManager;

public class ManageSourceChoiceActivity extends ListActivity 
{

	private ApplicationContext appContext;


	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		ThemeManager.applyTheme(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		this.appContext = (ApplicationContext) this.getApplication();

		super.onCreate(savedInstanceState);

		Window w = getWindow();
		// The left-icon feature is requested before setContentView, and its drawable is set after
		// the content view exists.
		w.requestFeature(Window.FEATURE_LEFT_ICON);

		setContentView(R.layout.manage_source_choice);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon1);

		// set ok result in case cancel
		setResult(Activity.RESULT_OK);
		final ListView listView = getListView();

		final SourceManager sourceManager = new SourceManager(appContext);
		// Each choice string is placed in the manage_choice_row_name text view of a
		// manage_source_choice_row layout.
		setListAdapter(new ArrayAdapter<String>(this, R.layout.manage_source_choice_row, R.id.manage_choice_row_name ,sourceManager.getChoices()));

		// Finish with a cancelled result when there is at most one choice
		if (sourceManager.getChoices().size() > 1)
		{
			listView.setOnItemClickListener(new ManageSourceChoiceItemClickListener(this));
		}
		else{

			setResult(Activity.RESULT_CANCELED);
			this.finish();

		}

		setTitle(R.string.addfeed);
	}

	@Override
	protected void onResume() 
	{
		ThemeManager.applyTheme(this);
		super.onResume();

	}
}
