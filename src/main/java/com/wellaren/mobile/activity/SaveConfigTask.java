/*
 * Saves the config's user token through the data manager in the background while progress is
 * shown. On success it sets result code 1 on the main activity; otherwise it shows an error toast.
 * In both cases it then starts a sync with all three flags false.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

final class SaveConfigTask extends AsyncTask
{

	final MainActivity activity;

	SaveConfigTask(MainActivity mainactivity)
	{
		super();
		activity = mainactivity;
	}

	private Boolean saveConfig()
	{
        
        // Starts as false so that any exception leaves a failed result; it becomes true only after
        // saveToken returns.
        Boolean saved = false;
        
        try
        {
            activity.appContext.dataManager.saveToken(activity.appContext.config.userToken);
            
            saved = true;
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
        }
        
        return saved;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return saveConfig();
	}

	@Override
	protected final void onPreExecute()
	{
		activity.showProgress();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean saved = (Boolean)result;
		activity.hideProgress();
		if(saved.booleanValue())
		{
			activity.setResult(1);	
		} else
		{
			Toast.makeText(activity, activity.getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
		}
		// The sync starts whether or not the save succeeded, once progress has been hidden.
		activity.appContext.syncManager.sync(false, false, false);
	}
}
