/*
 * Binds one entry of the shared feed list to a row built from the article_list_entry layout. The
 * row shows enclosure controls (download, play, delete), the queue, star and status icons, the
 * title, author, date and an enclosure summary. Text size, line spacing and typeface come from the
 * preference indexes. The article body is then filled in asynchronously by an ArticleTextTask. All
 * state is read from the ApplicationContext: feedItems, preferences and viewHelper. The static
 * progress-bar helpers log any exception instead of throwing it.
 */
package com.wellaren.mobile.adapter;

import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.TimeFormatter;
import com.wellaren.mobile.view.TextViewEx;
import com.wellaren.mobile.view.scrollview.ObservableScrollView;

import java.text.DecimalFormat;

public final class ArticleListAdapter extends BaseAdapter {
	ApplicationContext context;

	public ArticleListAdapter(ApplicationContext context) {
		this.context = context;
	}

	/**
	 * Any exception raised while changing visibility is logged rather than passed to the caller.
	 */
	static void hideProgressBar(ProgressBar bar) {
		try {
			bar.setVisibility(View.GONE);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	static void showProgressBar(ProgressBar bar) {
		try {
			bar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return context.feedItems != null ? context.feedItems.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the FeedItem; entries are read straight from
		// context.feedItems by index.
		return i;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		try {
			if (view == null) {
				// the page's views take the activity's context, so that links in the text can start activities
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				// With a null root, the layout params of the row's root element are not resolved
				// against the list.
				view = inflater.inflate(R.layout.article_list_entry, null);
			}

			// This needs feedItems to be non-null and position below its size; otherwise the
			// exception is caught at the end and logged, and the view is returned as it is.
			FeedItem entry = context.feedItems.get(position);
			TextView titleTextView = (TextView) view.findViewById(R.id.article_list_entry_title);
			TextView senderTextView = (TextView) view.findViewById(R.id.article_list_entry_sender);
			TextView dateTextView = (TextView) view.findViewById(R.id.article_list_entry_date);
			ImageButton playImageButton = (ImageButton) view.findViewById(R.id.article_list_entry_play);
			ImageButton deleteImageButton = (ImageButton) view.findViewById(R.id.article_list_entry_delete);
			ImageButton downloadImageButton = (ImageButton) view.findViewById(R.id.article_list_entry_download);
			ImageView queueImageView = (ImageView) view.findViewById(R.id.article_list_entry_queue);
			ImageView downloadImageView = (ImageView) view.findViewById(R.id.article_list_entry_download_image);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.article_list_entry_progress);
			ImageView starImageView = (ImageView) view.findViewById(R.id.article_list_entry_star);
			ImageView statusImageView = (ImageView) view.findViewById(R.id.article_list_entry_status);
			TextView textTextView = (TextView) view.findViewById(R.id.article_list_entry_text);
			TextViewEx spanWebView = (TextViewEx) view.findViewById(R.id.article_list_entry_spannablewebview);
			LinearLayout enclosureLinearLayout = (LinearLayout) view.findViewById(R.id.article_list_entry_enclosure);
			ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.article_list_entry_scrollview);
			// A recycled row keeps its old scroll offset, so it is reset to the top for the new
			// entry.
			scrollView.scrollTo(0, 0);
			// The tag records, as a string, which entry's id this text view currently shows.
			spanWebView.setTag(entry.getFeedItemId().toString());

			String enclosureLink = entry.getEnclosureLink();

			// The three enclosure states: completed shows the image and hides the button; pending
			// shows both; any other state shows only the button.
			if ((enclosureLink != null)) {
				if (entry.getEnclosureStatus() == EnclosureStatusEnum.DownloadCompleted) {
					downloadImageView.setImageResource(R.drawable.glyphicons_180_download);
					downloadImageView.setVisibility(View.VISIBLE);
					downloadImageButton.setVisibility(View.GONE);
				} else if (entry.getEnclosureStatus() == EnclosureStatusEnum.DownloadPending) {
					downloadImageView.setImageResource(R.drawable.glyphicons_181_download_alt);
					downloadImageView.setVisibility(View.VISIBLE);
					downloadImageButton.setVisibility(View.VISIBLE);
				} else {
					downloadImageView.setVisibility(View.GONE);
					downloadImageButton.setVisibility(View.VISIBLE);
				}
				// The bar appears only once the stored position is above 1000. For example, 500
				// hides it and 1500 shows it against a maximum equal to the duration.
				if (entry.getEnclosureDuration() != null) {
					progressBar.setMax(entry.getEnclosureDuration());
				}
				if (entry.getEnclosureCurrentPosition() != null && entry.getEnclosureCurrentPosition() > 1000) {
					progressBar.setProgress(entry.getEnclosureCurrentPosition());
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			} else {
				downloadImageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}

			// Without an enclosure, this is where the download button is hidden, so the label
			// copied below hides too.
			if (entry.getEnclosureLink() != null) {
				deleteImageButton.setVisibility(View.VISIBLE);
				playImageButton.setVisibility(View.VISIBLE);
			} else {
				downloadImageButton.setVisibility(View.GONE);
				playImageButton.setVisibility(View.GONE);
				deleteImageButton.setVisibility(View.GONE);
			}
			// the download button's word shows with the button
			view.findViewById(R.id.article_list_entry_download_label).setVisibility(downloadImageButton.getVisibility());

			if (entry.getIsQueued()) {
				queueImageView.setVisibility(View.VISIBLE);
			} else {
				queueImageView.setVisibility(View.GONE);
			}

			if (entry.getIsStar()) {
				starImageView.setVisibility(View.VISIBLE);
			} else {
				starImageView.setVisibility(View.GONE);
			}

			// The article status icon has the same three states as the enclosure; any other status
			// hides it.
			if (entry.getArticleStatus() == ArticleStatusEnum.DownloadCompleted) {
				statusImageView.setImageResource(R.drawable.glyphicons_151_edit);
				statusImageView.setVisibility(View.VISIBLE);
			} else if (entry.getArticleStatus() == ArticleStatusEnum.DownloadPending) {
				statusImageView.setImageResource(R.drawable.glyphicons_153_unchecked);
				statusImageView.setVisibility(View.VISIBLE);
			} else {
				statusImageView.setVisibility(View.GONE);
			}

			titleTextView.setText(entry.getTitle());

			// The emptiness check runs before trimming, so an author made only of spaces still
			// shows the line, with blank text.
			if (entry.getAuthor() != null && entry.getAuthor().length() > 0) {
				senderTextView.setText(entry.getAuthor().trim().toUpperCase());
				senderTextView.setVisibility(View.VISIBLE);
			} else {
				senderTextView.setVisibility(View.GONE);
			}
			// Gives the upper-cased date and time followed by the relative time in parentheses.
			String date = TimeFormatter.formatDateTime(context, entry.getPubDate()).toUpperCase() + " ("
					+ TimeFormatter.formatRelativeTime(context, entry.getPubDate()) + ")";
			dateTextView.setText(date);

			if (scrollView.getVisibility() != View.VISIBLE) {
				scrollView.setVisibility(View.VISIBLE);
			}
			if (entry.getEnclosureLink() != null) {
				enclosureLinearLayout.setVisibility(View.VISIBLE);
				// The "#.#" pattern keeps at most one decimal. For example, 5767168 bytes / 1024 /
				// 1024 = 5.5, giving "5.5MB"; a null length gives "0MB".
				DecimalFormat df = new DecimalFormat("#.#");
				String length;
				if (entry.getEnclosureLength() == null) {
					length = String.format("%sMB", df.format(0.0));
				} else {
					length = String.format("%sMB", df.format((double) entry.getEnclosureLength() / 1024 / 1024));
				}
				String type;
				// The MIME type is matched by case-insensitive substring, so "Audio/MPEG" maps to
				// audio. Null or unmatched types map to application.
				if (entry.getEnclosureType() != null) {
					if (entry.getEnclosureType().toLowerCase().contains("audio")) {
						type = context.getString(R.string.audio);
					} else if (entry.getEnclosureType().toLowerCase().contains("video")) {
						type = context.getString(R.string.video);
					} else {
						type = context.getString(R.string.application);
					}
				} else {
					type = context.getString(R.string.application);
				}
				textTextView.setVisibility(View.VISIBLE);
				textTextView.setText(TimeFormatter.formatDuration(entry.getEnclosureDuration()) + " " + length + " " + type);
			} else {
				enclosureLinearLayout.setVisibility(View.GONE);
			}

			// These defaults stay when an index falls outside 0–4: size factor 1 and 10 px of
			// extra spacing.
			float fontSizePercentage = 1;
			float lineSpace = 10;
			titleTextView.setTypeface(Typeface.DEFAULT_BOLD);

			// Indexes 0–4 map to factors 0.8–1.2 in steps of 0.1.
			if (context.preferences.getFontSizeIndex() == 0) {
				fontSizePercentage = (float) 0.8;
			} else if (context.preferences.getFontSizeIndex() == 1) {
				fontSizePercentage = (float) 0.9;
			} else if (context.preferences.getFontSizeIndex() == 2) {
				fontSizePercentage = (float) 1.0;
			} else if (context.preferences.getFontSizeIndex() == 3) {
				fontSizePercentage = (float) 1.1;
			} else if (context.preferences.getFontSizeIndex() == 4) {
				fontSizePercentage = (float) 1.2;
			}

			// Indexes 0–4 give 0–20 px of extra line spacing in steps of 5. The value is added to
			// each line, since the multiplier below stays at 1.0.
			if (context.preferences.getLineSpacingIndex() == 0) {
				lineSpace = 0;
			} else if (context.preferences.getLineSpacingIndex() == 1) {
				lineSpace = 5;
			} else if (context.preferences.getLineSpacingIndex() == 2) {
				lineSpace = 10;
			} else if (context.preferences.getLineSpacingIndex() == 3) {
				lineSpace = 15;
			} else if (context.preferences.getLineSpacingIndex() == 4) {
				lineSpace = 20;
			}

			// For any other index, the title keeps the default bold set above and the body keeps
			// its current typeface.
			if (context.preferences.getFontFamilyIndex() == 0) {
				titleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				spanWebView.setTypeface(Typeface.SANS_SERIF);
			} else if (context.preferences.getFontFamilyIndex() == 1) {
				titleTextView.setTypeface(Typeface.SERIF, Typeface.BOLD);
				spanWebView.setTypeface(Typeface.SERIF);
			} else if (context.preferences.getFontFamilyIndex() == 2) {
				titleTextView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
				spanWebView.setTypeface(Typeface.MONOSPACE);
			}

			// The body uses sp, so it follows the system font scale; the other views use dip. For
			// example, index 0 gives 0.8 × 17 = 13.6 sp for the body and 0.8 × 19 = 15.2 dip for
			// the title.
			spanWebView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizePercentage * 17);
			spanWebView.setLineSpacing(lineSpace, (float) 1.0);
			textTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizePercentage * 16);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizePercentage * 19);
			dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizePercentage * 16);
			textTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizePercentage * 16);
			senderTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizePercentage * 16);

			context.viewHelper.applyReadState(entry.getIsRead(), titleTextView, dateTextView, null, textTextView, null, null,
					spanWebView, senderTextView);

			// The text is cleared first so a recycled row does not show the previous entry's body
			// while the task runs.
			spanWebView.setText(null);
			ProgressBar progressBarWebView = (ProgressBar) view.findViewById(R.id.article_list_entry_progress_webview);			
			// A new task is started on every bind, including binds of a recycled row.
			ArticleTextTask task = new ArticleTextTask(this, spanWebView, progressBarWebView, entry);
			task.execute();
			// LinkMovementMethod makes the links inside the spanned text respond to taps.
			spanWebView.setMovementMethod(LinkMovementMethod.getInstance());
			spanWebView.setFocusable(true);
			return view;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return view;
		} catch (OutOfMemoryError e) {
			ApplicationContext.releaseMemory();
			ErrorLogger.log(e);
		}

		// When inflation itself failed, an empty View is returned so the list never gets null.
		if (view == null) {
			view = new View(context);
		}
		return view;
	}
}
