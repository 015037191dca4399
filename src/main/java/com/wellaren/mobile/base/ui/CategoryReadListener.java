/*
 * Dialog click handler that starts a CategoryReadTask for the category captured at construction,
 * but only when the positive button is pressed; every other button does nothing.
 */
package com.wellaren.mobile.base.ui;

import android.content.DialogInterface;

import com.wellaren.mobile.data.Category;

final class CategoryReadListener implements android.content.DialogInterface.OnClickListener {
    final FeedListActivity host;
    final Category category;

    CategoryReadListener(FeedListActivity activity, Category category) {
        host = activity;
        this.category = category;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            default:
                break;

            // BUTTON1 is the dialog's positive button, and the negative and neutral buttons fall
            // to default.
            case DialogInterface.BUTTON1:
                (new CategoryReadTask(host)).execute(new Category[] { category });
                break;
        }
    }
}
