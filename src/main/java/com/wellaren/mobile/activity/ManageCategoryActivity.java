/*
 * Lists the categories from the data manager in a drag-and-drop list, sorted by a comparator, and
 * lets the user add, edit or delete them. loadCategories builds a new adapter each time it runs.
 * onCreate calls it once, and onActivityResult calls it again when the add screen (request 15) or
 * the property screen (request 16) returns. The context menu offers properties and delete, and a
 * drop listener receives reorders from the TouchListView.
 */
package com.wellaren.mobile.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.CategoryAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.TouchListView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ManageCategoryActivity extends ListActivity {

	ApplicationContext appContext;

	List<Category> categories;

	CategoryAdapter adapter;

	/**
	 * The drop listener is created with the field and attached to the TouchListView in onCreate,
	 * after the first load.
	 */
	private TouchListView.DropListener dropListener = new ManageCategoryDropListener(this);


	private void loadCategories()
	{
		try
		{
			categories = appContext.dataManager.getCategories();

			// When the preference hides uncategorized entries, the category with id -1 is removed
			// through the iterator. This avoids a ConcurrentModificationException and edits the
			// returned list itself.
			if (!appContext.preferences.showUncategorized())
			{
				for (Iterator<Category> iter = categories.iterator(); iter.hasNext(); ) 
				{
					Category category = iter.next();

					if (category.getCategoryId() == -1)
					{
						iter.remove();
					}
				}
			}

			// sort categories
			CategoryOrderComparator categoryOrderComparator = new CategoryOrderComparator(this);
			Collections.sort(categories, categoryOrderComparator);

			// Set the custom adapter to the ListView
			adapter = new CategoryAdapter(appContext, categories);
			// The adapter field is replaced here, and onCreateContextMenu reads rows from that
			// field by position.
			getListView().setAdapter(adapter);

		} catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Requests 15 and 16 both end in loadCategories, whatever the result code. Other request
		// codes do nothing here.
		switch(requestCode) 
		{
		case 15: 
			loadCategories();
		case 16: 
			loadCategories();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		ThemeManager.applyTheme(this);
	}	

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{

		// info.position is the row the long press landed on. The adapter used below is read back
		// from the list view, not from the field.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (item.getItemId() == R.id.menu_feed_property) 
		{
			int position = info.position;

			try
			{
				CategoryAdapter adapter = (CategoryAdapter)getListView().getAdapter();
				Category category = adapter.getItem(position);

				// Start property dialog
				Intent intent = new Intent(this, ManageCategoryPropertyActivity.class);
				intent.putExtra("categoryid", category.getCategoryId());
				startActivityForResult(intent, 16);
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}

			return true;

		}
		else if (item.getItemId() == R.id.menu_category_delete) 
		{
			int position = info.position;

			try
			{
				// One listener instance, given the row position, is passed for both the OK and
				// Cancel buttons of the confirmation dialog.
				DeleteCategoryListener deleteListener = new DeleteCategoryListener(this, position);

				new AlertDialog.Builder(this)
				.setMessage(R.string.deletefeedmessage)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.deletefeedtitle)
				.setPositiveButton(getString(R.string.ok), deleteListener)
				.setNegativeButton(getString(R.string.cancel), deleteListener)
				.show();
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}

			return true;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_category);
		setTitle(R.string.setting_management_category_name);

		// appContext must be set before loadCategories, which reads the data manager and
		// preferences from it.
		appContext = (ApplicationContext) getApplicationContext();

		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(getListView());

		TouchListView listView = (TouchListView) this.getListView();

		loadCategories();

		listView.setDropListener(dropListener);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Category category = adapter.getItem(info.position);

		menu.setHeaderTitle(category.getName());

		MenuInflater inflater = getMenuInflater();
		// The category_item menu holds both properties and delete. For ids of zero or below, such
		// as -1, delete is removed again just below.
		inflater.inflate(R.menu.category_item, menu);

		// Cannot delete uncategorized feed
		if (category.getCategoryId() <= 0)
		{
			menu.removeItem(R.id.menu_category_delete);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.manage_category, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_category_add)
		{
			final Intent intent = new Intent(this, ManageCategoryAddActivity.class);
			startActivityForResult(intent, 15);
		}

		// Every item returns true, so no selection is passed on to the superclass, even one other
		// than add.
		return true;
	}

	@Override
	protected void onResume() 
	{
		ThemeManager.applyTheme(this);
		super.onResume();
	}

}
