/*
 * Renders Feed objects as rows with a title and a radio button checked from each feed's selected
 * flag; no listener is attached to the button here.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

public final class FeedRadioAdapter extends ArrayAdapter<Feed>
{
	private Context context;

	public FeedRadioAdapter(final Context context, final List<Feed> items)
	{
		super(context, R.layout.feed_radio_item, items);
		this.context = context;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent)
	{
		// Inflation sits outside the try block, so a failure here propagates to the caller instead
		// of being logged.
		if (convertView == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.feed_radio_item, null);
		}

		try
		{
			final Feed feed = getItem(position);

			TextView feedTitle = (TextView) convertView.findViewById(R.id.feedRadioTitle);
			RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.feedRadioRadioButton);

			// A null title falls back to the link's toString; an empty title is kept.
			if (feed.getTitle() != null)
				feedTitle.setText(feed.getTitle());
			else
				feedTitle.setText(feed.getLink().toString());

			// Set on every bind so a recycled row does not keep the previous feed's checked state.
			radioButton.setChecked(feed.getIsSelected());

		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
		return convertView;
	}

}
