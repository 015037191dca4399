/*
 * Dialog button handler that starts a DeleteAllFeedsTask on the main activity for the positive
 * button; any other button does nothing.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class DeleteAllFeedsListener
	implements android.content.DialogInterface.OnClickListener
{

	final MainActivity activity;

	DeleteAllFeedsListener(MainActivity mainactivity)
	{
		super();
		activity = mainactivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE: 
				new DeleteAllFeedsTask(activity).execute();
				return;
		}
	}
}
