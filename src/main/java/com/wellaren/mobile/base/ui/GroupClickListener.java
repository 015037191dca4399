/*
 * Opens SourceItemActivity for a tapped category group, passing its id as the category_id extra
 * with request code 6.
 */
package com.wellaren.mobile.base.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.wellaren.mobile.activity.SourceItemActivity;
import com.wellaren.mobile.data.Category;

final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final FeedListActivity host;

    GroupClickListener(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView expandablelistview, View view, int groupPosition, long l) {
        Category category = host.categories.get(groupPosition);
        // Groups with negative ids open nothing.
        if (category.getCategoryId() >= 0) {
            Intent intent = new Intent(host, SourceItemActivity.class);
            intent.putExtra("category_id", category.getCategoryId());
            host.startActivityForResult(intent, 6);
        }
        // Returning true marks every group click as handled, so tapping a header never expands or
        // collapses the group.
        return true;
    }
}
