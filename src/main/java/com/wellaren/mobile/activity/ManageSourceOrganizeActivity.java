/*
 * Shows every stored feed in a TouchListView with a drop listener attached. onCreate loads the
 * feeds from the data manager, wraps them in a FeedTitleAdapter, and sorts the adapter with
 * ManageSourceOrganizeComparator. The comparator and the drop listener are both given this
 * activity, whose feeds list and adapter are package-visible fields.
 */
package com.wellaren.mobile.activity;

import android.app.ListActivity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.FeedTitleAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.TouchListView;

import java.util.List;

public class ManageSourceOrganizeActivity extends ListActivity {
	ApplicationContext appContext;
	List<Feed> feeds;
	FeedTitleAdapter feedAdapter;

	/**
	 * The theme is reapplied on configuration changes the activity handles itself, because the
	 * activity is not recreated for them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// SET THEME
		ThemeManager.applyTheme(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_source_organize);
		appContext = (ApplicationContext) getApplicationContext();

		// The cast requires the list view in manage_source_organize to be a TouchListView.
		TouchListView lv = (TouchListView) getListView();

		// If loading or sorting throws, the error is logged and no adapter is set, but the drop
		// listener below is still attached.
		try {
			feeds = appContext.dataManager.getFeeds();
			ManageSourceOrganizeComparator comparator = new ManageSourceOrganizeComparator(
					this);

			feedAdapter = new FeedTitleAdapter(this, feeds);
			feedAdapter.sort(comparator);
			setListAdapter(feedAdapter);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		lv.setDropListener(dropListener);
	}

	/**
	 * This is created as a field initializer, so it exists before onCreate passes it to the list
	 * view.
	 */
	private TouchListView.DropListener dropListener = new ManageSourceOrganizeDropListener(
			this);

	@Override
	protected void onResume() {
		// SET THEME
		ThemeManager.applyTheme(this);

		super.onResume();
	}
}
