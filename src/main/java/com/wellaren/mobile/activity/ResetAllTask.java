/*
 * Runs a ResetAllTransaction over the whole database in the background and reports the outcome.
 * Unlike the clear, delete and reset-data tasks, it does not check which screen is current. It
 * always uses a single ORMLite transaction and returns FALSE when that transaction throws.
 * onPostExecute shows delete_success or error_occurred, refreshes the current Refreshable screen,
 * and then hides progress.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.manager.ResetAllTransaction;
import com.wellaren.mobile.util.ErrorLogger;
import com.j256.ormlite.misc.TransactionManager;

final class ResetAllTask extends AsyncTask
{

	final MainActivity activity;

	ResetAllTask(MainActivity mainactivity)
	{
		super();
		activity = mainactivity;
	}

	private Boolean resetAll()
	{
		
        try
        {
            DataManager datamanager = activity.appContext.dataManager;
            try
            {
                // ORMLite rolls the transaction back when the callable throws, so a FALSE result
                // comes with no partial reset applied.
                TransactionManager.callInTransaction(datamanager.dbHelper.getConnectionSource(), new ResetAllTransaction(datamanager));
            }
            catch (Exception exception1)
            {
                ErrorLogger.log(exception1);
                return Boolean.FALSE;
            }
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
        }
        
        return Boolean.TRUE;

	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return resetAll();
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
		// Only an exact Boolean.TRUE counts as success; any other result shows the error message.
		Toast.makeText(activity.appContext, Boolean.TRUE.equals(result) ? R.string.delete_success : R.string.error_occurred, Toast.LENGTH_LONG).show();
		((Refreshable)activity.getCurrentActivity()).refresh();
		activity.hideProgress();
	}
}
