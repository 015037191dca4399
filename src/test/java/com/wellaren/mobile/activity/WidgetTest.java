/*
 * Configures an app widget for the second of two feeds and checks the whole path:
 * WidgetConfigureActivity's result and stored widget row, the text the widget shows from that feed
 * and its item, and the MainActivity launch, carrying the feed id, when the widget is clicked.
 */
package com.wellaren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.provider.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	ApplicationContext app = TestSupport.app();

	/**
	 * The link is built from the title, so each feed gets its own link.
	 */
	private Feed feed(String title) {
		Feed f = new Feed();
		f.setLink("http://x/" + title);
		f.setTitle(title);
		app.dataManager.addFeed(f);
		return f;
	}

	@Test
	public void configuredWidgetShowsFeedAndOpensIt() throws Exception {
		feed("One");
		Feed two = feed("Two");
		FeedItem i = new FeedItem();
		i.setFeedId(two.getFeedId());
		i.setTitle("Hello");
		i.setPubDate(new Date());
		app.dataManager.dbHelper.getFeedItemDao().create(i);
		ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
		// The widget id from the shadow manager is passed to the configure screen as
		// EXTRA_APPWIDGET_ID.
		int id = wm.createWidget(WidgetProvider.class, R.layout.widget);
		Intent in = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigureActivity c = Robolectric.buildActivity(WidgetConfigureActivity.class, in).setup().get();
		// Row 1 is expected to be Two, the second feed added.
		c.getListView().performItemClick(null, 1, 0);
		c.findViewById(R.id.btnSave).performClick();
		// The configure screen returns RESULT_OK with the same widget id, and the widget table
		// keyed by that id holds Two's feed id.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals(id, shadowOf(c).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals(two.getFeedId(), app.dataManager.dbHelper.getWidgetDao().queryForId((long) id).getFeedId());

		// Renders the widget's views, which show the feed title and its item's title.
		View v = wm.getViewFor(id);
		assertEquals("Two", ((TextView) v.findViewById(R.id.widget_feed_title)).getText().toString());
		assertEquals("Hello", ((TextView) v.findViewById(R.id.widget_item_title)).getText().toString());
		// A click on the widget starts MainActivity from the application, with feed_id as a long
		// extra.
		v.findViewById(R.id.widget_layout).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals((long) two.getFeedId(), open.getLongExtra("feed_id", 0));
	}
}
