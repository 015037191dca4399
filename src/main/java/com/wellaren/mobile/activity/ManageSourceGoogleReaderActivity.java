/*
 * Screen that lists an account's Google Reader subscriptions as checkable choices, with a button
 * to select them all. onCreate reads the account name from the launching intent's "ACCOUNT" extra,
 * binds the list and the select-all button, and then starts a ManageSourceGoogleReaderLoadTask for
 * that account. The load task and the select-all listener are both given this activity, whose
 * list, empty view, adapter and subscription fields are package-visible. A pendingTasks counter,
 * raised by taskStarted and lowered by taskFinished, keeps the title-bar progress spinner visible
 * while any counted task is running.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.ChoiceCheckAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.model.ChoiceItem;

import java.util.List;

public class ManageSourceGoogleReaderActivity extends Activity {
	ApplicationContext appContext;

	ListView sourceList;
	TextView emptyView;
	ChoiceCheckAdapter googleReaderAdapter;
	List<ChoiceItem> subscriptions;

	int pendingTasks = 0;

	private String accountName;

	// Hides the progress indicator once the last running task has finished
	static void taskFinished(ManageSourceGoogleReaderActivity activity) {
		activity.pendingTasks--;
		// The count is clamped at zero, so an unmatched finish cannot leave it negative: from 0, a
		// finish gives -1, which is reset to 0, and the next start brings it to 1.
		if (activity.pendingTasks <= 0) {
			activity.setProgressBarIndeterminateVisibility(false);
			activity.pendingTasks = 0;
		}
	}

	static void taskStarted(ManageSourceGoogleReaderActivity activity) {
		// Each start should be matched by one taskFinished call, or the spinner stays visible. It
		// is shown on every start, even if it is already visible.
		activity.pendingTasks++;
		activity.setProgressBarIndeterminateVisibility(true);
	}

	/**
	 * This runs only for configuration changes the activity handles itself, when it is not
	 * recreated, so the theme has to be reapplied here.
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

		// Window features must be requested before setContentView, which is why both requests come
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		Window window = getWindow();
		window.requestFeature(Window.FEATURE_LEFT_ICON);

		this.setContentView(R.layout.manage_source_google_reader);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon1);
		this.setTitle(R.string.addfeed);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras; if it has none, getExtras returns null and this
		// line throws.
		accountName = extras.getString("ACCOUNT");

		// APPLICATION CONTEXT
		appContext = (ApplicationContext) getApplication();

		sourceList = (ListView) this.findViewById(R.id.sourcelist);
		emptyView = (TextView) this.findViewById(R.id.emptyview);
		sourceList.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);

		Button selectAllButton = (Button) this.findViewById(R.id.btnSelectAll);
		selectAllButton.setOnClickListener(buttonClickListener);

		// Loading starts only after the views and listener are bound, and it runs with the account
		// name read above.
		new ManageSourceGoogleReaderLoadTask(this, accountName).execute();
	}

	/**
	 * Field initializers run before onCreate, so this listener already exists by the time onCreate
	 * attaches it to the button.
	 */
	private View.OnClickListener buttonClickListener = new ManageSourceGoogleReaderSelectAllClickListener(
			this);

	@Override
	protected void onResume() {
		// SET THEME
		ThemeManager.applyTheme(this);
		
		super.onResume();
	}
}
