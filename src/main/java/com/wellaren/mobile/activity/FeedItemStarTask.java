/*
 * Toggles the starred state of one feed item and refreshes the star button and star marker on the
 * detail screen. The background step changes the item object in memory and saves each change
 * through the data manager. onPostExecute then reads the same item to choose the button drawable
 * and the marker visibility. Unstarring also marks an unread item as read. Starring marks the item
 * unread when the isMarkUnreadOnStar preference is set.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

final class FeedItemStarTask extends AsyncTask
{

	final FeedItemDetailActivity activity;
	/**
	 * Item whose flags are changed both in memory and in storage. onPostExecute dereferences it
	 * without a check, so it must be non-null by then.
	 */
	FeedItem item;

	public FeedItemStarTask(FeedItemDetailActivity feeditemdetailactivity, FeedItem feeditem)
	{
		super();
		activity = feeditemdetailactivity;
		item = feeditem;
	}

	private Void toggleStarred()
	{

        try
        {
            if(item != null)
            {
                // Starred becomes unstarred and, if unread, is marked read. Unstarred becomes
                // starred and is marked unread only when the preference asks for it.
                if(item.getIsStar())
                {
                    item.setIsStar(false);
                    // The starred state is saved by item id, while the read state below is saved
                    // by passing the item object itself.
                    activity.appContext.dataManager.setFeedItemStarred(item.getFeedItemId().longValue(), false);
                    
                    if (!item.getIsRead())
                    {
                        item.setIsRead(true);
                        activity.appContext.dataManager.setFeedItemRead(item, true);
                    }
                } else
                {
                    item.setIsStar(true);
                    activity.appContext.dataManager.setFeedItemStarred(item.getFeedItemId().longValue(), true);
                    if (activity.appContext.preferences.isMarkUnreadOnStar())
                    {
                        item.setIsRead(false);
                        activity.appContext.dataManager.setFeedItemRead(item, false);
                    }
                }
            }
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
		return toggleStarred();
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
		FeedItemDetailActivity.hideProgress(activity);
		
		// Both the button drawable and the marker in the selected flow view follow the item's star
		// flag as the background step left it.
		ImageButton imagebutton = (ImageButton)activity.findViewById(R.id.starButton);
		if(item.getIsStar())
			imagebutton.setImageResource(R.drawable.ic_starred);
		else
			imagebutton.setImageResource(R.drawable.ic_unstarred);
		
		ImageView imageview = (ImageView)activity.viewFlow.getSelectedView().findViewById(R.id.content_star_imageview);
		if(item.getIsStar())
			imageview.setVisibility(View.VISIBLE);
		else
			imageview.setVisibility(View.GONE);
	}
}
