/*
 * Holder for the child views of one feed item row. The first two fields serve the grid cell and
 * the rest serve the list row. It has no behaviour of its own, and each public field stays null
 * until a caller assigns it.
 */
package com.wellaren.mobile.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class FeedItemViewHolder {
	// grid
	public ImageView gridImage;
	public TextView gridTitleText;

	// list
	public TextView sourceText;
	public TextView titleText;
	public TextView subtitleText;
	public TextView squareTitleText;
	public TextView podcastMetadataText;
	public ImageView thumbnailImage;
	public ImageView starImage;
	public ImageView iconImage;
	public ImageView statusImage;
	public ImageView image;
	public ProgressBar progressBar;
	public LinearLayout dateTimeLayout;
	public LinearLayout podcastMetadataLayout;
}
