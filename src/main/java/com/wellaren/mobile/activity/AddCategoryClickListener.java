/*
 * Handles the confirm click on the add-category screen. It reads the typed name and looks up
 * categories with that name. If one already exists, it shows a duplicate-name toast. Otherwise it
 * stores a new category and closes the screen with result code 1. Any exception is logged and
 * reported with a generic error toast.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

final class AddCategoryClickListener implements android.view.View.OnClickListener
{

	final ManageCategoryAddActivity activity;

	AddCategoryClickListener(ManageCategoryAddActivity managecategoryaddactivity)
	{
		super();
		activity = managecategoryaddactivity;
	}

	@Override
	public final void onClick(View view)
	{
		
        try
        {
            String name = ((EditText)activity.findViewById(R.id.nameText)).getText().toString();
            List<Category> categories = activity.appContext.dataManager.getCategoriesByName(name);
            // A null or empty lookup both mean the name is free. Any match, for example one
            // existing category with the typed name, leads to the duplicate toast instead.
            if(categories == null || categories.size() == 0)
            {
                Category category = new Category();
                category.setName(name);
                activity.appContext.dataManager.addCategory(category);
                // Result code 1 tells the starting activity that a category was added; the cancel
                // button returns RESULT_CANCELED instead.
                activity.setResult(1);
                activity.finish();
            } else
            {
                Toast.makeText(activity.appContext, R.string.same_categoryname_exist, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
            Toast.makeText(activity.appContext, R.string.error_occurred, Toast.LENGTH_LONG).show();
        }
	}
}
