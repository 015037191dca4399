/*
 * Click handler that opens the platform screen for adding an account, started from the held
 * GoogleAccountActivity.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class AddAccountClickListener implements android.view.View.OnClickListener
{

	final GoogleAccountActivity activity;

	AddAccountClickListener(GoogleAccountActivity googleaccountactivity)
	{
		super();
		activity = googleaccountactivity;
	}

	@Override
	public final void onClick(View view)
	{

        try
        {
            // If no component handles this settings action, startActivity throws; the exception is
            // only logged, so the click has no visible effect.
            activity.startActivity(new Intent("android.settings.ADD_ACCOUNT_SETTINGS"));
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
        }

	}
}
