/*
 * Handles a tap on a tag row's check box: stores the new checked state as the item's starred flag,
 * shows or hides the row's star icon to match, and passes the item to dataManager.setSubscribed.
 */
package com.wellaren.mobile.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.wellaren.mobile.model.SourceItem;

final class TagClickListener implements View.OnClickListener {
	final com.wellaren.mobile.adapter.TagCheckAdapter adapter;
	final SourceItem item;
	final CheckBox checkBox;
	final ImageView imageView;

	TagClickListener(com.wellaren.mobile.adapter.TagCheckAdapter adapter, SourceItem item, CheckBox checkBox, ImageView imageView) {
		this.adapter = adapter;
		this.item = item;
		this.checkBox = checkBox;
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		this.item.starred = checkBox.isChecked();
		checkBox.setChecked(this.item.starred);
		// The icon is updated in place so the row matches the new flag without rebinding.
		if (this.item.starred) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
		adapter.appContext.dataManager.setSubscribed(this.item);
	}
}
