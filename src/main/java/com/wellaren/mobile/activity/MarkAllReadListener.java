/*
 * Positive-button handler for a confirmation dialog; it starts a ResetAllTask on the main activity
 * and ignores every other button.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class MarkAllReadListener
	implements android.content.DialogInterface.OnClickListener
{

	final MainActivity activity;

	MarkAllReadListener(MainActivity mainactivity)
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
				new ResetAllTask(activity).execute();
				return;
		}
	}
}
