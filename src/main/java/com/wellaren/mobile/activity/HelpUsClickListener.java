/*
 * Opens the configured help URL with a VIEW intent and lets the system pick the handling app; if
 * starting that activity fails, the exception is only logged and nothing is shown.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class HelpUsClickListener implements android.view.View.OnClickListener
{

	final HelpUsActivity activity;

	HelpUsClickListener(HelpUsActivity helpusactivity)
	{
		super();
		activity = helpusactivity;
	}

	@Override
	public final void onClick(View view)
	{
		
        try
        {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(activity.appContext.config.helpUrl)));
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
        }
	}
}
