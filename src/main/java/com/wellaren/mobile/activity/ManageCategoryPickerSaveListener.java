/*
 * Saves the choices made in the category picker. Each selected feed whose category differs from
 * the picker's categoryId is moved to that category and saved. The activity finishes with result 1
 * if any feed changed, and with RESULT_CANCELED otherwise. Errors are logged and shown in a toast,
 * and the activity does not finish.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

final class ManageCategoryPickerSaveListener implements android.view.View.OnClickListener
{

	final ManageCategoryPickerActivity activity;

	ManageCategoryPickerSaveListener(ManageCategoryPickerActivity managecategorypickeractivity)
	{
		super();
		activity = managecategorypickeractivity;
	}

	@Override
	public final void onClick(View view)
	{
		Context context = view.getContext();
        try
        {
            // Canceled is set first as the default, so it stays in place when no feed needs
            // updating.
            activity.setResult(Activity.RESULT_CANCELED);
            int i = activity.adapter.getCount();
            for(int j = 0; j < i; j++)
            {
                Feed feed = activity.adapter.getItem(j);
                // Unselected feeds and feeds already in the target category are skipped, so saving
                // without changes writes nothing.
                if(feed.getIsSelected() && feed.getCategoryId() != activity.categoryId)
                {
                    feed.setCategoryId(activity.categoryId);
                    activity.appContext.dataManager.updateFeed(feed);
                    activity.setResult(1);
                }
            }

            activity.finish();
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
            Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_LONG).show();
        }
	}
}
