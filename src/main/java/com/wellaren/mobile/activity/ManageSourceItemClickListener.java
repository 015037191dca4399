/*
 * Opens ManageSourcePropertyActivity for the tapped source with request code 13, passing its url
 * as the source_url extra.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.model.SourceItem;
import com.wellaren.mobile.util.ErrorLogger;

final class ManageSourceItemClickListener implements AdapterView.OnItemClickListener {
	final ManageSourceActivity activity;

	ManageSourceItemClickListener(ManageSourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// List positions include header rows, so they are shifted; with one header, position 3
			// maps to adapter index 2, and a tap on the header gives -1 and is ignored.
			int index = position - activity.listView.getHeaderViewsCount();
			if (activity.adapter != null && index >= 0 && index < activity.adapter.getCount()) {
				SourceItem item = activity.adapter.getItem(index);
				Intent intent = new Intent(activity, ManageSourcePropertyActivity.class);
				intent.putExtra("source_url", item.url);
				activity.startActivityForResult(intent, 13);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
