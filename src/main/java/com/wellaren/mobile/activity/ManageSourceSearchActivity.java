/*
 * Screen for searching for feeds. The search button gets a ManageSourceSearchClickListener that is
 * given this activity and the query input field, and search starts a SourceSearchTask for a query.
 * Results are meant for the package-visible result list, empty view and adapter fields.
 * pendingTasks, raised by taskStarted and lowered and clamped at zero by taskFinished, controls
 * the title-bar progress spinner. No theme is applied in this activity.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.SelectableItemAdapter;
import com.wellaren.mobile.context.ApplicationContext;

public class ManageSourceSearchActivity extends Activity {
	ApplicationContext appContext;

	ListView resultList;
	TextView emptyView;
	SelectableItemAdapter searchAdapter;
	Button searchButton;

	int pendingTasks = 0;

	/**
	 * Each call creates and executes a new search task with the query passed in.
	 */
	static void search(ManageSourceSearchActivity activity, String query) {
		new SourceSearchTask(activity, query).execute();
	}

	// Hides the progress indicator once the last running task has finished
	static void taskFinished(ManageSourceSearchActivity activity) {
		activity.pendingTasks--;
		// The count is clamped at zero, so an extra finish cannot leave it negative and hide the
		// spinner during a later task.
		if (activity.pendingTasks <= 0) {
			activity.setProgressBarIndeterminateVisibility(false);
			activity.pendingTasks = 0;
		}
	}

	static void taskStarted(ManageSourceSearchActivity activity) {
		// Each start must be paired with one taskFinished call, or the spinner stays visible.
		activity.pendingTasks++;
		activity.setProgressBarIndeterminateVisibility(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features are requested here, before setContentView is called below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		Window window = getWindow();
		window.requestFeature(Window.FEATURE_LEFT_ICON);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon1);
		this.setTitle(R.string.addfeed);
		this.setContentView(R.layout.manage_source_search);

		// APPLICATION CONTEXT
		appContext = (ApplicationContext) getApplicationContext();

		resultList = (ListView) this.findViewById(R.id.sourcelist);
		emptyView = (TextView) this.findViewById(R.id.emptyview);
		resultList.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);

		// button and searchButton are looked up with the same id, so they refer to the same view,
		// which gets the listener below.
		Button button = (Button) this.findViewById(R.id.google_search_button);
		AutoCompleteTextView input = (AutoCompleteTextView) this
				.findViewById(R.id.input_query);
		searchButton = (Button) this.findViewById(R.id.google_search_button);
		// The listener receives the input view itself, not a string taken from it during onCreate.
		button.setOnClickListener(new ManageSourceSearchClickListener(this,
				input));
	}
}
