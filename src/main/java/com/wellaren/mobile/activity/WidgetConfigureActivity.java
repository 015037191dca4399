/*
 * Configures a home screen widget. It reads the widget id from the launch intent, then either
 * finishes at once when widgets are not configurable or lists the stored feeds with radio buttons
 * so one can be picked. Save, cancel and item clicks are handled by listeners built with this
 * activity. The theme is reapplied on resume and on configuration change.
 */
package com.wellaren.mobile.activity;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.FeedRadioAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.provider.WidgetProvider;

import java.util.List;

public class WidgetConfigureActivity extends ListActivity {
	ApplicationContext appContext;
	/**
	 * appWidgetId stays INVALID_APPWIDGET_ID unless the launch extras carry a widget id, and in
	 * that case onCreate finishes immediately.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	FeedRadioAdapter adapter;

	private View.OnClickListener saveClickListener = new WidgetSaveClickListener(this);
	private View.OnClickListener cancelClickListener = new WidgetCancelClickListener(this);

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        ThemeManager.applyTheme(this);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		this.setContentView(R.layout.widget_configure);

		appContext = (ApplicationContext) this.getApplication();

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			WidgetConfigureActivity.this.finish();
			return;
		}

		// Returns RESULT_OK with the same widget id, which the widget host expects from a
		// configure screen, then pushes a first widget update. finish() only schedules the close,
		// so the feed list below is still built.
		if (appContext.config.isWidgetConfigurable() == false) {
			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);

			// Push widget update to surface
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
			WidgetProvider.updateWidget(appContext, appWidgetManager, appWidgetId, 0);
			finish();
		}

		List<Feed> feeds = appContext.dataManager.getFeeds();
		
		getListView().setOnItemClickListener(new WidgetItemClickListener(this));
		
		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(saveClickListener);

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(cancelClickListener);

		adapter = new FeedRadioAdapter(this, feeds);
		setListAdapter(adapter);
	}

    @Override
	protected void onResume() {
	    ThemeManager.applyTheme(this);
		super.onResume();
	}
}
