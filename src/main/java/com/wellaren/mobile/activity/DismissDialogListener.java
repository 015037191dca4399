/*
 * Dialog button handler that dismisses the dialog for whichever button was pressed; onClick does
 * not use the held main activity.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class DismissDialogListener
	implements android.content.DialogInterface.OnClickListener
{

	final MainActivity activity;

	DismissDialogListener(MainActivity mainactivity)
	{
		super();
		activity = mainactivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
