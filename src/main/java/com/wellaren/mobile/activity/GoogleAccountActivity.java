/*
 * Shows the accounts returned by the application's account manager in a list, or an empty view
 * when there are none, with a count line underneath. onCreate binds the views, hides the progress
 * bar and loads once. onResume reapplies the theme and loads again, so the list and count are
 * rebuilt each time the screen comes back. Row taps and the action button are handled by listener
 * classes that receive this activity.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.TextItemAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

public class GoogleAccountActivity extends Activity
{
	private ApplicationContext appContext;

	private ListView listView;

	private TextView emptyView;

	private View progressView;

	private Button actionButton;

	private TextView countView;

	TextItemAdapter adapter;

	/**
	 * getAccounts has three outcomes. Null also raises a long error toast, an empty list shows
	 * only the empty view, and any other list gets a fresh TextItemAdapter that replaces the
	 * earlier one. Any exception is logged and leaves the views as they were.
	 */
	private void loadAccounts() 
	{
		List accounts = null;

		try
		{
			accounts = appContext.accountManager.getAccounts();

			if (accounts == null)
			{
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				Toast.makeText(GoogleAccountActivity.this, R.string.cannotconnecterror, Toast.LENGTH_LONG).show();
			}
			else if (accounts.size() == 0)
			{
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				//  Create a custom adapter to bind list to array
				adapter = new TextItemAdapter(this, accounts);

				// Set the custom adapter to the ListView
				listView.setAdapter(adapter);
			}

			// With three accounts the count reads "3 " followed by the lower-cased article string.
			// A null list shows 0 instead of failing on size().
			if(accounts != null){
				countView.setText(accounts.size() + " " + getString(R.string.article).toLowerCase());
			}else{
				countView.setText("0 " + getString(R.string.article).toLowerCase());
			}

		}catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		ThemeManager.applyTheme(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		this.appContext = (ApplicationContext) this.getApplicationContext();

		setContentView(R.layout.google_account);

		listView = (ListView)findViewById(R.id.GoogleAccountListView);
		emptyView = (TextView)findViewById(R.id.GoogleAccountEmptyView);
		progressView = findViewById(R.id.GoogleAccountProgressBar);
		actionButton = (Button)findViewById(R.id.GoogleAccountActionButton);
		countView = (TextView)findViewById(R.id.GoogleAccountCountView);
		// The progress bar is hidden before the first load because loadAccounts runs right here,
		// directly on the calling thread.
		progressView.setVisibility(View.GONE);

		loadAccounts();

		listView.setOnItemClickListener(new GoogleAccountItemClickListener(this));
		actionButton.setOnClickListener(new AddAccountClickListener(this));
	}

	@Override
	protected void onResume() 
	{
		ThemeManager.applyTheme(this);
		super.onResume();
		loadAccounts();
	}
}
