package com.wellaren.mobile.activity;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.TouchListView;

final class ManageCategoryDropListener implements TouchListView.DropListener
{

	final ManageCategoryActivity activity;

	ManageCategoryDropListener(ManageCategoryActivity managecategoryactivity)
	{
		super();
		activity = managecategoryactivity;
	}

	@Override
	public final void drop(int i, int j)
	{
		
        try
        {
            Category category = (Category)activity.adapter.getItem(i);
            activity.adapter.remove(category);
            activity.adapter.insert(category, j);
            int k = activity.categories.size();
            for(int l = 0; l < k; l++)
            {
                Category category1 = (Category)activity.categories.get(l);
                category1.setOrder(l);
                activity.appContext.dataManager.updateCategory(category1);
            }
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
        }
	}
}
