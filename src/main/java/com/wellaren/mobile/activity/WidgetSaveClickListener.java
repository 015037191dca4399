/*
 * Saves the widget configuration: finds the feed marked by the item click listener and stores a
 * Widget row tying the app widget id to that feed with position 0. It then returns RESULT_OK with
 * the widget id and draws the widget once before closing.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.Widget;
import com.wellaren.mobile.provider.WidgetProvider;
import com.wellaren.mobile.util.ErrorLogger;

final class WidgetSaveClickListener implements View.OnClickListener {
	final WidgetConfigureActivity activity;

	WidgetSaveClickListener(WidgetConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		try {
			Feed selected = null;
			// The loop does not stop early, so should several entries be flagged the last one
			// wins; with none, the screen simply stays open.
			for (int i = 0; i < activity.adapter.getCount(); i++) {
				if (activity.adapter.getItem(i).getIsSelected()) {
					selected = activity.adapter.getItem(i);
				}
			}
			if (selected == null) {
				return;
			}

			Widget widget = new Widget();
			widget.setWidgetId(Long.valueOf(activity.appWidgetId));
			widget.setFeedId(selected.getFeedId());
			widget.setPosition(Long.valueOf(0));
			activity.appContext.dataManager.dbHelper.getWidgetDao().createOrUpdate(widget);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
			activity.setResult(Activity.RESULT_OK, resultValue);

			// The configuration screen draws the widget itself, because the system does not send
			// an update for a newly configured widget.
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity.appContext);
			WidgetProvider.updateWidget(activity.appContext, appWidgetManager, activity.appWidgetId, 0);
			activity.finish();
		} catch (Exception e) {
			ErrorLogger.log(e);
			Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_LONG).show();
		}
	}
}
