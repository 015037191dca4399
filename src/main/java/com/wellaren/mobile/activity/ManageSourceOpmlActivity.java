/*
 * Screen for importing feeds from an OPML address typed into a URL field. The import button is
 * wired to a ManageSourceOpmlImportClickListener, which is given this activity. loadOpml starts a
 * ManageSourceOpmlLoadTask for a URL, and the list, empty view, suggestion adapter, button and
 * input are package-visible fields. Progress uses a pendingTasks counter: taskStarted raises it
 * and shows the title-bar spinner, and taskFinished lowers it and hides the spinner once it
 * reaches zero.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.ConfigCheckAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.ThemeManager;

public class ManageSourceOpmlActivity extends Activity {
	ApplicationContext appContext;

	ListView sourceList;
	TextView emptyView;
	ConfigCheckAdapter suggestionAdapter;
	Button importButton;
	AutoCompleteTextView urlInput;

	int pendingTasks = 0;

	/**
	 * This static helper takes the activity explicitly. Each call creates and executes a fresh
	 * load task for the given URL.
	 */
	static void loadOpml(ManageSourceOpmlActivity activity, String url) {
		new ManageSourceOpmlLoadTask(activity, url).execute();
	}

	// Hides the progress indicator once the last running task has finished
	static void taskFinished(ManageSourceOpmlActivity activity) {
		activity.pendingTasks--;
		// The count is clamped at zero, so an extra finish call cannot push it below zero. A
		// following start then counts from 1 again.
		if (activity.pendingTasks <= 0) {
			activity.setProgressBarIndeterminateVisibility(false);
			activity.pendingTasks = 0;
		}
	}

	static void taskStarted(ManageSourceOpmlActivity activity) {
		// Every start needs a matching taskFinished call, or the spinner never hides.
		activity.pendingTasks++;
		activity.setProgressBarIndeterminateVisibility(true);
	}

	/**
	 * This is called only for changes the activity handles without being recreated, so the theme
	 * must be reapplied here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
		// SET THEME
		ThemeManager.applyTheme(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		Window window = getWindow();
		window.requestFeature(Window.FEATURE_LEFT_ICON);

		this.setContentView(R.layout.manage_source_opml);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon1);
		this.setTitle(R.string.addfeed);

		// APPLICATION CONTEXT
		appContext = (ApplicationContext) getApplication();

		sourceList = (ListView) this.findViewById(R.id.sourcelist);
		emptyView = (TextView) this.findViewById(R.id.emptyview);
		sourceList.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);

		importButton = (Button) this.findViewById(R.id.btnLoadOpml);
		importButton.setOnClickListener(buttonClickListener);
		
		// The URL field is looked up after the listener is attached, but clicks can only arrive
		// once onCreate has returned, so the field is set by then.
		urlInput = (AutoCompleteTextView) this.findViewById(R.id.input_url);
	}

	/**
	 * This is built by a field initializer before onCreate runs, so it is ready when the import
	 * button is bound.
	 */
	private View.OnClickListener buttonClickListener = new ManageSourceOpmlImportClickListener(
			this);

	@Override
	protected void onResume() {
		// SET THEME
		ThemeManager.applyTheme(this);
		
		super.onResume();
	}
}
