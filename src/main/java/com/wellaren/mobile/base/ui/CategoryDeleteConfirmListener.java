package com.wellaren.mobile.base.ui;

import android.content.DialogInterface;

import com.wellaren.mobile.data.Category;

// Confirm dialog of the category context action "delete": runs CategoryDeleteTask, as the no-confirm branch does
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
		(new CategoryDeleteTask(host)).execute(new Category[] { category });
	}
}
