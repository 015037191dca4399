/*
 * Saves a ChoiceItem's checked flag when its row's check box is tapped, then passes the item to
 * dataManager.setSubscribed.
 */
package com.wellaren.mobile.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.wellaren.mobile.model.ChoiceItem;

final class ChoiceClickListener implements View.OnClickListener
{
	final ChoiceCheckAdapter adapter;
	final ChoiceItem item;
	final CheckBox checkBox;

	ChoiceClickListener(ChoiceCheckAdapter adapter, ChoiceItem item, CheckBox checkBox)
	{
		super();
		this.adapter = adapter;
		this.item = item;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v)
	{
		// The CheckBox has already toggled itself by the time onClick runs, so isChecked gives the
		// new state.
		item.checked = checkBox.isChecked();
		checkBox.setChecked(item.checked);
		adapter.appContext.dataManager.setSubscribed(item);

	}

}
