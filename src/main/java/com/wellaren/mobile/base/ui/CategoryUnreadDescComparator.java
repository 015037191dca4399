/*
 * Orders categories by unread count, most first, after all categories with negative ids, which
 * compare equal among themselves.
 */
package com.wellaren.mobile.base.ui;

import com.wellaren.mobile.data.Category;

import java.util.Comparator;

final class CategoryUnreadDescComparator implements Comparator {
    final FeedListActivity host;

    CategoryUnreadDescComparator(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final int compare(Object item1, Object item2) {
        Category category = (Category) item1;
        Category category1 = (Category) item2;

        if (category1.getCategoryId() < 0) {
            return category.getCategoryId() < 0 ? 0 : 1;
        } else if (category.getCategoryId() < 0) {
            return -1;
        } else {
            // The operands are reversed compared with the ascending comparator: 2 and 7 unread
            // give 5, so the category with 7 sorts first.
            return (int) (category1.getUnreadCount() - category.getUnreadCount());
        }
    }
}
