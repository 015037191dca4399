/*
 * Binds FeedItem episodes to playlist rows: title, owning feed's title, a duration/size/media-type
 * line, publication date, and status icons for star, enclosure download, article download, queued,
 * playing and playback progress. The owning feed is looked up in appContext.feeds by the item's
 * feed id, and playback state comes from appContext.preferences and appContext.playbackManager.
 * The static PlayListActivity.listType decides whether the row offers a check box or a reorder
 * handle. Each widget's visibility is set in every branch, because recycled rows otherwise keep
 * the icons of the item they showed before.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.activity.PlayListActivity;
import com.wellaren.mobile.activity.PlayListMode;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.SortMode;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.TimeFormatter;

import java.text.DecimalFormat;
import java.util.List;

public final class PlayListAdapter extends ArrayAdapter<FeedItem> {
	private List<FeedItem> items;
	/**
	 * Application context cast to ApplicationContext; source of feeds, preferences,
	 * playbackManager and localized strings.
	 */
	private ApplicationContext appContext;

	public PlayListAdapter(final Context context, final List<FeedItem> items) {
		super(context, R.layout.feed_item3, items);
		this.items = items;
		this.appContext = (ApplicationContext) context.getApplicationContext();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.feed_item3, null);
			}

			final TextView titleTextView = (TextView) convertView.findViewById(R.id.feedItemTitle);
			final TextView feedTitleTextView = (TextView) convertView.findViewById(R.id.feedItemFeedTitle);
			final TextView sourceTextView = (TextView) convertView.findViewById(R.id.feedItemSource);
			final TextView dateLabelTextView = (TextView) convertView.findViewById(R.id.feedItemPubDate);
			final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.feedItemProgressBar);
			final ImageView stared = (ImageView) convertView.findViewById(R.id.feedItemStaredImageView);
			final ImageView articleStatus = (ImageView) convertView.findViewById(R.id.feedItemArticleStatus);
			final ImageView enclosureStatus = (ImageView) convertView.findViewById(R.id.feedItemEnclosureStatus);
			final ImageView queueImageView = (ImageView) convertView.findViewById(R.id.feedItemQueuedImageView);
			final ImageView playImageView = (ImageView) convertView.findViewById(R.id.feedItemPlayingImageView);
			final ImageView orderImageView = (ImageView) convertView.findViewById(R.id.feedItemOrderImageView);
			final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.feedItemCheckBox);

			final FeedItem item = items.get(position);
			final Feed feed = appContext.feeds.get(item.getFeed().getFeedId());

			titleTextView.setText(item.getTitle());
			feedTitleTextView.setText(feed.getTitle());

			// Bytes to megabytes with one optional decimal: 3670016 / 1048576.0 = 3.5 gives
			// "3.5MB", while 5242880 gives 5.0, which "#.#" prints as "5MB". intValue() brings the
			// length into int range first.
			String size = String.format("%sMB", new DecimalFormat("#.#").format(item.getEnclosureLength().intValue() / 1048576.0));
			String type;
			if (item.getEnclosureType() != null) {
				// Matching is case-insensitive and audio is tested before video, so "audio/mpeg"
				// gives the audio label; any other or null type falls back to the podcast label.
				if (item.getEnclosureType().toLowerCase().contains("audio"))
					type = appContext.getString(R.string.audio);
				else if (item.getEnclosureType().toLowerCase().contains("video"))
					type = appContext.getString(R.string.video);
				else
					type = appContext.getString(R.string.podcast);
			} else {
				type = appContext.getString(R.string.podcast);
			}
			sourceTextView.setText(TimeFormatter.formatDuration(item.getEnclosureDuration()) + " " + size + " " + type);

			if (item.getIsStar()) {
				stared.setVisibility(View.VISIBLE);
			} else {
				stared.setVisibility(View.GONE);
			}

			// The download icon shows only for items with an enclosure link whose status is
			// completed or pending; every other case hides it.
			if (item.getEnclosureLink() != null) {
				enclosureStatus.setVisibility(View.VISIBLE);
				if (item.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadCompleted)
					enclosureStatus.setImageResource(R.drawable.download2);
				else if (item.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending)
					enclosureStatus.setImageResource(R.drawable.download);
				else
					enclosureStatus.setVisibility(View.GONE);
			} else {
				enclosureStatus.setVisibility(View.GONE);
			}

			if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted) {
				articleStatus.setImageResource(R.drawable.mark_show);
				articleStatus.setVisibility(View.VISIBLE);
			} else if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
				articleStatus.setImageResource(R.drawable.mark_unshow);
				articleStatus.setVisibility(View.VISIBLE);
			} else {
				articleStatus.setVisibility(View.GONE);
			}

			// The queued icon and the check box share one source, so a queued item always appears
			// checked.
			if (item.getIsQueued()) {
				queueImageView.setVisibility(View.VISIBLE);
				checkbox.setChecked(true);
			} else {
				queueImageView.setVisibility(View.GONE);
				checkbox.setChecked(false);
			}

			// In PlayList mode the check box is always hidden and the reorder handle appears only
			// under the UserDefined sort; in any other mode the check box shows and the handle is
			// hidden.
			if (PlayListActivity.listType == PlayListMode.PlayList) {
				if (this.appContext.preferences.getPlayListSortMode() == SortMode.UserDefined) {
					orderImageView.setVisibility(View.VISIBLE);
					checkbox.setVisibility(View.GONE);
				} else {
					orderImageView.setVisibility(View.GONE);
					checkbox.setVisibility(View.GONE);
				}
			} else {
				orderImageView.setVisibility(View.GONE);
				checkbox.setVisibility(View.VISIBLE);
			}

			if (this.appContext.preferences.getPlayingFeedItemId() == item.getFeedItemId()) {
				playImageView.setVisibility(View.VISIBLE);
				// The playing row shows the play image while playback runs and the pause image
				// otherwise.
				if (appContext.playbackManager.isPlaying())
					playImageView.setImageResource(R.drawable.play);
				else
					playImageView.setImageResource(R.drawable.pause);
			} else {
				playImageView.setVisibility(View.GONE);
			}

			// Progress appears only for downloaded enclosures with a position above 1000, with the
			// bar's max set to the duration, e.g. position 60000 of duration 120000 fills half the
			// bar.
			if (item.getEnclosureCurrentPosition() != null && item.getEnclosureCurrentPosition() > 1000 && item.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadCompleted) {
				progress.setMax(item.getEnclosureDuration());
				progress.setProgress(item.getEnclosureCurrentPosition());
				progress.setVisibility(View.VISIBLE);
			} else {
				progress.setVisibility(View.GONE);
			}

			// Shows the absolute date followed by the relative time in parentheses.
			dateLabelTextView.setText(TimeFormatter.formatDate(appContext, item.getPubDate()) + " (" + TimeFormatter.formatRelativeTime(appContext, item.getPubDate()) + ")");

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return convertView;
	}
}
