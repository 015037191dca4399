/*
 * Keeps FeedItemDetailActivity in step when the paging view switches to another article. It
 * records the new position and item, and marks the item read both in memory and through the data
 * manager. It then refreshes the star, article-download and enclosure-download indicators before
 * rebinding the page. The activity's currentIndex, currentItem and scrollView, and the application
 * context's currentFeedItemId, are shared state that other handlers such as the star, delete and
 * translate buttons read afterwards.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.scrollview.ObservableScrollView;
import com.wellaren.mobile.view.viewflow.ViewFlow;

final class FeedItemSwitchListener implements ViewFlow.ViewSwitchListener {
	final FeedItemDetailActivity activity;

	FeedItemSwitchListener(FeedItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitched(View view, int position) {
		try {
			// A position outside the loaded list, or no list at all, leaves the previous item and
			// index untouched; e.g. position 5 with 5 items is ignored.
			if (activity.appContext.feedItems == null || position < 0 || position >= activity.appContext.feedItems.size()) {
				return;
			}
			activity.currentIndex = position;
			activity.currentItem = activity.appContext.feedItems.get(position);
			FeedItem item = activity.currentItem;
			activity.appContext.currentFeedItemId = item.getFeedItemId();

			// an article that has been shown is read
			if (!item.getIsRead()) {
				item.setIsRead(true);
				activity.appContext.dataManager.setFeedItemRead(item, true);
			}

			// The scroll view is looked up inside the switched-in page, not the activity, so it
			// refers to the article now on screen.
			activity.scrollView = (ObservableScrollView) view.findViewById(R.id.article_list_entry_scrollview);

			ImageButton starButton = (ImageButton) activity.findViewById(R.id.starButton);
			if (starButton != null) {
				starButton.setImageResource(item.getIsStar() ? R.drawable.ic_starred : R.drawable.ic_unstarred);
			}

			ImageView btnArticleDownload = (ImageView) view.findViewById(R.id.btnArticleDownload);
			if (btnArticleDownload != null) {
				if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted) {
					btnArticleDownload.setImageResource(R.drawable.download_completed);
					btnArticleDownload.setVisibility(View.VISIBLE);
				} else if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
					btnArticleDownload.setImageResource(R.drawable.download_queued);
					btnArticleDownload.setVisibility(View.VISIBLE);
				} else {
					btnArticleDownload.setVisibility(View.GONE);
				}
			}

			ImageView btnEnclosureDownload = (ImageView) view.findViewById(R.id.btnEnclosureDownload);
			if (btnEnclosureDownload != null) {
				// An enclosure status only shows when the item has an enclosure link; every other
				// combination hides the button.
				if (item.getEnclosureLink() != null && item.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadCompleted) {
					btnEnclosureDownload.setImageResource(R.drawable.enclosure_download_completed);
					btnEnclosureDownload.setVisibility(View.VISIBLE);
				} else if (item.getEnclosureLink() != null && item.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending) {
					btnEnclosureDownload.setImageResource(R.drawable.enclosure_download_queued);
					btnEnclosureDownload.setVisibility(View.VISIBLE);
				} else {
					btnEnclosureDownload.setVisibility(View.GONE);
				}
			}

			// These static helpers receive only the activity, so they run last and work from the
			// fields set above.
			FeedItemDetailActivity.updateFeedHeader(activity);
			FeedItemDetailActivity.bindFeedItemView(activity, view);
			FeedItemDetailActivity.countArticleView(activity);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
