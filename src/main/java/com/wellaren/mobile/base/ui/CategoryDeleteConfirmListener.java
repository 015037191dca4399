package com.wellaren.mobile.base.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.Category;

// Confirm dialog of the category context action "delete": runs CategoryDeleteTask
final class CategoryDeleteConfirmListener implements DialogInterface.OnClickListener {
	final FeedListActivity host;
	final Category category;

	CategoryDeleteConfirmListener(FeedListActivity activity, Category category) {
		host = activity;
		this.category = category;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		if (category.getCategoryId() == 0 || category.getCategoryId() == -1) {
			Toast.makeText(host, R.string.cannot_delete_default_category, Toast.LENGTH_LONG).show();
		} else {
			(new CategoryDeleteTask(host)).execute(new Category[] { category });
		}
	}
}
