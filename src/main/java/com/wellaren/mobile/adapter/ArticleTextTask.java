/*
 * Shows the page's progress bar, then builds the spanned text in the background. The image getter
 * is sized by the screen width and the minimum image size preference. The text goes into the view
 * only if the view's tag still equals this article's id. Failures leave the text as it was, and
 * the progress bar is hidden afterwards even when rendering failed.
 */
package com.wellaren.mobile.adapter;

import android.os.AsyncTask;
import android.text.Spanned;
import android.widget.ProgressBar;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.image.HtmlImageGetter;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.TextViewEx;

// Renders one pager page's article body (HTML with its images) off the UI thread
final class ArticleTextTask extends AsyncTask {
	final ArticleListAdapter adapter;
	private final TextViewEx textView;
	private final ProgressBar progressBar;
	private final FeedItem entry;

	ArticleTextTask(ArticleListAdapter adapter, TextViewEx textView, ProgressBar progressBar, FeedItem entry) {
		this.adapter = adapter;
		this.textView = textView;
		this.progressBar = progressBar;
		this.entry = entry;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		ArticleListAdapter.showProgressBar(progressBar);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		try {
			ApplicationContext context = adapter.context;
			HtmlImageGetter imageGetter = new HtmlImageGetter(context, context.screenWidth, context.preferences.getMinImageSize(), true);
			return entry.getDescriptionSpanned(context, imageGetter);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} catch (OutOfMemoryError e) {
			ApplicationContext.releaseMemory();
			ErrorLogger.log(e);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			// the page view may have been recycled for another article meanwhile
			if (result != null && textView.getTag() != null && textView.getTag().equals(entry.getFeedItemId().toString())) {
				textView.setText((Spanned) result);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} catch (OutOfMemoryError e) {
			ApplicationContext.releaseMemory();
			ErrorLogger.log(e);
		}
		ArticleListAdapter.hideProgressBar(progressBar);
	}
}
