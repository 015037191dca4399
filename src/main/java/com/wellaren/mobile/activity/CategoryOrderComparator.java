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
	public final int compare(Object obj, Object obj1)
	{
		Category category = (Category)obj;
		Category category1 = (Category)obj1;
		return category.getOrder() - category1.getOrder();
	}
}
