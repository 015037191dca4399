/*
 * Lists SourceItem tags as rows with a display name, a star icon and a check box that both reflect
 * the item's starred flag; TagClickListener updates the flag, the icon and the subscription
 * together when the box is tapped.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.model.SourceItem;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

public final class TagCheckAdapter extends ArrayAdapter<SourceItem> {
	private List<SourceItem> items;
	ApplicationContext appContext;

	public TagCheckAdapter(final Context context, final List<SourceItem> items) {
		super(context, R.layout.tag_item, items);

		this.items = items;
		this.appContext = ((ApplicationContext) context.getApplicationContext());
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		try {
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.tag2_item, null);
			}

			final SourceItem item = items.get(position);
			// A null entry skips binding and sets no new listener, so a recycled row keeps its old
			// texts and old listener.
			if (item != null) {

				final TextView title = (TextView) convertView.findViewById(R.id.tagItemTitle);
				final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.tagItemCheckBox);				
				final ImageView imageView = (ImageView) convertView.findViewById(R.id.tagItemStaredImageView);

				// The name stands in when the title is null or blank, e.g. a title of "" shows the
				// name.
				if (item.title == null || item.title.trim().equals(""))
					title.setText(item.name);
				else
					title.setText(item.title);

				if (item.starred) {
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.GONE);
				}

				// Check box and star icon are driven by the same starred flag, so they agree after
				// binding.
				checkbox.setChecked(item.starred);

				checkbox.setOnClickListener(new TagClickListener(this, item, checkbox, imageView));
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		return convertView;
	}
}
