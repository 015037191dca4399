/*
 * Shows the form for a new category with OK and Cancel buttons. Saving and cancelling are done by
 * listener classes created with this activity as field initializers, so they exist before onCreate
 * attaches them.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;

public class ManageCategoryAddActivity extends Activity {

	// Shared application context
	ApplicationContext appContext;

	private View.OnClickListener saveListener = new AddCategoryClickListener(this);

	private View.OnClickListener cancelListener = new CancelClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_category_add);

		setTitle(R.string.add);

		// appContext is stored in a package-visible field, where the listeners holding this
		// activity can reach it.
		appContext = (ApplicationContext) this.getApplicationContext();

		Button okButton = (Button) findViewById(R.id.CategoryOkButton);
		okButton.setOnClickListener(saveListener);

		Button cancelButton = (Button) findViewById(R.id.CategoryCancelButton);
		cancelButton.setOnClickListener(cancelListener);
	}
}
