/*
 * Makes the tapped feed the only selected one in WidgetConfigureActivity by setting the flag on
 * every adapter entry, true just at the tapped position, then redrawing the list; e.g. tapping row
 * 2 clears rows 0, 1 and 3.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.util.ErrorLogger;

final class WidgetItemClickListener implements AdapterView.OnItemClickListener {
	final WidgetConfigureActivity activity;

	WidgetItemClickListener(WidgetConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			for (int i = 0; i < activity.adapter.getCount(); i++) {
				activity.adapter.getItem(i).setIsSelected(i == position);
			}
			activity.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
