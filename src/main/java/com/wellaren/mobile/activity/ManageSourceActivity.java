/*
 * Lists the feed sources from a SourceManager in a checkable, sorted list and drives adding a
 * source through a chain of sub-activities. onResume builds the adapter the first time, and on
 * later resumes merges the current sources into it by URL, adding, updating and removing rows
 * before re-sorting. onActivityResult sends a chosen source type to the screen for that type. For
 * the account path, it passes the selected account on to a reader import screen. Pressing back
 * starts a sync before finishing.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.TagCheckAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.SourceManager;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.model.SourceItem;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ManageSourceActivity extends ListActivity 
{
	private ApplicationContext appContext;
	private SourceManager sourceManager;
	TagCheckAdapter adapter;
	ListView listView;

	private Comparator<SourceItem> comparator = new ManageSourceComparator(this);

	/**
	 * Linear search by exact URL. A null list or no match returns null, which marks an adapter row
	 * whose source is gone.
	 */
	private static SourceItem findSource(List<SourceItem> srcSources, String sourceUrl) 
	{
		if (srcSources != null) 
		{
			final int count = srcSources.size();
			for (int i = 0; i < count; i++) 
			{
				final SourceItem source = srcSources.get(i);
				if (source.url.equals(sourceUrl)) 
				{
					return source;
				}
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		try
		{
			switch(requestCode) 
			{

			// For request 8, a result code other than RESULT_OK is taken as the index of the
			// chosen type. getTypeAt maps it to a type constant, and each known type opens its own
			// screen as request 9, 10, 11 or 14. A null or unrecognized type opens nothing.
			case 8:
				if (resultCode != Activity.RESULT_OK) 
				{
					String type = sourceManager.getTypeAt(resultCode);

					if (type != null)
					{
						if (type.equals(SourceManager.URL_TYPE))
						{
							startActivityForResult(new Intent(this, ManageSourceUrlActivity.class), 9);

						}
						else if (type.equals(SourceManager.OPML_TYPE))
						{
							startActivityForResult(new Intent(this, ManageSourceOpmlActivity.class), 10);
						}
						else if (type.equals(SourceManager.SEARCH_TYPE))
						{
							startActivityForResult(new Intent(this, ManageSourceSearchActivity.class), 11);
						}
						else if (type.equals(SourceManager.GOOGLE_READER_TYPE))
						{
							startActivityForResult(new Intent(this, GoogleAccountActivity.class), 14);
						}
					}
				}

				break;
			// When the account screen returns OK, its "ACCOUNT" extra is forwarded under the same
			// key to the reader screen as request 12.
			case 14:
				if (resultCode == Activity.RESULT_OK) 
				{
					final Intent intent = new Intent(this, ManageSourceGoogleReaderActivity.class);
					intent.putExtra("ACCOUNT", data.getExtras().getString("ACCOUNT"));
					startActivityForResult(intent, 12);
				}
				break;				
			}

		} catch (Exception ex)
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
		this.appContext = (ApplicationContext) this.getApplication();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_source);
		setTitle(R.string.feeds);

		// set ok result in case cancel
		setResult(Activity.RESULT_OK);

		// create source manager
		sourceManager = new SourceManager(this);

		listView = getListView();

		LinearLayout addLayout = (LinearLayout)findViewById(R.id.ManageSourceAddLayout);
		TextView addSubtitle = (TextView)findViewById(R.id.ManageSourceAddSubtitle);

		addSubtitle.setText(this.getString(R.string.addfeed).toUpperCase());
		// The add row is shown only when the account manager holds at least one account. Its click
		// listener is attached either way.
		if (appContext.accountManager.googleAccounts != null && appContext.accountManager.googleAccounts.size() > 0)
		{
			addLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			addLayout.setVisibility(View.GONE);
		}
		addLayout.setOnClickListener(new ManageSourceAddClickListener(this));

		// Row taps are handled only when the preferences report a tablet.
		if (appContext.preferences.isTablet())
		{
			listView.setOnItemClickListener(new ManageSourceItemClickListener(this));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back is consumed here: sync runs with these flags, the screen finishes, and the key
			// never reaches the superclass.
			appContext.syncManager.sync(true, true, false);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() 
	{
		ThemeManager.applyTheme(this);
		super.onResume();

		try
		{ 
			// create adapter if one doesn't exists
			// otherwise refresh the sources
			final List<SourceItem> sources = sourceManager.getSources();

			// The first resume creates and sorts the adapter. Later resumes keep the same adapter
			// and reconcile its rows with the fresh list.
			if (adapter == null) 
			{
				adapter = new TagCheckAdapter(this, sources);

				try 
				{
					adapter.sort(comparator);
				} catch (Exception ignore) 
				{
					ErrorLogger.log(ignore);
				}

				setListAdapter(adapter);				
			} else 
			{

				// add the new and changed sources
				for (SourceItem source : sources) 
				{
					final String sourceUrl = source.url;

					SourceItem tmpSource = null;
					final int count = adapter != null?adapter.getCount():0;
					for (int i = 0; i < count; i++) 
					{
						final SourceItem item = adapter.getItem(i);
						if (item.url.equals(sourceUrl)) 
						{
							tmpSource = item;
							break;
						}
					}

					if (tmpSource == null) {

						adapter.add(source);

					} // Update source
					else {

						tmpSource.name = source.name;
						tmpSource.tag = source.tag;
						tmpSource.url = source.url;
					}
				}

				// remove the deleted sources
				final List<SourceItem> deletedSources = new ArrayList<SourceItem>();
				final int count = adapter.getCount();
				for (int i = 0; i < count; i++) 
				{
					final SourceItem item = adapter.getItem(i);
					final String key = item.url;

					SourceItem tmpSource = findSource(sources, key);
					if (tmpSource == null) 
					{
						deletedSources.add(item);
					}
				}

				for (SourceItem deletedSource : deletedSources) 
				{
					adapter.remove(deletedSource);
				}
				// If sorting throws, it is logged and the merged rows are still shown in their
				// current order.
				try 
				{
					adapter.sort(comparator);
				} catch (Exception ignore) 
				{
					ErrorLogger.log(ignore);
				}

				adapter.notifyDataSetChanged();
			}

		} catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}
}
