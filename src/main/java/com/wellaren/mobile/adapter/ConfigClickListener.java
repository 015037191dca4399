/*
 * Copies the tapped check box state into a ConfigItem and hands the item to
 * dataManager.setSubscribed.
 */
package com.wellaren.mobile.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.wellaren.mobile.model.ConfigItem;

final class ConfigClickListener implements View.OnClickListener
{
	final ConfigCheckAdapter adapter;
	final ConfigItem item;
	final CheckBox checkBox;

	ConfigClickListener(final ConfigCheckAdapter adapter, final ConfigItem item, CheckBox checkBox) {
		this.adapter = adapter;
		this.item = item;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v)
	{
		this.item.setChecked(this.checkBox.isChecked());
		this.checkBox.setChecked(this.item.isChecked());
		// Runs on each tap, with the item already holding the new checked value.
		this.adapter.appContext.dataManager.setSubscribed(this.item);
	}
}
