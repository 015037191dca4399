/*
 * Writes an ItemInfo's enabled flag from its row's check box on each tap and passes the item to
 * dataManager.setSubscribed.
 */
package com.wellaren.mobile.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.wellaren.mobile.holder.ItemInfo;

final class SelectableClickListener implements View.OnClickListener
{
	final SelectableItemAdapter adapter;
	final ItemInfo item;
	final CheckBox checkBox;

	SelectableClickListener(SelectableItemAdapter adapter, ItemInfo item, CheckBox checkBox)
	{
		super();
		this.adapter = adapter;
		this.item = item;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v)
	{
		// The box has already toggled before onClick, so isChecked is the state the user just
		// chose.
		this.item.enabled = this.checkBox.isChecked();
		this.checkBox.setChecked(this.item.enabled);
		adapter.appContext.dataManager.setSubscribed(this.item);
	}

}
