/*
 * Orders categories by their order value, ascending.
 */
package com.wellaren.mobile.base.ui;

import com.wellaren.mobile.data.Category;

import java.util.Comparator;

final class CategoryOrderComparator implements Comparator {
    final FeedListActivity host;

    CategoryOrderComparator(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final int compare(Object item1, Object item2) {
        Category category = (Category) item1;
        Category category1 = (Category) item2;
        
        // The two orders are subtracted: orders 3 and 5 give -2, so the category with order 3
        // comes first, and equal orders give 0.
        return (category.getOrder() - category1.getOrder());
    }
}
