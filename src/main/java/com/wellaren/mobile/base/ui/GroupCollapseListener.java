/*
 * Records in the database that a category group was collapsed by clearing its expand flag and
 * saving the category through the data manager.
 */
package com.wellaren.mobile.base.ui;

import android.widget.ExpandableListView;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.util.ErrorLogger;

final class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final FeedListActivity host;

    GroupCollapseListener(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final void onGroupCollapse(int groupPosition) {
        try {
            Category category = host.categories.get(groupPosition);
            // The save happens only when the flag actually changes, so repeated collapse events
            // cause no extra writes.
            if (category.getIsExpand() == true) {
                category.setIsExpand(false);
                host.applicationContext.dataManager.updateCategory(category);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
