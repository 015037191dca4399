/*
 * Clean-up screen with two spinners and two buttons, each bound to its own listener object that
 * holds this activity. The spinners start at the positions stored in preferences, and the
 * selection listeners are attached only after those positions are set.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;

public class CleanUpActivity extends Activity {
	ApplicationContext appContext;

	/**
	 * Hold the current spinner positions, starting at index 0.
	 */
	int firstSelection = 0;
	int secondSelection = 0;

	private View.OnClickListener firstButtonListener = new FirstButtonClickListener(this);

	private View.OnClickListener secondButtonListener = new SecondButtonClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cleanup_activity);
		setTitle(R.string.clean_up_title_text);

		// The preferences read below come from the application context, so it must be fetched
		// first.
		appContext = (ApplicationContext) this.getApplicationContext();

		((Button) findViewById(R.id.b1)).setOnClickListener(firstButtonListener);
		((Button) findViewById(R.id.b2))
				.setOnClickListener(secondButtonListener);

		Spinner s1 = (Spinner) findViewById(R.id.spinner1);
		Spinner s2 = (Spinner) findViewById(R.id.spinner2);
		// Stored positions are restored before the selection listeners are registered on the next
		// lines.
		s1.setSelection(appContext.preferences.getCleanUpFirst());
		s2.setSelection(appContext.preferences.getCleanUpSecond());

		s1.setOnItemSelectedListener(new FirstSelectionListener(this));
		s2.setOnItemSelectedListener(new SecondSelectionListener(this));

	}
}
