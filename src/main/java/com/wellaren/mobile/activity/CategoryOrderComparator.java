/*
 * Sorts Category objects in ascending order of their order value. Both arguments are cast to
 * Category, so any other item type throws ClassCastException.
 */
package com.wellaren.mobile.activity;

import com.wellaren.mobile.data.Category;

import java.util.Comparator;

final class CategoryOrderComparator implements Comparator
{

	final ManageCategoryActivity activity;

	CategoryOrderComparator(ManageCategoryActivity managecategoryactivity)
	{
		super();
		activity = managecategoryactivity;
	}

	@Override
	public final int compare(Object item1, Object item2)
	{
		Category category = (Category)item1;
		Category category1 = (Category)item2;
		// The sign of the difference decides the order; for example, orders 2 and 5 give -3, which
		// puts the first category ahead.
		return category.getOrder() - category1.getOrder();
	}
}
