/*
 * Edits the name and color of one category, looked up through the "categoryid" extra. onCreate
 * fills the name field and color panel from that category. The color field holds the working
 * color, which colorChanged updates whenever the picker reports a value. The save and cancel
 * listeners receive this activity and can read category and color from its package-visible fields.
 * Any failure during setup is logged.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.colorpicker.ColorPicker;
import com.wellaren.mobile.view.colorpicker.ColorPickerPanelView;

public class ManageCategoryPropertyActivity extends Activity implements ColorPicker.OnColorChangedListener {

	Category category;

	// Shared application context
	ApplicationContext appContext;

	int color;

	private View.OnClickListener saveListener = new ManageCategoryPropertySaveClickListener(this);

	private View.OnClickListener cancelListener = new ManageCategoryPropertyCancelClickListener(this);

	/**
	 * Called by the color picker. It keeps the color field and the on-screen panel in step, so the
	 * panel always shows the current working color.
	 */
	@Override
	public void colorChanged(int color) {

		ColorPickerPanelView colorPanelView = (ColorPickerPanelView)findViewById(R.id.ManageCategoryPropertyViewColor);
		this.color = color;
		colorPanelView.setColor(color);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Get application context
		this.appContext = (ApplicationContext) this.getApplicationContext();

		setContentView(R.layout.manage_category_property);
		setTitle(R.string.setting_feed_property_menu_title);

		// Get bundle

		try 
		{

			// getLong returns 0 when the key is absent, and that value is then looked up like any
			// other id.
			Long categoryId = this.getIntent().getExtras().getLong("categoryid");
			if (categoryId == null) 
			{
				this.finish();
				return;
			}

			// Get category
			category = appContext.dataManager.getCategoryById(categoryId);
			if (category == null) 
			{
				this.finish();
				return;
			}

			// Set general values
			EditText editText = (EditText)findViewById(R.id.ManageCategoryPropertyEditName);
			editText.setText(category.getName());

			ColorPickerPanelView colorPanelView = (ColorPickerPanelView)findViewById(R.id.ManageCategoryPropertyViewColor);
			// color starts as the stored category color and changes only through colorChanged.
			color = category.getColor();
			colorPanelView.setColor(category.getColor());
			colorPanelView.setOnClickListener(new ManageCategoryPropertyColorClickListener(this));

			Button okButton = (Button) findViewById(R.id.CategoryOkButton);
			okButton.setOnClickListener(saveListener);

			Button cancelButton = (Button) findViewById(R.id.CategoryCancelButton);
			cancelButton.setOnClickListener(cancelListener);

		} catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}
}
