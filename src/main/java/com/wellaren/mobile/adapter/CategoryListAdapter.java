/*
 * Backs an expandable list with the given category list. Group rows show each category's name,
 * unread/total count and color bar, while child rows reuse FeedListAdapter.bindFeed for the
 * category's feeds. The list is held by reference and read on every call, so changes to it appear
 * after notifyDataSetChanged.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

// Source tab in category mode: categories (groups) with their feeds (children);
// the groups' open/closed state is set by FeedListActivity.finishUpdate from Category.getIsExpand()
public final class CategoryListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final ApplicationContext appContext;
	private final List<Category> categories;

	public CategoryListAdapter(Context context, List<Category> categories, ExpandableListView listView) {
		this.context = context;
		this.appContext = (ApplicationContext) context.getApplicationContext();
		this.categories = categories;
	}

	@Override
	public int getGroupCount() {
		// A null category list shows as an empty list.
		return categories != null ? categories.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Feed> feeds = categories.get(groupPosition).getFeeds();
		// A category with null feeds reports zero children, so it can still show as an empty
		// group.
		return feeds != null ? feeds.size() : 0;
	}

	@Override
	public Category getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public Feed getChild(int groupPosition, int childPosition) {
		return categories.get(groupPosition).getFeeds().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// A category with no id falls back to its position, e.g. group 3 gets id 3.
		Long id = categories.get(groupPosition).getCategoryId();
		return id != null ? id.longValue() : groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A feed without an id likewise uses its position within the group.
		Long id = getChild(groupPosition, childPosition).getFeedId();
		return id != null ? id.longValue() : childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// Rows are recycled: a new row is inflated only when the list has none to reuse, and
			// every field is then rebound.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.category_list_group, parent, false);
			}
			Category category = getGroup(groupPosition);
			TextView nameText = (TextView) view.findViewById(R.id.category_list_group_name);
			TextView countText = (TextView) view.findViewById(R.id.category_list_group_count);
			View colorView = view.findViewById(R.id.category_list_group_color);

			nameText.setText(category.getName());
			// Counts render as unread/total, e.g. 16 unread of 20 gives "16/20".
			countText.setText(String.format("%d/%d", category.getUnreadCount(), category.getTotalCount()));
			colorView.setBackgroundColor(category.getColor());
			// A category with no unread articles is drawn in the read style; only the name and
			// count views are passed, so the other parts applyReadState accepts are left out.
			appContext.viewHelper.applyReadState(category.getUnreadCount() == 0, nameText, countText, null, null, null, null, null, null);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		// On a binding error the partly bound row is still returned, so a bad category shows a
		// stale or blank row instead of breaking the list.
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.feed_list_row_child, parent, false);
			}
			FeedListAdapter.bindFeed(appContext, view, getChild(groupPosition, childPosition));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return view;
	}
}
