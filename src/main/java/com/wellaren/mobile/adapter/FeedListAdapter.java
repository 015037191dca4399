/*
 * Turns a list of Feed objects into feed_list_row views. getView inflates a row only when no
 * recycled view is offered, then hands it to bindFeed, which sets the icon, the title and the
 * unread/total count. bindFeed and showFavIcon are static and take the ApplicationContext as a
 * parameter, so other rows with the same child ids can reuse them. Both read the icon cache and
 * view helper held by that context.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

// Rows of the Source tab: one feed with its icon, title and unread/total counts
public final class FeedListAdapter extends ArrayAdapter<Feed> {
	/**
	 * Cast once here, so the app's Application object must be an ApplicationContext.
	 */
	private final ApplicationContext appContext;

	public FeedListAdapter(Context context, List<Feed> feeds) {
		super(context, R.layout.feed_list_row, feeds);
		this.appContext = (ApplicationContext) context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// Inflates with attachToRoot false, so the parent's layout params apply but the row is
			// not added to the parent.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.feed_list_row, parent, false);
			}
			bindFeed(appContext, view, getItem(position));
		} catch (Exception ex) {
			// Any failure while inflating or binding is only logged. The view is returned as far
			// as it got, which is null if inflation itself threw.
			ErrorLogger.log(ex);
		}
		return view;
	}

	// fills a feed_list_row / feed_list_row_child view
	static void bindFeed(ApplicationContext appContext, View view, Feed feed) {
		ImageView iconImage = (ImageView) view.findViewById(R.id.feed_list_row_icon);
		TextView titleText = (TextView) view.findViewById(R.id.feed_list_row_title);
		TextView countText = (TextView) view.findViewById(R.id.feed_list_row_count);

		// A null id counts as 0 and takes the favicon branch. Ids -1 to -4 each get a fixed glyph.
		long feedId = feed.getFeedId() != null ? feed.getFeedId().longValue() : 0;
		if (feedId == -1L) {
			iconImage.setImageResource(R.drawable.glyph_viewmode_latest);
		} else if (feedId == -2L) {
			iconImage.setImageResource(R.drawable.glyph_viewmode_unread);
		} else if (feedId == -3L) {
			iconImage.setImageResource(R.drawable.glyph_viewmode_star);
		} else if (feedId == -4L) {
			iconImage.setImageResource(R.drawable.glyph_viewmode_podcast);
		} else {
			showFavIcon(appContext, iconImage, feed);
		}

		// A null or empty title falls back to the feed link.
		if (feed.getTitle() != null && feed.getTitle().length() > 0) {
			titleText.setText(feed.getTitle());
		} else {
			titleText.setText(feed.getLink());
		}

		// Unread comes first, then total: 3 unread of 10 shows "3/10".
		countText.setText(String.format("%d/%d", feed.getUnreadCount(), feed.getTotalCount()));
		// The read flag is true only when nothing is unread. The other six view slots are passed
		// as null.
		appContext.viewHelper.applyReadState(feed.getUnreadCount() == 0, titleText, countText, null, null, null, null, null, null);
	}

	// the feed's icon, or the default one when the feed has none cached
	static void showFavIcon(ApplicationContext appContext, ImageView imageView, Feed feed) {
		// A null feed, no cache entry, or a null drawable from the cache all end in the default
		// source icon.
		Drawable favIcon = null;
		if (feed != null && appContext.iconCache.contains(feed.getFavIconUrlMD5())) {
			favIcon = appContext.iconCache.getDrawable(feed.getFavIconUrlMD5());
		}
		if (favIcon != null) {
			imageView.setImageDrawable(favIcon);
		} else {
			imageView.setImageResource(R.drawable.icon_source_small);
		}
	}
}
