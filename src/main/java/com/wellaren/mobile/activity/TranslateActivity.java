/*
 * Shows a translation form for the URL passed in the launch extras. It has a language spinner
 * preset from the stored preference, plus save and cancel buttons. language starts as "en". The
 * two click listeners are built with this at construction time, before onCreate sets appContext.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.ErrorLogger;

public class TranslateActivity extends Activity {
	ApplicationContext appContext;
	String language = "en";
	String url;

	private View.OnClickListener saveClickListener = new TranslateSaveClickListener(this);
	private View.OnClickListener cancelClickListener = new TranslateCancelClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translate);

		setTitle(R.string.translate);

		appContext = (ApplicationContext) getApplicationContext();

		try {
			Bundle bundle = this.getIntent().getExtras();
			// If the extras lack a URL key, the activity is finished, but the rest of onCreate
			// still runs. If there are no extras at all, url stays null and the screen stays open.
			if (bundle != null) {
				if (bundle.containsKey("URL")) {
					url = bundle.getString("URL");
				} else {
					this.finish();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		Button btnSave = (Button) findViewById(R.id.btnTranslate);
		btnSave.setOnClickListener(saveClickListener);

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(cancelClickListener);

		Spinner languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
		languageSpinner.setSelection(appContext.preferences.getTranslateLanguageIndex());
		languageSpinner.setOnItemSelectedListener(new LanguageSelectedListener(this));
	}
}
