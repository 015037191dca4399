/*
 * Clears cached data in the background while the main activity shows progress. The scope depends
 * on the activity currently shown. For a SourceActivity, a ClearCachesTransaction runs inside one
 * ORMLite database transaction. Otherwise, only the caches for the app context's activeId are
 * cleared. Afterwards the current activity, which must implement Refreshable, is refreshed, and
 * then progress is hidden.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;

import com.wellaren.mobile.manager.ClearCachesTransaction;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.util.ErrorLogger;
import com.j256.ormlite.misc.TransactionManager;

final class ClearCachesTask extends AsyncTask
{

	final MainActivity activity;

	ClearCachesTask(MainActivity mainactivity)
	{
		super();
		activity = mainactivity;
	}

	private Void clearCaches()
	{
		
        try
        {
            // This is an exact class comparison, so a subclass of SourceActivity would take the
            // activeId branch.
            if(activity.getCurrentActivity().getClass() == SourceActivity.class)
            {
                DataManager datamanager = activity.appContext.dataManager;
                try
                {
                    // callInTransaction commits when the callable returns and rolls back when it
                    // throws; that exception is then logged here.
                    TransactionManager.callInTransaction(datamanager.dbHelper.getConnectionSource(), new ClearCachesTransaction(datamanager));
                }
                catch (Exception exception1)
                {
                    ErrorLogger.log(exception1);
                }
            } else
            {
                activity.appContext.dataManager.clearCachesFor(activity.appContext.activeId);
            }
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
        }
        
        return null;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return clearCaches();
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
		((Refreshable)activity.getCurrentActivity()).refresh();
		activity.hideProgress();
	}
}
