/*
 * Orders categories alphabetically by name and places every category with a negative id ahead of
 * the rest.
 */
package com.wellaren.mobile.base.ui;

import com.wellaren.mobile.data.Category;

import java.util.Comparator;

final class CategoryTitleComparator implements Comparator {
    final FeedListActivity host;

    CategoryTitleComparator(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final int compare(Object item1, Object item2) {
        Category category = (Category) item1;
        Category category1 = (Category) item2;

        // Two negative ids compare equal; a negative second id against a non-negative first
        // returns 1, which pushes the first category after it.
        if (category1.getCategoryId() < 0) {
            return category.getCategoryId() < 0 ? 0 : 1;
        } else if (category.getCategoryId() < 0) {
            return -1;
        } else if ((category1.getName() == null) || (category.getName() == null)) {
            return 0;
        } else {
            return category.getName().compareTo(category1.getName());
        }
    }
}
