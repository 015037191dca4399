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
			case -1: 
				(new ResetAllTask(activity)).execute(new Void[0]);
				return;
		}
	}
}
