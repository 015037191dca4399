/*
 * Handles a drag-and-drop reorder in the category list. The dragged category is moved within the
 * adapter, then every category's order is rewritten to its new index and saved. Any exception is
 * only logged.
 */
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
	public final void drop(int from, int to)
	{
		
        try
        {
            Category category = activity.adapter.getItem(from);
            activity.adapter.remove(category);
            activity.adapter.insert(category, to);
            // Renumbers from activity.categories, so that list must be the adapter's backing list
            // for the move to be seen here. For example, dragging index 3 to 0 gives that category
            // order 0 and shifts the former entries 0 to 2 to orders 1 to 3.
            int count = activity.categories.size();
            for(int i = 0; i < count; i++)
            {
                Category item = activity.categories.get(i);
                item.setOrder(i);
                activity.appContext.dataManager.updateCategory(item);
            }
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
        }
	}
}
