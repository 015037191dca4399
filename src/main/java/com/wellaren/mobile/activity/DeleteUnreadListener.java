package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class DeleteUnreadListener
	implements android.content.DialogInterface.OnClickListener
{

	final MainActivity activity;

	DeleteUnreadListener(MainActivity mainactivity)
	{
		super();
		activity = mainactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		switch (i)
		{
			case DialogInterface.BUTTON_POSITIVE: 
				(new ResetAllTask(activity)).execute(new Void[0]);
				return;
		}
	}
}
