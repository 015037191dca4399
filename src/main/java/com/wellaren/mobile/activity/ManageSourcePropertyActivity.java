/*
 * Edits the settings of one existing feed: title, link, download and auto-update flags, text
 * encoding, category and HTTP authentication. onCreate finds the feed by its "source_url" extra
 * and closes the screen when the extra or the feed is missing; otherwise it fills the form from
 * the feed. The encoding and category spinners get selection listeners that are given this
 * activity, and its package-visible encoding, categoryId, categories and encodingAdapter fields
 * hold the choices. Save and cancel are handled by separate listener objects that are also given
 * the activity.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.ThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManageSourcePropertyActivity extends Activity {
	ApplicationContext appContext;

	String encoding;
	private ArrayAdapter<CharSequence> spinnerAdapter;
	Long categoryId;
	Feed feed;
	List<Category> categories;
	ArrayAdapter<CharSequence> encodingAdapter;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// SET THEME
		ThemeManager.applyTheme(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.requestFeature(Window.FEATURE_LEFT_ICON);

		this.setContentView(R.layout.manage_source_property);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_info);
		this.setTitle(R.string.feed_properties);

		appContext = (ApplicationContext) getApplication();

		Button okButton = (Button) this.findViewById(R.id.btnPropertyOk);
		okButton.setOnClickListener(saveClickListener);

		Button cancelButton = (Button) this.findViewById(R.id.btnPropertyCancel);
		cancelButton.setOnClickListener(cancelClickListener);

		// isValid becomes true only when a feed is found. A missing bundle, missing key or unknown
		// URL all lead to finish and return before any view is filled.
		boolean isValid = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("source_url")) {
				String sourceUrl = extras.getString("source_url");
				feed = appContext.dataManager.getFeedByLink(sourceUrl);
				if (feed != null) {
					isValid = true;
				} else {
					this.finish();
				}
			} else {
				this.finish();
			}
		}
		// finish only schedules the close and does not stop onCreate. The return keeps the code
		// below from using a null feed.
		if (isValid == false) {
			this.finish();
			return;
		}

		// Each download checkbox is hidden when the matching app-wide download option is off, but
		// it is still filled from the feed below.
		CheckBox downloadNewEnclosureCheckBox = (CheckBox) findViewById(R.id.download_new_enclosure);
		if (appContext.config.isEnclosureDownloadEnabled() == false) {
			downloadNewEnclosureCheckBox.setVisibility(View.GONE);
		}
		CheckBox downloadNewArticleCheckBox = (CheckBox) findViewById(R.id.download_new_articles);
		if (appContext.config.isArticleDownloadEnabled() == false) {
			downloadNewArticleCheckBox.setVisibility(View.GONE);
		}

		EditText titleEditText = (EditText) this.findViewById(R.id.title_editText);
		EditText urlEditText = (EditText) this.findViewById(R.id.url_editText);
		CheckBox downloadNewArticlesCheckBox = (CheckBox) this.findViewById(R.id.download_new_articles);
		CheckBox downloadNewEnclosuresCheckBox = (CheckBox) this.findViewById(R.id.download_new_enclosure);
		CheckBox skipAutoUpdateCheckBox = (CheckBox) this.findViewById(R.id.skip_autoupdate);
		titleEditText.setText(feed.getTitle());
		urlEditText.setText(feed.getLink());
		downloadNewArticlesCheckBox.setChecked(feed.getIsDownloadNewArticle());
		downloadNewEnclosuresCheckBox.setChecked(feed.getIsDownloadNewEnclosure());
		skipAutoUpdateCheckBox.setChecked(feed.getIsSkipAutoUpdate());

		Spinner encodingSpinner = (Spinner) this.findViewById(R.id.encoding_spinner);
		Spinner categorySpinner = (Spinner) this.findViewById(R.id.category_spinner);

		// encoding is reset to null on each creation instead of being copied from the feed.
		encoding = null;

		// ENCODING LIST
		spinnerAdapter = ArrayAdapter.createFromResource(this,
				R.array.encoding_names, android.R.layout.simple_spinner_item);
		// The spinner shows encoding_names, but the feed's encoding is matched against
		// encoding_values and the matched index becomes the spinner position. The two arrays must
		// therefore list their entries in the same order.
		encodingAdapter = ArrayAdapter.createFromResource(
				this, R.array.encoding_values,
				android.R.layout.simple_spinner_item);

		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		encodingSpinner.setAdapter(spinnerAdapter);
		if (feed.getEncoding() != null) {
			int size = encodingAdapter.getCount();
			for (int i = 0; i < size; i++) {
				String name = (String) encodingAdapter.getItem(i);
				// The match ignores case, so a feed encoding of utf-8 would select a value written
				// UTF-8. If nothing matches, the spinner keeps its first entry.
				if (name.toLowerCase()
						.equals(feed.getEncoding().toLowerCase())) {
					encodingSpinner.setSelection(i);
					break;
				}
			}
		}

		// The listener is attached after the initial selection has been set programmatically.
		encodingSpinner.setOnItemSelectedListener(new ManageSourcePropertyEncodingSelectedListener(this));

		// CATEGORY
		categories = appContext.dataManager.getCategories();
		// Categories with id -1 are left out of the choices. Removal goes through the iterator so
		// the list can change while it is being walked.
		Iterator<Category> i = categories.iterator();
		while (i.hasNext()) {
			Category c = i.next();
			if (c.getCategoryId() == -1l) {
				i.remove();
			}
		}
		// selectedIndex is the feed's category position in the filtered list: if it is the third
		// remaining entry, this gives 2. With no match it stays 0, the first category shown, while
		// categoryId still holds the feed's own id. If several entries share the id, the last one
		// wins.
		int index = 0;
		int selectedIndex = 0;
		List<String> c = new ArrayList<String>();
		categoryId = feed.getCategoryId();
		for (Category category : categories) {
			c.add(category.getName());
			if (category.getCategoryId().longValue() == feed.getCategoryId()) {
				selectedIndex = index;
			}
			index++;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, c);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(adapter);
		categorySpinner.setPrompt(getResources().getString(
				R.string.select_category));
		categorySpinner.setSelection(selectedIndex);
		categorySpinner.setOnItemSelectedListener(new ManageSourcePropertyCategorySelectedListener(this));

		// HTTP AUTH
		EditText usernameEditText = (EditText) this
				.findViewById(R.id.username_editText);
		EditText passwordEditText = (EditText) this
				.findViewById(R.id.password_editText);
		passwordEditText.setText(feed.getHttpAuthPassword());
		usernameEditText.setText(feed.getHttpAuthUserName());
	}

	/**
	 * The save and cancel listeners are created by field initializers, before onCreate attaches
	 * them to the buttons.
	 */
	private View.OnClickListener saveClickListener = new ManageSourcePropertySaveClickListener(
			this);

	private View.OnClickListener cancelClickListener = new ManageSourcePropertyCancelClickListener(
			this);

	@Override
	protected void onResume() {
		// SET THEME
		ThemeManager.applyTheme(this);

		super.onResume();
	}
}
