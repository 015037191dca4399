/*
 * Lets the user choose which feeds belong to one category. It reads the category id from the
 * intent extras, marks feeds already in that category as selected and shows every feed in a
 * checkable list. Row taps, OK and Cancel go to listener classes given this activity, which can
 * read categoryId and adapter from its package-visible fields.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.FeedCheckAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.ThemeManager;

import java.util.Iterator;
import java.util.List;

public class ManageCategoryPickerActivity extends ListActivity {

	FeedCheckAdapter adapter;

	// Shared application context
	ApplicationContext appContext;

	long categoryId;

	private View.OnClickListener saveListener = new ManageCategoryPickerSaveListener(this);

	private View.OnClickListener cancelListener = new ManageCategoryPickerCancelClickListener(this);

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		ThemeManager.applyTheme(this);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The indeterminate progress feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.category_picker);

		// Get application context
		appContext = (ApplicationContext) getApplication();

		// Get bundle
		try {

			// Extras without "categoryid", or no extras at all (containsKey on null throws into
			// the catch), both lead to an error toast, RESULT_OK and finish().
			Bundle bundle = getIntent().getExtras();

			// Get category id
			if (bundle.containsKey("categoryid"))
				categoryId = getIntent().getExtras().getLong("categoryid");				
			else
			{
				Toast.makeText(this, R.string.cannotconnecterror,
						Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_OK);
				finish();
			}

		}catch (Exception ex) {

			Toast.makeText(this, R.string.cannotconnecterror,
					Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_OK);
			finish();
		}

		// Get feeds and mark those of this category as selected
		List<Feed> feeds = appContext.dataManager.getFeeds();
		// Only matching feeds get their flag set to true; other feeds keep the flag they already
		// had. With categoryId 5, every feed whose category id is 5 is checked.
		for (Iterator<Feed> iter = feeds.iterator(); iter.hasNext(); ) 
		{
			Feed feed = iter.next();

			if (feed.getCategoryId() == categoryId)
			{
				feed.setIsSelected(true);
			}
		}

		getListView().setOnItemClickListener(new ManageCategoryPickerItemClickListener(this));

		Button okButton = (Button) findViewById(R.id.CategoryOkButton);
		okButton.setOnClickListener(saveListener);

		Button cancelButton = (Button) findViewById(R.id.CategoryCancelButton);
		cancelButton.setOnClickListener(cancelListener);

		// The adapter is built after the loop, so its rows start with the flags set above.
		adapter = new FeedCheckAdapter(this, feeds);
		setListAdapter(adapter);

	}

	@Override
	protected void onResume() 
	{
		ThemeManager.applyTheme(this);
		super.onResume();
	}
}
