/*
 * Confirms the deletion of a category from the manage-category list. When the positive button is
 * pressed, the position captured at construction is looked up in the list's CategoryAdapter. The
 * category is deleted from storage and then removed from the adapter. Categories with id 0 or -1
 * are refused with a toast.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.CategoryAdapter;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.util.ErrorLogger;

final class DeleteCategoryListener implements android.content.DialogInterface.OnClickListener
{

	final ManageCategoryActivity activity;
	/**
	 * Index into the list adapter, looked up at click time; it is not a category id.
	 */
	final int position;

	DeleteCategoryListener(ManageCategoryActivity managecategoryactivity, int position)
	{
		super();
		activity = managecategoryactivity;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE: 
            {
                try
                {
                    CategoryAdapter categoryadapter = (CategoryAdapter)activity.getListView().getAdapter();
                    Category category = categoryadapter.getItem(position);
                    // Ids 0 and -1 are refused. For example, a category with id 7 is deleted,
                    // while one with id 0 only shows cannot_deleted_this. getCategoryId returns a
                    // Long, so a null id throws here and is only logged.
                    if(category.getCategoryId().longValue() != 0L && category.getCategoryId().longValue() != -1L)
                    {
                        activity.appContext.dataManager.deleteCategory(category);
                        // The adapter is updated only after the storage delete returns, because a
                        // throw from deleteCategory skips this line.
                        categoryadapter.remove(category);
                    } else
                    {
                        Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getResources().getString(R.string.cannot_deleted_this), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception exception1)
                {
                    ErrorLogger.log(exception1);
                }
                return;
            }
        }
	}
}
