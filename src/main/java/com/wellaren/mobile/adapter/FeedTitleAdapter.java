/*
 * Shows each Feed as a single text row holding its title, or its link when the title is missing or
 * blank.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

public final class FeedTitleAdapter extends ArrayAdapter<Feed> {
	private List<Feed> items;
	private Context context;

	public FeedTitleAdapter(final Context context, final List<Feed> items) {
		super(context, R.layout.feed_title_item, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Inflation is outside the try, so its failures are not caught by the handler below.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.feed_title_item, null);
		}

		try {
			final Feed item = items.get(position);
			if (item != null) {
				TextView feedTitle = (TextView) convertView.findViewById(R.id.feedTitleItemTitle);
				// A layout without the title view is tolerated; the row is then returned without
				// text.
				if (feedTitle != null) {
					// Blank means trimming leaves an empty string, so a title of "   " shows the
					// link instead.
					if (item.getTitle() != null && !item.getTitle().trim().equals("")) {
						feedTitle.setText(item.getTitle());
					} else {
						feedTitle.setText(item.getLink());
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		return convertView;
	}

}
