/*
 * Computes storage usage off the main thread and reports it in a toast. onPreExecute shows the
 * main activity's progress indicator. doInBackground runs the storage manager's calculate and
 * turns any exception into FALSE. onPostExecute hides progress and reads fileCount and sizeBytes
 * from that same manager, so the message depends on calculate having filled those fields.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.ErrorLogger;

final class CalculateStorageTask extends AsyncTask
{

	final MainActivity activity;

	CalculateStorageTask(MainActivity mainactivity)
	{
		super();
		activity = mainactivity;
	}

	private Boolean calculateStorage()
	{
        try
        {
            activity.appContext.storageManager.calculate();
        }
        catch (Exception exception1)
        {
            ErrorLogger.log(exception1);
            return Boolean.FALSE;
        }
        
        return Boolean.TRUE;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return calculateStorage();
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		activity.showProgress();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		activity.hideProgress();
        if (!Boolean.TRUE.equals(result))
        {
            Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_LONG).show();
            return;
        }
        // Dividing sizeBytes by 1048576 gives mebibytes as a double; for example, 5242880 bytes
        // becomes 5.0, which is formatted into storage_details together with the file count.
        Toast.makeText(activity, String.format(activity.appContext.getString(R.string.storage_details), activity.appContext.storageManager.fileCount, activity.appContext.storageManager.sizeBytes / 1048576D), Toast.LENGTH_LONG).show();
	}
}
