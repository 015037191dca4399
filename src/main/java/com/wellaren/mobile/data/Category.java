/*
 * Stores a feed category through ORMLite and keeps its feeds in memory, with total and unread
 * counts summed from those feeds. Only the annotated fields are stored; the feed list and both
 * counts live only in the object. setFeeds and applyFeedChanges both end with refreshTotal, so the
 * counts match the list after either call. applyChanges copies only the stored settings from
 * another category.
 */
package com.wellaren.mobile.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "Category")
public class Category {

	/**
	 * Column names are shared with queries; Order is an SQL keyword, so raw SQL has to quote it,
	 * as the upgrade code does with [Order].
	 */
	public static final String COLUMN_CATEGORY_ID = "CategoryId";
	public static final String COLUMN_NAME = "Name";
	public static final String COLUMN_IS_EXPAND = "IsExpand";
	public static final String COLUMN_ORDER = "Order";
	public static final String COLUMN_COLOR = "Color";
	
	@DatabaseField(generatedId = true, columnName = COLUMN_CATEGORY_ID, useGetSet = false)
	private Long mCategoryId;

	@DatabaseField(columnName = COLUMN_NAME, canBeNull = false, uniqueIndex = true, uniqueIndexName = "IDX_Tag_Name", useGetSet = false)
	private String mName;

	@DatabaseField(columnName = COLUMN_ORDER, useGetSet = false)
	private int mOrder;
	
	@DatabaseField(columnName = COLUMN_IS_EXPAND, useGetSet = false)
	private boolean mIsExpand;
	
	@DatabaseField(columnName = COLUMN_COLOR, useGetSet = false)
	private int mColor;

	/**
	 * Not annotated, so never stored: refreshTotal derives it from the feeds, or it is set
	 * directly and holds until the next refresh.
	 */
	private long mTotalCount;

	private long mUnreadCount;

	private List<Feed> mFeeds;

	public Category() {
	}

	public Long getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(Long categoryId) {
		mCategoryId = categoryId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public long getTotalCount() {
		return mTotalCount;
	}

	public void setTotalCount(long totalCount) {
		mTotalCount = totalCount;
	}

	public long getUnreadCount() {
		return mUnreadCount;
	}

	public void setUnreadCount(long unreadCount) {
		mUnreadCount = unreadCount;
	}

	public List<Feed> getFeeds() {
		return mFeeds;
	}

	public void setFeeds(List<Feed> feeds) {
		mFeeds = feeds;
		refreshTotal();
	}

	public int getOrder() {
		return mOrder;
	}

	public void setOrder(int order) {
		mOrder = order;
	}
	
	public boolean getIsExpand() {
		return mIsExpand;
	}

	public void setIsExpand(boolean isExpand) {
		mIsExpand = isExpand;
	}
	
	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	/**
	 * Copies name, order, expand flag and color; the id, feed list and counts stay as they were.
	 */
	public void applyChanges(Category category) {
		setName(category.getName());
		setOrder(category.getOrder());
		setIsExpand(category.getIsExpand());
		setColor(category.getColor());
	}

	/**
	 * Merges by feed id: for current ids 1,2 and incoming 2,3, feed 2 keeps its object and takes
	 * the changes through applyChange, feed 3 is appended, then feed 1 is removed, leaving 2,3.
	 * Incoming objects are added by reference.
	 */
	public void applyFeedChanges(List<Feed> feeds) {
		// Add new Feed
		if (mFeeds == null) {
			mFeeds = new ArrayList<Feed>();
		}

		for (Feed newFeed : feeds) {
			Feed findFeed = getFeedByFeedId(newFeed.getFeedId());
			if (findFeed == null) {
				mFeeds.add(newFeed);
			} else {
				findFeed.applyChange(newFeed);
			}
		}

		// Delete removed feeds
		if (mFeeds != null) {
			Iterator<Feed> it = mFeeds.iterator();
			while (it.hasNext()) {
				Feed find = this.getFeedByFeedId(feeds, it.next().getFeedId());
				if (find == null) {
					it.remove();
				}
			}
		}

		// Refresh total
		refreshTotal();
	}

	public Feed getFeedByFeedId(long feedId) {
		return getFeedByFeedId(mFeeds, feedId);
	}

	public Feed getFeedByFeedId(List<Feed> feeds, long feedId) {
		if (feeds == null) {
			return null;
		}
		for (Feed f : feeds) {
			if (f.getFeedId() == feedId) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Zeroes the counts, then sums them: feeds with totals 10 and 5 and unread 3 and 0 give 15 and
	 * 3, and a null or empty list gives 0 and 0.
	 */
	public void refreshTotal() {
		mUnreadCount = 0;
		mTotalCount = 0;
		if (mFeeds != null) {
			for (Feed f : mFeeds) {
				mTotalCount += f.getTotalCount();
				mUnreadCount += f.getUnreadCount();
			}
		}
	}

}
