/*
 * Maps one row of the Widget table, which links a widget id to the feed it shows and to its
 * position. DataManager.deleteFeed removes the rows of a feed when that feed is unsubscribed.
 */
package com.wellaren.mobile.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Widget")
public class Widget {

	public static final String COLUMN_WIDGET_ID = "WidgetId";
	public static final String COLUMN_FEED_ID = "FeedId";
	public static final String COLUMN_POSITION = "Position";

	/**
	 * allowGeneratedIdInsert lets a caller store an id it already has. A null id still gets a
	 * generated one.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = COLUMN_WIDGET_ID, useGetSet = false)
	private Long mWidgetId;

	@DatabaseField(columnName = COLUMN_FEED_ID, useGetSet = false)
	private Long mFeedId;

	@DatabaseField(columnName = COLUMN_POSITION, useGetSet = false)
	private Long mPosition;

	public Widget() {
	}

	public Long getWidgetId() {
		return mWidgetId;
	}

	public void setWidgetId(Long widgetId) {
		mWidgetId = widgetId;
	}

	public Long getFeedId() {
		return mFeedId;
	}

	public void setFeedId(Long feedId) {
		mFeedId = feedId;
	}

	public Long getPosition() {
		return mPosition;
	}

	public void setPosition(Long position) {
		mPosition = position;
	}

}
