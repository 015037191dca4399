/*
 * Forwards item taps from the list or grid to the activity it was given, which opens the detail
 * screen for the tapped position.
 */
package com.wellaren.mobile.base.ui;

import android.view.View;
import android.widget.AdapterView;

final class FeedItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
    final FeedItemListActivity activity;

    FeedItemClickListener(FeedItemListActivity listActivity)
    {
        activity = listActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        	activity.openItemDetail(position);
    }
}
