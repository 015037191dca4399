/*
 * Cancel button handler for the add-category screen. It finishes the activity with
 * RESULT_CANCELED, so the starting activity can tell nothing was added, as opposed to the success
 * code 1.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener
{

	final ManageCategoryAddActivity activity;

	CancelClickListener(ManageCategoryAddActivity managecategoryaddactivity)
	{
		super();
		activity = managecategoryaddactivity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
