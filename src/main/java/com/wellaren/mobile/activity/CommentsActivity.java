/*
 * Shows the comments of one feed, whose URL arrives in the "feedurl" intent extra. The activity
 * finishes if that extra is missing, and if the URL cannot be parsed it logs the error and shows a
 * toast first. A CommentLoadTask is then started. loadingCount lets loads overlap, so the
 * title-bar spinner stays visible until all of them finish. The options menu opens
 * ManageSourceUrlActivity for the same URL.
 */
package com.wellaren.mobile.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.FeedItemAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.manager.ThemeManager;

import java.net.URL;

public class CommentsActivity extends ListActivity {
	ApplicationContext appContext;
	Feed feed;
	FeedItemAdapter commentAdapter;
	URL feedUrl;
	/**
	 * Number of loads in progress; startLoading and finishLoading keep it at zero or above.
	 */
	int loadingCount = 0;

	// Hides the title bar progress once no load is running any more.
	static void finishLoading(CommentsActivity activity) {
		// Clamped to zero so that an extra finish call cannot push it negative. With two starts
		// and one finish the count is 1 and the spinner stays visible; the second finish brings it
		// to 0 and hides it.
		activity.loadingCount--;
		if (activity.loadingCount <= 0) {
			activity.setProgressBarIndeterminateVisibility(false);
			activity.loadingCount = 0;
		}
	}

	/**
	 * Each start raises the count and shows the spinner, even when it is already visible.
	 */
	static void startLoading(CommentsActivity activity) {
		activity.loadingCount++;
		activity.setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeManager.applyTheme(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The application context is stored before the base onCreate runs.
		appContext = (ApplicationContext) this.getApplication();

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// If the title view exists, it is made focusable and given focus so a long title can
		// scroll once as a marquee.
		TextView textView = (TextView) findViewById(android.R.id.title);
		if (textView != null) {
			textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textView.setMarqueeRepeatLimit(1);
			textView.setFocusable(true);
			textView.setFocusableInTouchMode(true);
			textView.requestFocus();
		}

		setContentView(R.layout.comment_activity);

		try {
			Bundle extras = getIntent().getExtras();
			// With no extras or no "feedurl" key the screen closes without a message. A malformed
			// URL goes to the catch block, which logs the error and shows a toast before closing.
			// Both paths return before any load is started.
			if (extras != null && extras.containsKey("feedurl")) {
				feedUrl = new URL(extras.getString("feedurl"));
			} else {
				finish();
				return;
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			Toast.makeText(this,
					getString(R.string.error_obtaining_comment_for_feed),
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Loading begins only after feedUrl has been set.
		CommentLoadTask loadTask = new CommentLoadTask(this);
		loadTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.comment_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		try {
			// Only the add-channel item is handled. The method returns true for every item, and
			// any exception is logged instead of thrown.
			if (item.getItemId() == R.id.comment_activity_menu_add_channel) {
				intent = new Intent(this, ManageSourceUrlActivity.class);
				intent.putExtra("feedurl", this.feedUrl.toString());
				startActivityForResult(intent, 9); // 9 - ManageSourceUrlActivity
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return true;
	}

	@Override
	protected void onResume() {
		ThemeManager.applyTheme(this);
		super.onResume();
	}
}
