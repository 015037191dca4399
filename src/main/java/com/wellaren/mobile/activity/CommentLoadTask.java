/*
 * Fetches the comments feed at the activity's feedUrl through the cache manager on a background
 * thread, parses it and stores the result as a Feed on the activity. On the UI thread the work is
 * bracketed by the activity's loading state. The list is then filled with the feed's items, or,
 * when no feed is present, an error is shown and the activity closes. The activity's feed field is
 * the only channel between the background and UI steps.
 */
package com.wellaren.mobile.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.FeedItemAdapter;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.CacheManager;
import com.wellaren.mobile.net.CacheEntry;
import com.wellaren.mobile.net.CacheRequest;
import com.wellaren.mobile.sync.FeedParser;
import com.wellaren.mobile.util.ErrorLogger;

final class CommentLoadTask extends AsyncTask {

	final CommentsActivity activity;

	CommentLoadTask(CommentsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadComments();
	}

	private Void loadComments() {
		CacheEntry cacheEntry = null;
		try {
			CacheRequest request = new CacheRequest();
			request.url = activity.feedUrl.toString();
			cacheEntry = activity.appContext.cacheManager.fetch(request);
			if (CacheManager.isValid(cacheEntry)) {
				FeedParser parser = new FeedParser();
				parser.parse(cacheEntry.body, null);
				Feed feed = new Feed();
				feed.setLink(request.url);
				feed.setTitle(parser.title);
				feed.setWebLink(parser.webLink);
				feed.setFeedType(parser.type);
				feed.setPubDate(parser.pubDate);
				feed.setFeedItems(parser.items);
				activity.feed = feed;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		} finally {
			// Runs on success and failure alike; cacheEntry is still null if fetch threw.
			CacheManager.release(cacheEntry);
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		CommentsActivity.startLoading(activity);
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		CommentsActivity.finishLoading(activity);
		// feed is left unset when the fetch failed, the entry was not valid or parsing threw.
		if (activity.feed == null) {
			Toast.makeText(activity, R.string.error_obtaining_comment_for_feed, Toast.LENGTH_LONG).show();
			activity.finish();
			return;
		}
		try {
			if (activity.feed.getTitle() != null) {
				activity.setTitle(activity.feed.getTitle());
			}
			activity.commentAdapter = new FeedItemAdapter(activity, activity.feed.getFeedItems());
			activity.setListAdapter(activity.commentAdapter);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
