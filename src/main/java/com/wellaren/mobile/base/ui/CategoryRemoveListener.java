/*
 * Click handler for the remove-category confirmation dialog. On the positive button it refuses
 * categories with id 0 or -1 and shows a toast. Any other category is deleted from the data
 * manager, removed from the owner's list, and the list is refreshed. All other buttons do nothing.
 */
package com.wellaren.mobile.base.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Category;

final class CategoryRemoveListener implements
		android.content.DialogInterface.OnClickListener {
	final FeedListActivity owner;
	final Category category;

	CategoryRemoveListener(FeedListActivity owner, Category category) {
		this.owner = owner;
		this.category = category;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Ids 0 and -1 are protected. The check applies only to the positive button, so any other
		// button for these categories falls through to the switch and does nothing.
		if (which == DialogInterface.BUTTON_POSITIVE && (category.getCategoryId() == 0 || category.getCategoryId() == -1))
			Toast.makeText(owner.getApplicationContext(),
					owner.getApplicationContext().getResources().getString(R.string.cannot_delete_default_category),
					Toast.LENGTH_LONG).show();
		else {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// The delete runs synchronously on the UI thread, and the category is then removed
				// from the in-memory list so the refresh shows it gone.
				owner.applicationContext.dataManager.deleteCategory(category);
				owner.categories.remove(category);
				owner.refresh();
				break;
			default:
				break;
			}
		}
	}
}
