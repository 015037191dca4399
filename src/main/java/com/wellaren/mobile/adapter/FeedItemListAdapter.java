/*
 * Adapter turning FeedItem lists into rows, with the picture grid layout handled on its own and
 * any other layout id treated as a list row. getView inflates a layout once per recycled view,
 * caches its child views in a FeedItemViewHolder tag, and looks up the item's feed in the
 * application's feeds map. It then calls the public static bindView, which can also rebind a
 * holder outside getView. bindView sets title, source, icon, date, snippet, read styling, star,
 * article and enclosure status, podcast metadata with playback progress, and the thumbnail. A
 * single static ImageLoader serves all instances.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.image.ImageLoader;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.TimeFormatter;

import java.text.DecimalFormat;
import java.util.List;

// Article rows of the article lists: two list styles and the picture grid
public final class FeedItemListAdapter extends ArrayAdapter<FeedItem> {
	/**
	 * Created on the first thumbnail and shared by every adapter instance and by the static bind
	 * path.
	 */
	private static ImageLoader imageLoader;

	private final ApplicationContext appContext;
	private final int layoutResId;
	private final boolean showSource;

	public FeedItemListAdapter(Context context, List<FeedItem> items, int layoutResId, boolean showSource) {
		super(context, layoutResId, items);
		this.appContext = (ApplicationContext) context.getApplicationContext();
		this.layoutResId = layoutResId;
		this.showSource = showSource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			FeedItemViewHolder holder;
			// A fresh view gets a holder filled only with views its layout has. The grid branch
			// leaves the list fields null, so bindView must branch on the same layout id.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(layoutResId, parent, false);
				holder = new FeedItemViewHolder();
				if (layoutResId == R.layout.feeditem_grid_picture) {
					holder.gridImage = (ImageView) view.findViewById(R.id.imageView);
					holder.gridTitleText = (TextView) view.findViewById(R.id.textView1);
				} else {
					holder.sourceText = (TextView) view.findViewById(R.id.txtSource);
					holder.titleText = (TextView) view.findViewById(R.id.textView1);
					holder.subtitleText = (TextView) view.findViewById(R.id.textView2);
					holder.squareTitleText = (TextView) view.findViewById(R.id.txtSqTitle);
					holder.podcastMetadataText = (TextView) view.findViewById(R.id.txtPodcastMetadata);
					holder.thumbnailImage = (ImageView) view.findViewById(R.id.imageView2);
					holder.starImage = (ImageView) view.findViewById(R.id.starImageView);
					holder.iconImage = (ImageView) view.findViewById(R.id.icon);
					holder.statusImage = (ImageView) view.findViewById(R.id.imgStatus);
					holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBarEnclosure);
					holder.image = (ImageView) view.findViewById(R.id.imageView);
					holder.podcastMetadataLayout = (LinearLayout) view.findViewById(R.id.podcastMetadataLayout);
				}
				view.setTag(holder);
			} else {
				// A recycled view came from this adapter with the same final layoutResId, so its
				// tag is already a matching holder.
				holder = (FeedItemViewHolder) view.getTag();
			}

			FeedItem feedItem = getItem(position);
			Feed feed = null;
			// The feed comes from the app-wide feeds map by id rather than from the item itself;
			// it stays null when the item has no feed.
			if (feedItem.getFeed() != null) {
				feed = appContext.feeds.get(feedItem.getFeed().getFeedId());
			}
			bindView(appContext, layoutResId, holder, feedItem, showSource, feed);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return view;
	}

	// The row's ImageViewStar and ImageViewEnclosure are the views the item tasks touch for instant feedback:
	// their state is set here too
	public static void bindView(ApplicationContext appContext, int layoutResId, FeedItemViewHolder holder, FeedItem feedItem,
			boolean showSource, Feed feed) {
		try {
			if (layoutResId == R.layout.feeditem_grid_picture) {
				// Grid cells reach their star and enclosure icons through the whole row, not the
				// holder. The return below keeps the null list-row fields from being touched.
				View row = findRow(holder.gridTitleText);
				holder.gridTitleText.setText(feedItem.getTitle());
				// Only the grid title is passed to applyReadState; the other seven view slots are
				// null.
				appContext.viewHelper.applyReadState(feedItem.getIsRead(), null, null, null, null, null, holder.gridTitleText, null, null);
				showThumbnail(appContext, holder.gridImage, feedItem, feed, true);
				bindEnclosureIcon(row.findViewById(R.id.ImageViewEnclosure), feedItem);
				row.findViewById(R.id.ImageViewStar).setVisibility(feedItem.getIsStar() ? View.VISIBLE : View.GONE);
				return;
			}
			View row = findRow(holder.titleText);
			// List rows hide the row-level star; their star is shown through holder.starImage
			// instead.
			row.findViewById(R.id.ImageViewStar).setVisibility(View.GONE);

			holder.titleText.setText(feedItem.getTitle());

			// feed name (aggregate lists only)
			if (showSource && feed != null) {
				// A feed without a title is shown by its link.
				holder.sourceText.setText(feed.getTitle() != null ? feed.getTitle() : feed.getLink());
				holder.sourceText.setVisibility(View.VISIBLE);
			} else {
				holder.sourceText.setVisibility(View.GONE);
			}

			FeedListAdapter.showFavIcon(appContext, holder.iconImage, feed);

			// date
			if (feedItem.getPubDate() != null) {
				holder.subtitleText.setText(TimeFormatter.formatDate(appContext, feedItem.getPubDate()) + " ("
						+ TimeFormatter.formatRelativeTime(appContext, feedItem.getPubDate()) + ")");
			} else {
				// Cleared rather than left alone, since a recycled view may still hold another
				// item's date.
				holder.subtitleText.setText("");
			}

			// snippet
			String snippet = feedItem.getSnippet();
			if (snippet != null && snippet.length() > 0) {
				holder.squareTitleText.setText(snippet);
				holder.squareTitleText.setVisibility(View.VISIBLE);
			} else {
				holder.squareTitleText.setVisibility(View.GONE);
			}

			appContext.viewHelper.applyReadState(feedItem.getIsRead(), holder.titleText, holder.subtitleText, holder.sourceText,
					holder.squareTitleText, holder.podcastMetadataText, null, null, null);

			holder.starImage.setVisibility(feedItem.getIsStar() ? View.VISIBLE : View.GONE);

			// article download status
			if (feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted) {
				holder.statusImage.setImageResource(R.drawable.mark_show);
				holder.statusImage.setVisibility(View.VISIBLE);
			} else if (feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
				holder.statusImage.setImageResource(R.drawable.mark_unshow);
				holder.statusImage.setVisibility(View.VISIBLE);
			} else {
				holder.statusImage.setVisibility(View.GONE);
			}

			// enclosure download status
			bindEnclosureIcon(holder.thumbnailImage, feedItem);
			bindEnclosureIcon(row.findViewById(R.id.ImageViewEnclosure), feedItem);

			// podcast metadata and playback progress
			if (feedItem.getEnclosureLink() != null) {
				holder.podcastMetadataLayout.setVisibility(View.VISIBLE);
				holder.podcastMetadataText.setText(podcastMetadata(appContext, feedItem));
				// The bar shows only for a position above 1000, a positive duration and a
				// completed download. Position 30000 of duration 60000 fills it halfway, while
				// position 1000 hides it.
				if (feedItem.getEnclosureCurrentPosition() != null && feedItem.getEnclosureCurrentPosition() > 1000
						&& feedItem.getEnclosureDuration() != null && feedItem.getEnclosureDuration() > 0
						&& feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadCompleted) {
					holder.progressBar.setMax(feedItem.getEnclosureDuration());
					holder.progressBar.setProgress(feedItem.getEnclosureCurrentPosition());
					holder.progressBar.setVisibility(View.VISIBLE);
				} else {
					holder.progressBar.setVisibility(View.GONE);
				}
			} else {
				holder.podcastMetadataLayout.setVisibility(View.GONE);
			}

			showThumbnail(appContext, holder.image, feedItem, feed, false);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	// the row view a holder view belongs to (the child of the list/grid, or the inflated root)
	private static View findRow(View view) {
		// Climbs one parent at a time until the next parent is an AdapterView or is not a View,
		// such as the null parent of a root not yet added to the list.
		View current = view;
		ViewParent parent = current.getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			current = (View) parent;
			parent = current.getParent();
		}
		return current;
	}

	private static void bindEnclosureIcon(View view, FeedItem feedItem) {
		// ImageViewEnclosure is looked up as a plain View, hence the cast; the caller must pass an
		// ImageView.
		ImageView imageView = (ImageView) view;
		// Completed downloads get the download2 drawable and pending ones the download drawable.
		// An item with no enclosure link or any other status gets no icon.
		if (feedItem.getEnclosureLink() != null && feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadCompleted) {
			imageView.setImageResource(R.drawable.download2);
			imageView.setVisibility(View.VISIBLE);
		} else if (feedItem.getEnclosureLink() != null && feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending) {
			imageView.setImageResource(R.drawable.download);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	private static String podcastMetadata(ApplicationContext appContext, FeedItem feedItem) {
		StringBuilder text = new StringBuilder();
		// Parts are duration, size and media kind, each but the last followed by a space; a
		// missing or zero duration or length is left out.
		if (feedItem.getEnclosureDuration() != null && feedItem.getEnclosureDuration() > 0) {
			text.append(TimeFormatter.formatDuration(feedItem.getEnclosureDuration())).append(' ');
		}
		if (feedItem.getEnclosureLength() != null && feedItem.getEnclosureLength() > 0) {
			// Bytes to MB with at most one decimal: 5242880 gives "5MB" and 1572864 gives "1.5MB".
			text.append(String.format("%sMB", new DecimalFormat("#.#").format(feedItem.getEnclosureLength().intValue() / 1048576.0))).append(' ');
		}
		String type = feedItem.getEnclosureType();
		// Matching is case-insensitive and by substring, so audio/mpeg gives the audio label; a
		// null or unmatched type falls back to the podcast label.
		if (type != null && type.toLowerCase().contains("audio")) {
			text.append(appContext.getString(R.string.audio));
		} else if (type != null && type.toLowerCase().contains("video")) {
			text.append(appContext.getString(R.string.video));
		} else {
			text.append(appContext.getString(R.string.podcast));
		}
		return text.toString();
	}

	private static void showThumbnail(ApplicationContext appContext, ImageView imageView, FeedItem feedItem, Feed feed, boolean grid) {
		String thumbnail = feedItem.getThumbnail();
		if (thumbnail != null && thumbnail.length() > 0) {
			imageView.setVisibility(View.VISIBLE);
			if (imageLoader == null) {
				imageLoader = new ImageLoader(appContext);
			}
			// drop the previous picture first: the loader recycles whatever bitmap the view still shows
			imageView.setImageDrawable(null);
			imageLoader.display(thumbnail, imageView);
		} else if (grid) {
			// grid cells always show a picture: fall back to the feed's icon
			FeedListAdapter.showFavIcon(appContext, imageView, feed);
			imageView.setVisibility(View.VISIBLE);
		} else {
			// Clearing keeps a recycled row from showing another item's picture.
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.GONE);
		}
	}
}
