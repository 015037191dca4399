/*
 * Dialog button handler that starts a ClearCachesTask on the main activity when the positive
 * button is pressed; any other button falls through and does nothing.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class ClearCachesListener
	implements android.content.DialogInterface.OnClickListener
{

	final MainActivity activity;

	ClearCachesListener(MainActivity mainactivity)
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
				new ClearCachesTask(activity).execute();
				return;
		}
	}
}
