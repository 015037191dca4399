package com.wellaren.mobile.base.ui;

import com.wellaren.mobile.data.Category;

import java.util.Comparator;

final class CategoryOrderComparator implements Comparator {
    final FeedListActivity host;

    CategoryOrderComparator(FeedListActivity activity) {
        host = activity;
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        Category category = (Category) obj;
        Category category1 = (Category) obj1;
        
        return (category.getOrder() - category1.getOrder());
    }
}
