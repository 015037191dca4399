/*
 * Toggles the selected flag of the clicked feed, so the selection lives on the adapter's Feed
 * objects themselves. The list is then asked to redraw so the new check state shows, and errors
 * are logged.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

final class ManageCategoryPickerItemClickListener implements AdapterView.OnItemClickListener {
	final ManageCategoryPickerActivity activity;

	ManageCategoryPickerItemClickListener(ManageCategoryPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Feed feed = activity.adapter.getItem(position);
			feed.setIsSelected(!feed.getIsSelected());
			activity.adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
