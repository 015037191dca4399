/*
 * Records in the database that a category group was expanded by setting its expand flag and saving
 * the category through the data manager.
 */
package com.wellaren.mobile.base.ui;

import android.widget.ExpandableListView;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.util.ErrorLogger;

final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final FeedListActivity host;

    GroupExpandListener(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final void onGroupExpand(int groupPosition) {
        try {
            Category category = host.categories.get(groupPosition);
            // A category that is already expanded is not saved again, and a bad group position is
            // caught and logged.
            if (category.getIsExpand() == false) {
                category.setIsExpand(true);
                host.applicationContext.dataManager.updateCategory(category);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
