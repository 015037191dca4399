/*
 * Toggles the queued flag of the item shown on the feed item detail screen and updates its queued
 * marker. The background step inverts currentItem's flag and passes the new value to the data
 * manager. onPostExecute reads the flag back from currentItem, so the marker and toast depend on
 * setQueued updating that object. Progress is shown and hidden through the detail activity's
 * static helpers.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

final class FeedItemQueueTask extends AsyncTask
{

	final FeedItemDetailActivity activity;

	FeedItemQueueTask(FeedItemDetailActivity feeditemdetailactivity)
	{
		super();
		activity = feeditemdetailactivity;
	}

	private Void toggleQueued()
	{

        try
        {
            // The new state is the inverse of the current one, so a queued item becomes unqueued;
            // the change is passed only to the data manager and is not set on the item here.
            boolean queued = !activity.currentItem.getIsQueued();
            activity.appContext.dataManager.setQueued(activity.currentItem, queued);
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
        }
        
        return null;

	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return toggleQueued();
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		FeedItemDetailActivity.showProgress(activity);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);

		try
        {
            ImageView imageview = (ImageView)activity.viewFlow.getSelectedView().findViewById(R.id.content_queued_imageview);
            // Items without an enclosure link never show the queued marker and get no toast,
            // whatever their flag says.
            if(activity.currentItem.getEnclosureLink() != null)
            {
                if(activity.currentItem.getIsQueued())
                {
                    Toast.makeText(activity.appContext, R.string.queued, Toast.LENGTH_LONG).show();
                    imageview.setVisibility(View.VISIBLE);
                } else
                {
                    Toast.makeText(activity.appContext, R.string.not_queued, Toast.LENGTH_LONG).show();
                    imageview.setVisibility(View.GONE);
                }
            } else
            {
                imageview.setVisibility(View.GONE);
            }
            // Reached only when the marker lookup and update finish without throwing; any
            // exception goes to the log instead.
            FeedItemDetailActivity.hideProgress(activity);
        } catch (Exception exception)
        {
            ErrorLogger.log(exception);
        }
	}
}
