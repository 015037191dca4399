/*
 * Renders each home-screen widget from the database. The Widget row keyed by the app widget id
 * gives the feed and a stored article position; the feed title heads the view, and the non-deleted
 * item at that position, newest first, fills it. onUpdate redraws in place, the back and forward
 * buttons send broadcasts that onReceive turns into a redraw with step -1 or +1, and onDeleted
 * drops the rows. The position wraps around the item count and is written back, so the next redraw
 * starts from it.
 */
package com.wellaren.mobile.provider;

import java.util.List;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.wellaren.mobile.R;
import com.wellaren.mobile.activity.MainActivity;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.Widget;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.TimeFormatter;

// Home-screen widget: the articles of the feed chosen in WidgetConfigureActivity (all feeds when none is chosen),
// one at a time with back/forward buttons; tapping opens the feed in MainActivity
public class WidgetProvider extends AppWidgetProvider {
	public static final String ACTION_BACK = "com.wellaren.mobile.widget.BACK";
	public static final String ACTION_FORWARD = "com.wellaren.mobile.widget.FORWARD";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId, 0);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Navigation broadcasts are handled here and return early; every other action goes to the
		// superclass, which dispatches onUpdate and onDeleted.
		if (ACTION_BACK.equals(action) || ACTION_FORWARD.equals(action)) {
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, ACTION_BACK.equals(action) ? -1 : 1);
			}
			return;
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			Dao<Widget, Long> widgetDao = getApplicationContext(context).dataManager.dbHelper.getWidgetDao();
			for (int appWidgetId : appWidgetIds) {
				// Widget rows use the app widget id as their primary key.
				widgetDao.deleteById(Long.valueOf(appWidgetId));
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	// Redraws the widget, moving its article position by step (0 = stay) and storing the new position
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int step) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		Long feedId = null;
		try {
			ApplicationContext appContext = getApplicationContext(context);
			Dao<Widget, Long> widgetDao = appContext.dataManager.dbHelper.getWidgetDao();
			Widget widget = widgetDao.queryForId(Long.valueOf(appWidgetId));
			// Without a Widget row, or with a null feed id, the widget shows items from all feeds
			// under the app name.
			feedId = widget != null ? widget.getFeedId() : null;

			String title = context.getString(R.string.app_name);
			if (feedId != null) {
				Feed feed = appContext.dataManager.dbHelper.getFeedDao().queryForId(feedId);
				if (feed != null && feed.getTitle() != null) {
					title = feed.getTitle();
				}
			}
			views.setTextViewText(R.id.widget_feed_title, title);

			Dao<FeedItem, Long> itemDao = appContext.dataManager.dbHelper.getFeedItemDao();
			QueryBuilder<FeedItem, Long> countQuery = itemDao.queryBuilder();
			whereVisible(countQuery, feedId);
			// The count uses the same filter as the item query below, so the position and the
			// "n/total" counter match the listed items.
			long total = countQuery.countOf();

			long position = widget != null && widget.getPosition() != null ? widget.getPosition().longValue() : 0;
			if (total > 0) {
				// Wraps in both directions: position 0, step -1, total 5 gives ((-1 % 5) + 5) % 5
				// = 4; position 4, step +1 gives 0; a stale position 7 with total 5 and step 0
				// becomes 2.
				position = ((position + step) % total + total) % total;
			} else {
				position = 0;
			}
			// The row is written only when the position actually changed; without a row nothing is
			// stored.
			if (widget != null && (widget.getPosition() == null || widget.getPosition().longValue() != position)) {
				widget.setPosition(Long.valueOf(position));
				widgetDao.update(widget);
			}

			FeedItem item = null;
			if (total > 0) {
				QueryBuilder<FeedItem, Long> itemQuery = itemDao.queryBuilder();
				whereVisible(itemQuery, feedId);
				// Newest first, skipping position items and taking one, so position 0 is the most
				// recent article.
				itemQuery.orderBy(FeedItem.COLUMN_PUB_DATE, false).offset(Long.valueOf(position)).limit(Long.valueOf(1));
				List<FeedItem> items = itemQuery.query();
				item = items.isEmpty() ? null : items.get(0);
			}

			if (item != null) {
				views.setTextViewText(R.id.widget_item_title, item.getTitle());
				views.setTextViewText(R.id.widget_item_date, TimeFormatter.formatRelativeTime(context, item.getPubDate()));
				// The counter is one-based, e.g. position 0 of 12 shows "1/12".
				views.setTextViewText(R.id.widget_counter, (position + 1) + "/" + total);
				views.setViewVisibility(R.id.widget_item_date, View.VISIBLE);
			} else {
				views.setTextViewText(R.id.widget_item_title, context.getString(R.string.no_items));
				views.setTextViewText(R.id.widget_counter, "");
				views.setViewVisibility(R.id.widget_item_date, View.GONE);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		// Click handlers are set after the try block, so they are attached even when loading the
		// data failed.
		Intent openIntent = new Intent(context, MainActivity.class);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (feedId != null) {
			openIntent.putExtra("feed_id", feedId.longValue());
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		// Extras do not count when Android matches PendingIntents, so distinct request codes per
		// widget (id for opening, 2·id and 2·id+1 for the buttons) keep one widget's intents from
		// overwriting another's.
		views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, appWidgetId, openIntent, flags));
		views.setOnClickPendingIntent(R.id.widget_back, PendingIntent.getBroadcast(context, appWidgetId * 2,
				navigationIntent(context, ACTION_BACK, appWidgetId), flags));
		views.setOnClickPendingIntent(R.id.widget_forward, PendingIntent.getBroadcast(context, appWidgetId * 2 + 1,
				navigationIntent(context, ACTION_FORWARD, appWidgetId), flags));

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private static Intent navigationIntent(Context context, String action, int appWidgetId) {
		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction(action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		return intent;
	}

	private static void whereVisible(QueryBuilder<FeedItem, Long> query, Long feedId) throws java.sql.SQLException {
		Where<FeedItem, Long> where = query.where();
		where.or(where.isNull(FeedItem.COLUMN_IS_DELETED), where.eq(FeedItem.COLUMN_IS_DELETED, false));
		if (feedId != null) {
			where.and().eq(FeedItem.COLUMN_FEED_ID, feedId);
		}
	}

	private static ApplicationContext getApplicationContext(Context context) {
		return (ApplicationContext) context.getApplicationContext();
	}
}
